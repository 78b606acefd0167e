package de.belvevik;

import de.belvevik.Objects.WPAttachement;
import de.belvevik.Objects.WPPost;

import java.util.Collection;

/**
 * What the post tabs and list rows ask of the activity that hosts them.
 */
public interface PostInfo {

	Collection<WPAttachement> getAttachments();

	WPPost getCurrentPost();

	boolean isTwoPane();

	String getHeader();

	String getFooter();
}
