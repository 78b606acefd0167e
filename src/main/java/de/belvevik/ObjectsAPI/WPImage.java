package de.belvevik.ObjectsAPI;

import java.io.Serializable;

/**
 * One size of a picture, as WPImages holds it.
 */
public class WPImage implements Serializable {
}
