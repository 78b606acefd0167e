package de.belvevik.ObjectsAPI;

import de.belvevik.Objects.WPAttachement;
import de.belvevik.Objects.WPAuthor;
import de.belvevik.Objects.WPCategory;
import de.belvevik.Objects.WPTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A post as the JSON API sends it. The request asks for dates as "d.m.Y H:i", so date reads like
 * "10.12.2026 14:05"; fields left out by the request's include= stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WPPost {

	public int id;
	public String title;
	public String content;
	public String excerpt;
	public String slug;
	public String url;
	public String date;
	public int comment_count;
	public String thumbnail;
	public WPAuthor author;
	public ArrayList<WPCategory> categories;
	public ArrayList<WPTag> tags;
	public ArrayList<WPAttachement> attachments;

	/**
	 * The post in the app's own form, with the date as yyyy-MM-dd'T'HH:mm:ssZ and categories and
	 * tags keyed by slug, attachments by url.
	 */
	public de.belvevik.Objects.WPPost toJetPack() {
		de.belvevik.Objects.WPPost post = new de.belvevik.Objects.WPPost(id, slug, url, excerpt, thumbnail, comment_count);
		post.setTitle(title);
		post.setContent(content);
		post.setAuthor(author);
		post.setDate(date);
		try {
			post.setDate(new SimpleDateFormat(de.belvevik.Objects.WPPost.DATE_FORMAT)
					.format(new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(date)));
		} catch (Exception e) {
		}
		if (categories != null)
			for (WPCategory cat : categories)
				post.getCategories().put(cat.getSlug(), cat);
		if (tags != null)
			for (WPTag tag : tags)
				post.getTags().put(tag.getSlug(), tag);
		if (attachments != null)
			for (WPAttachement att : attachments)
				post.getAttachments().put(att.getURL(), att);
		return post;
	}
}
