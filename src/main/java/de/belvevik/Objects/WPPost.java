package de.belvevik.Objects;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A post as the app shows it. date has the form yyyy-MM-dd'T'HH:mm:ssZ; the maps keep the order
 * in which the server sent their entries. An ad placeholder in the post list is a WPPost with isAd
 * set and nothing else.
 */
public class WPPost implements Serializable {

	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	int ID;
	String title;
	String URL;
	String content;
	String date;
	String slug;
	String excerpt;
	String featured_image;
	int comment_count;
	WPAuthor author;
	boolean isAd = false;
	HashMap<String, WPAttachement> attachments = new LinkedHashMap<String, WPAttachement>();
	HashMap<String, WPCategory> categories = new LinkedHashMap<String, WPCategory>();
	HashMap<String, WPTag> tags = new LinkedHashMap<String, WPTag>();

	public WPPost() {
	}

	public WPPost(int ID, String slug, String URL, String excerpt, String featured_image, int comment_count) {
		this.ID = ID;
		this.slug = slug;
		this.URL = URL;
		this.excerpt = excerpt;
		this.featured_image = featured_image;
		this.comment_count = comment_count;
	}

	public int getID() {
		return ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getURL() {
		return URL;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public WPAuthor getAuthor() {
		return author;
	}

	public void setAuthor(WPAuthor author) {
		this.author = author;
	}

	public HashMap<String, WPAttachement> getAttachments() {
		return attachments;
	}

	public HashMap<String, WPCategory> getCategories() {
		return categories;
	}

	public HashMap<String, WPTag> getTags() {
		return tags;
	}

	public String getSlug() {
		return slug;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public String getFeatured_image() {
		return featured_image;
	}

	public int getComment_count() {
		return comment_count;
	}

	public boolean isAd() {
		return isAd;
	}

	public void setIsAd(boolean isAd) {
		this.isAd = isAd;
	}

	/**
	 * The date as a Date; a missing or unreadable date gives the epoch.
	 */
	public Date getPostDate() {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	/**
	 * The date in German, e.g. "Donnerstag, 10. Dezember 2026, 14:05 Uhr"; "" without a date.
	 */
	public String getPostDateGerman() {
		try {
			Date dt = new SimpleDateFormat(DATE_FORMAT).parse(date);
			return new SimpleDateFormat("EEEE, d. MMMM yyyy, HH:mm 'Uhr'", Locale.GERMAN).format(dt);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Rewrites the content's http(s) links so the post tab keeps them in the app: a link to a
	 * picture becomes wppic://, a link to this post's own site becomes wpclient://.
	 */
	public void processContent(Context ctx) {
		if (content == null)
			return;
		String site = URL == null ? null : Uri.parse(URL).getAuthority();
		Matcher m = Pattern.compile("href=([\"'])https?://([^\"']*)\\1").matcher(content);
		StringBuffer res = new StringBuffer();
		while (m.find()) {
			String link = m.group(2);
			String scheme = null;
			if (link.toLowerCase(Locale.ROOT).matches("[^?#]*\\.(jpe?g|png|gif)([?#].*)?"))
				scheme = "wppic";
			else if (site != null && (link.equals(site) || link.startsWith(site + "/")))
				scheme = "wpclient";
			m.appendReplacement(res, Matcher.quoteReplacement(scheme == null ? m.group()
					: "href=" + m.group(1) + scheme + "://" + link + m.group(1)));
		}
		m.appendTail(res);
		content = res.toString();
	}
}
