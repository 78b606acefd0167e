package de.belvevik.ObjectsAPI;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of the site, as listed in the cached page list; only its slug is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WPPage {
	public String slug;
}
