package de.belvevik.ObjectsAPI;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One size of a picture as the JSON API describes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WPImage implements Serializable {
	public String url;
	public int width;
	public int height;
}
