package de.belvevik.Objects;

/**
 * A file attached to a post; like a thumbnail, only its url is used.
 */
public class WPAttachement extends PostThumbnail {
}
