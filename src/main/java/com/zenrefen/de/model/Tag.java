/*
 * Plain holder for a tag's id, topic id, count, name and selection flag.
 */
package com.zenrefen.de.model;

public class Tag {

	public static final String TAG = "Tag";
	public int id, topicId, count;
	public String name;
	public boolean isSelected = false;
}
