/*
 * Serializable holder for a thumbnail URL, filled by Jackson; any other JSON properties are
 * ignored.
 */
package de.belvevik.Objects;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostThumbnail  implements Serializable{

	String URL;

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
	
}
