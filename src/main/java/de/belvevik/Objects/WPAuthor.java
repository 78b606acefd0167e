package de.belvevik.Objects;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The author of a post as the JSON API sends it: name, url and avatar_URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WPAuthor implements Serializable {

	String name;
	String URL;
	String avatar_URL;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getAvatar_URL() {
		return avatar_URL;
	}

	public void setAvatar_URL(String avatar_URL) {
		this.avatar_URL = avatar_URL;
	}
}
