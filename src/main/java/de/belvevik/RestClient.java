/*
 * Builds request URLs for a JSON blog API on a fixed host, fetches them with OkHttp and parses the
 * body into org.json objects. getJSONObject and getJSONObjectWidget append the shared query
 * parameters and a field list, then pass the URL to getJSONObjectFromFullUrl, which toServer may
 * point at another host. getJSONArray and getWidgetJSONArray unwrap a named array from those
 * results. getJSONObject also copies a total post count into a static field of WPPostListFragment.
 * getFullUrl fetches raw text instead of JSON and catches its own errors.
 */
package de.belvevik;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestClient {

	private final String appid = "&appid=YOUR_APP_ID";
	private final String TAG = "WPCLIENT";
	private String path = "/api/";
	private String standardParams = appid+"&date_format=".concat("d.m.Y%20H:i");
	private String listincludes = "&include=id,title,title_plain,date,slug,author,comment_count,thumbnail,categories";
	private String widgetincludes = "&include=id,title,title_plain,date,slug,author,excerpt,comment_count";
	private String postincludes = "&include=id,title,title_plain,content,slug,attachments,comment_count,author,categories,tags,date,url";
	/**
	 * Read once in the constructor, so a later change to the "showexcerpt" preference only applies
	 * to instances created afterwards.
	 */
	private boolean showExcerpt = false;
	private String serverUrl = "www.newsblog.example";
	Context context;
	public RestClient(Context ctx) {
		showExcerpt = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("showexcerpt", false);
		context  = ctx;
		Log.d(TAG, "showExcerpt: "+showExcerpt);
	}
	
	/**
	 * 
	 * @param url - The requested url WPClient-specific data
	 * @param input - Not used
	 * @return Parsed JSONObject from the string
	 * @throws Exception
	 */
	public JSONObject getJSONObject(String url,JSONObject input) throws Exception {
		// Field lists are added only when the caller gave none. A URL containing "posts" gets the
		// list fields, plus ",excerpt" when showExcerpt is set; one starting with "?json=get_post"
		// gets the full post fields. For example, "?json=get_post&slug=x" contains no "posts", so
		// only postincludes is appended.
		String includes = "";
		if (!url.contains("include=")) {
			includes = (url.contains("posts")?listincludes + (showExcerpt?",excerpt":""):"") + (url.startsWith("?json=get_post")?postincludes:"");
		}
		String fullurl = "https://"+serverUrl+path+url+standardParams+includes;
		JSONObject json = getJSONObjectFromFullUrl(fullurl,false);
		// The category and tag branches throw inside their try when that object is missing, which
		// leaves post_count as it was. The count_total branches set 0 when the key is absent,
		// because optInt falls back to 0.
		if (url.contains("get_category_posts")) {
			try {
				WPPostListFragment.post_count = json.getJSONObject("category").optInt("post_count");
			} catch (Exception e) {
			}
		} else if (url.contains("get_tag_posts")) {
			try {
				WPPostListFragment.post_count = json.getJSONObject("tag").optInt("post_count");
			} catch (Exception e) {
			}
		} else if (url.contains("get_recent_posts")) {
			try {
				WPPostListFragment.post_count = json.optInt("count_total");
			} catch (Exception e) {
			}
		} else if (url.contains("get_search_results")) {
			try {
				WPPostListFragment.post_count = json.optInt("count_total");
			} catch (Exception e) {
			}
		}
		return json;
	}
	
	/**
	 * Any network failure, or a body that is not a JSON object, propagates as an exception. A new
	 * client is built on each call, so the disk cache only applies when cache is true.
	 */
	public JSONObject getJSONObjectFromFullUrl(String url,boolean cache) throws Exception {
		
		OkHttpClient client = new OkHttpClient();
		Request.Builder builder = new Request.Builder()
		.url(toServer(url))
		.header("Accept", "application/json");
		
		if (cache) {
			// max-stale lets OkHttp return a cached response up to 86400 seconds after it has
			// expired.
			int maxStale = 60 * 60 * 24; // tolerate 1-day stale
			builder.addHeader("Cache-Control", "max-stale=" + maxStale);
			// Despite the .tmp name, OkHttp uses this path as the directory for its cache, which
			// is capped at 10 MiB.
			Cache okcache = new Cache(new File(context.getCacheDir() + "/CacheResponse.tmp"), 10 * 1024 * 1024);
			client.setCache(okcache);
		}
		
		Request request = builder.build();
		Response response = client.newCall(request).execute();

		String result = response.body().string();
		JSONObject json = new JSONObject(result.toString());
		return json;
	
	}
	
	
	/**
	 * With the preference "server" set (e.g. "http://127.0.0.1:8089"), a request goes to its
	 * scheme, host and port; path and query stay. Unset, the url is used as given.
	 */
	private String toServer(String url) {
		// The preference is read on every request, so changing it redirects the next call without
		// building a new RestClient.
		String server = PreferenceManager.getDefaultSharedPreferences(context).getString("server", "");
		if (server.length() == 0)
			return url;
		HttpUrl to = HttpUrl.parse(server);
		return HttpUrl.parse(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
	}

	/**
	 * Makes the same request as getJSONObjectFromFullUrl but without the Accept header, and
	 * returns the raw body. On any failure it logs the message and returns "".
	 */
	public String getFullUrl(String url,boolean cache) {
		String result="";
		try {
			OkHttpClient client = new OkHttpClient();
			Request.Builder builder = new Request.Builder()
			.url(toServer(url));
			
			
			if (cache) {
				int maxStale = 60 * 60 * 24; // tolerate 1-day stale
				builder.addHeader("Cache-Control", "max-stale=" + maxStale);
				Cache okcache = new Cache(new File(context.getCacheDir() + "/CacheResponse.tmp"), 10 * 1024 * 1024);
				client.setCache(okcache);
			}
			
			Request request = builder.build();
			Response response = client.newCall(request).execute();

			result = response.body().string();
			
			
		} catch (Exception e) {
			Log.d("HEADERFOOTER",e.getMessage());
		}
		return result;
	}
	
	
	/**
	 * Reads the stream in 1024-byte chunks until read returns -1, then returns all the bytes; the
	 * stream is left open for the caller.
	 */
	byte[] readFully(InputStream in) throws IOException {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    for (;;) {
	      int count = in.read(buffer);
	      if (count == -1)
	        break;
	      out.write(buffer, 0, count);
	    }
	    return out.toByteArray();
	  }
	public JSONObject getJSONObjectWidget(String url,JSONObject input) throws Exception {
		// Unlike getJSONObject, this always appends the widget field list and never updates the
		// post count.
		String fullurl = "https://"+serverUrl+path+url+standardParams+widgetincludes;
		JSONObject json = getJSONObjectFromFullUrl(fullurl,false);
		return json;
	}
	/**
	 * Get a JSONArray from the API.
	 * @param url - A valid API request, starting with "?json=".
	 * @param input Not used
	 * @param outputType - The name of the array inside the returned JSONObject, e.g. "posts"
	 * @return The JSONArray, or null if there is none under that name
	 * @throws Exception General exception handling
	 */
	public JSONArray getJSONArray(String url,JSONObject input,String outputType) throws Exception{
		JSONArray ja = new JSONArray();
		
		// Goes through getJSONObject, so the post count is updated here as well.
		JSONObject obj = getJSONObject(url, input);
		return obj.optJSONArray(outputType);
	}
	
	public JSONArray getWidgetJSONArray(String url,JSONObject input,String outputType) throws Exception{
		JSONArray ja = new JSONArray();
		
		JSONObject obj = getJSONObjectWidget(url, input);
		return obj.optJSONArray(outputType);
	}
	
	

}
