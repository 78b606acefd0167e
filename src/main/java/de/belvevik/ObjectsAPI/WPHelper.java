/*
 * Declares an empty public class with no fields or methods.
 */
package de.belvevik.ObjectsAPI;

public class WPHelper {
}
