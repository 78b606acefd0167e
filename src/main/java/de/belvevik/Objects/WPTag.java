package de.belvevik.Objects;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A tag as the JSON API sends it; its name comes in the field "title".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WPTag implements Serializable {

	String name;
	String slug;
	Integer post_count;

	public String getName() {
		return name;
	}

	@JsonProperty("title")
	public void setName(String name) {
		this.name = name;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public Integer getPost_count() {
		return post_count;
	}

	public void setPost_count(Integer post_count) {
		this.post_count = post_count;
	}
}
