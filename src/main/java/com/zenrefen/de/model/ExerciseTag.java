/*
 * Plain holder that pairs an exercise id with one tag's id and name.
 */
package com.zenrefen.de.model;

public class ExerciseTag {

	public int tagId;
	public String tagName;
	public int exerciseId;
	
}
