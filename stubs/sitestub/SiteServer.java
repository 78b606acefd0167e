/*
 * Stand-in for the news site the app reads, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that answers the WordPress JSON API requests the app makes (/api/?json=...) and serves
 * the files under /app_data/, from its own data set in stubs/site (posts.json and app_data/).
 * Point the app at it with the preference "server" = url().
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer implements HttpHandler {

	private final HttpServer server;
	private final JSONObject data;

	/** Starts the server on the given port of 127.0.0.1; 0 takes a free one. */
	public SiteServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(read("posts.json"), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = SiteServer.class.getResourceAsStream("/site/" + name);
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; )
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		int status = 200;
		try {
			if (path.startsWith("/app_data/") && !path.contains("..")) {
				body = read(path.substring(1));
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".json") ? "application/json" : "text/html; charset=utf-8";
			} else if (path.equals("/api/")) {
				body = api(query(ex.getRequestURI().getRawQuery())).toString().getBytes("UTF-8");
				type = "application/json";
			} else {
				body = null;
				type = "text/html";
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (body == null) {
			status = 404;
			body = "<h1>Not found</h1>".getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	private JSONObject api(Map<String, String> q) throws JSONException {
		String method = String.valueOf(q.get("json"));
		String slug = q.get("slug");
		JSONObject res = new JSONObject().put("status", "ok");
		JSONArray found = new JSONArray();
		JSONArray posts = data.getJSONArray("posts");
		// newest first: the data set lists the posts oldest first
		for (int i = posts.length() - 1; i >= 0; i--) {
			JSONObject p = posts.getJSONObject(i);
			boolean match;
			if (method.equals("get_recent_posts"))
				match = true;
			else if (method.equals("get_category_posts"))
				match = contains(p.getJSONArray("categories"), slug);
			else if (method.equals("get_tag_posts"))
				match = contains(p.getJSONArray("tags"), slug);
			else if (method.equals("get_author_posts"))
				match = p.getString("author").equals(slug);
			else if (method.equals("get_search_results")) {
				// The whole query is matched as one lowercase substring of title plus content,
				// whereas WordPress search matches each word of the query on its own.
				String s = String.valueOf(q.get("search")).toLowerCase(Locale.GERMAN);
				match = (p.getString("title") + " " + p.getString("content")).toLowerCase(Locale.GERMAN).contains(s);
			} else if (method.equals("get_post"))
				match = p.getString("slug").equals(slug) || String.valueOf(p.getInt("id")).equals(q.get("id"));
			else
				return error("Unknown method '" + method + "'.");
			if (match)
				found.put(post(p));
		}
		if (method.equals("get_post"))
			return found.length() == 0 ? error("Not found.") : res.put("post", found.get(0));
		String[] owner = { "category", "categories", "tag", "tags", "author", "authors" };
		for (int o = 0; o < owner.length; o += 2)
			if (method.equals("get_" + owner[o] + "_posts")) {
				JSONObject term = term(owner[o + 1], slug);
				if (term == null)
					return error("Not found.");
				res.put(owner[o], term);
			}
		int number = q.containsKey("number") ? Integer.parseInt(q.get("number")) : 10;
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		JSONArray shown = new JSONArray();
		for (int i = (page - 1) * number; i < Math.min(found.length(), page * number); i++)
			shown.put(found.get(i));
		return res.put("count", shown.length()).put("count_total", found.length())
				.put("pages", (found.length() + number - 1) / number).put("posts", shown);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("status", "error").put("error", message);
	}

	private static boolean contains(JSONArray list, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++)
			if (list.getString(i).equals(value))
				return true;
		return false;
	}

	/** A category, tag or author with its post_count counted from the posts; null if unknown. */
	private JSONObject term(String kind, String slug) throws JSONException {
		JSONArray terms = data.getJSONArray(kind);
		for (int i = 0; i < terms.length(); i++) {
			JSONObject t = terms.getJSONObject(i);
			if (!t.getString("slug").equals(slug))
				continue;
			JSONObject res = new JSONObject(t.toString());
			int count = 0;
			JSONArray posts = data.getJSONArray("posts");
			for (int p = 0; p < posts.length(); p++) {
				JSONObject post = posts.getJSONObject(p);
				if (kind.equals("authors") ? post.getString("author").equals(slug) : contains(post.getJSONArray(kind), slug))
					count++;
			}
			if (kind.equals("authors")) {
				res.put("url", url() + "/author/" + slug + "/");
				if (t.has("avatar"))
					res.put("avatar_URL", url() + "/app_data/" + t.getString("avatar"));
			}
			return res.put("post_count", count);
		}
		return null;
	}

	/** A post in the JSON API's form, with the site's links pointing at this server. */
	private JSONObject post(JSONObject p) throws JSONException {
		String slug = p.getString("slug");
		JSONObject res = new JSONObject().put("id", p.getInt("id")).put("type", "post").put("slug", slug)
				.put("url", url() + "/" + slug + "/").put("title", p.getString("title"))
				.put("title_plain", p.getString("title")).put("date", p.getString("date"))
				.put("excerpt", p.getString("excerpt")).put("content", p.getString("content").replace("{site}", url()))
				.put("comment_count", p.getInt("comment_count"))
				.put("thumbnail", url() + "/app_data/" + p.getString("thumbnail"))
				.put("author", term("authors", p.getString("author")));
		String[] kinds = { "categories", "tags" };
		for (String kind : kinds) {
			JSONArray terms = new JSONArray();
			JSONArray slugs = p.getJSONArray(kind);
			for (int i = 0; i < slugs.length(); i++)
				terms.put(term(kind, slugs.getString(i)));
			res.put(kind, terms);
		}
		JSONArray attachments = new JSONArray();
		JSONArray files = p.getJSONArray("attachments");
		for (int i = 0; i < files.length(); i++)
			attachments.put(new JSONObject().put("id", p.getInt("id") * 100 + i).put("mime_type", "image/png")
					.put("url", url() + "/app_data/" + files.getString(i)));
		return res.put("attachments", attachments);
	}
}
