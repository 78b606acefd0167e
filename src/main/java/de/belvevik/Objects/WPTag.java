package de.belvevik.Objects;

/**
 * A tag as the JSON API sends it: the same fields as a category, its name in "title".
 */
public class WPTag extends WPCategory {
}
