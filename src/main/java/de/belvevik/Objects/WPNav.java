package de.belvevik.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of the navigation list from app_data/cats.json. type is "category", "tag" or
 * "author"; the first, built-in entry has no slug.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WPNav {

	String title;
	String slug;
	String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
