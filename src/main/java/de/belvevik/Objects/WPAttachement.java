package de.belvevik.Objects;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A file attached to a post; only its url is used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WPAttachement implements Serializable {

	String URL;

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
}
