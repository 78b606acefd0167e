/*
 * Serializable Jackson-bound holder of four WPImage fields named thumbnail, medium, large and
 * full. Unknown JSON properties are ignored, so extra keys in the input do not make
 * deserialization fail.
 */
package de.belvevik.ObjectsAPI;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)

public class WPImages implements Serializable {
WPImage thumbnail;
WPImage medium;
WPImage large;
WPImage full;

public WPImage getThumbnail() {
	return thumbnail;
}
public void setThumbnail(WPImage thumbnail) {
	this.thumbnail = thumbnail;
}
public WPImage getMedium() {
	return medium;
}
public void setMedium(WPImage medium) {
	this.medium = medium;
}
public WPImage getLarge() {
	return large;
}
public void setLarge(WPImage large) {
	this.large = large;
}
public WPImage getFull() {
	return full;
}
public void setFull(WPImage full) {
	this.full = full;
}

}
