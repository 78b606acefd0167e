/*
 * Renders the current post in a web view as a single HTML page. onCreateView assembles it from the
 * host's header, the post title and author, an optional featured image, the content and the host's
 * footer. All data comes from the hosting activity through PostInfo, so the host must have loaded
 * the post before this tab is created. Link taps are handed to other apps instead of loading in
 * the view, and scrolls are forwarded to the activity when it accepts them.
 */
package de.belvevik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

import de.belvevik.Objects.WPPost;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WPPostTab extends Fragment
{
	private int orgcol = 0;	
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(11)
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		Log.d("WPCLIENT", "Post created");
		System.gc();
		new RestClient(getActivity());

		String header = ((PostInfo)getActivity()).getHeader();
		String footer = ((PostInfo)getActivity()).getFooter();
		// Theme preference defaults to "1". The value "2" selects the dark background both for the
		// view and in the inline style.
		String theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("theme","1");
		super.onCreate(savedInstanceState);

		Context c = getActivity().getApplicationContext();
		// Both web view databases are deleted each time this view is created.
		c.deleteDatabase("webview.db");
		c.deleteDatabase("webviewCache.db");

		View x = inflater.inflate( R.layout.new_comment_webview2, container, false );

		Activity parentActivity = getActivity();
		final ObservableWebView t = (ObservableWebView) x.findViewById(R.id.contentwebView);
		// Scroll events reach the activity only if it implements the callbacks, as
		// WPPostPageActivity does.
		if (parentActivity instanceof ObservableScrollViewCallbacks)
		{
			t.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
		}

		t.setWebViewClient(new WebViewClient() 
		{
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        if (url.startsWith("wppic://"))
		        {
		        	WPPostPageActivity.attachments = ((PostInfo)getActivity()).getCurrentPost().getAttachments();
		        	
		        }
	            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        try {
		        	startActivity(it);
		        } catch (ActivityNotFoundException e) {
		        	// no app handles this link, so it does nothing
		        }
		        return true;
		    }

		  
		});

		
		t.getSettings().setJavaScriptEnabled(true);
		
		t.getSettings().setSupportZoom(true);
	    t.getSettings().setBuiltInZoomControls(true);
	    // setDisplayZoomControls exists only from API 11. On those devices pinch zoom stays
	    // available while the on-screen zoom buttons are hidden.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    {
	    	disablezoom(t);
	    }
		String content = ((PostInfo)getActivity()).getCurrentPost().getContent();

		if (theme.equals("2"))
		{
			t.setBackgroundColor(Color.parseColor("#303030"));
		}

		WPPost post = ((PostInfo)getActivity()).getCurrentPost();

		boolean showThumb = false;
		// The featured image is shown only for posts dated after a fixed cutoff. If parsing the
		// cutoff fails, showThumb stays false.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try 
		{

			Date dt = format.parse("2015-11-10 11:00:00");
			if (post.getPostDate().getTime() > dt.getTime())   
			{
				showThumb = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String style;
		if (theme.equals("2"))
		style = "<style type=\"text/css\">body{background-color:#303030; color:white}</style>";
		else
			style = "<style type=\"text/css\">body{background-color:white;}</style>";
		String css = "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.newsportal.example/app_data/style_app.css\">";

		// The base URL is null, so the stylesheet link is absolute. The inline style comes after
		// it, so its body colors win over equally specific rules in the stylesheet.
		t.loadDataWithBaseURL(null, 
				"<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" + css + "" +
				style
				+ "</head><body>"
				+ header 
				+ "<h3>" + post.getTitle() + "</h3>" 
				+ "<em>" + post.getAuthor().getName() + "</em><br/>" 
				+ (showThumb ? "<img src='"+ post.getFeatured_image() + "'/><br/>" : "")
				+ content
				+ "<hr/>"
				+ footer 
				+ "</body></html>", "text/html", "UTF-8", null);
		return x;
	}
	
	@TargetApi(11)
	private void disablezoom(WebView t)
	{
		t.getSettings().setDisplayZoomControls(false);
	}

}
