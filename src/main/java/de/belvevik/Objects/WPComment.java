package de.belvevik.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A comment of a post. parent is the id of the comment it answers (0 for none), level its depth.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WPComment {

	String content;
	String name;
	String date;
	Integer parent;
	int level;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Integer getParent() {
		return parent;
	}

	public void setParent(Integer parent) {
		this.parent = parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
