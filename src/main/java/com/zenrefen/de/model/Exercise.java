/*
 * Holds one exercise parsed from JSON, plus client-side state such as load, open and solve flags
 * and cached HTML. All three converters read the same core keys and differ in how they fill
 * structure_id, hasManySolutions and parent_id. The first fixes structure_id at 1. The second
 * takes structure_id from the caller and reads has_many_solutions. The third takes structure_id
 * from the caller, sets hasManySolutions to false and expects parent_id to be present. Each one
 * logs a parse failure and still returns the partly filled exercise.
 */
package com.zenrefen.de.model;

import com.zenrefen.de.utils.Log;

import org.json.JSONObject;

public class Exercise {

	public static final String TAG = "Exercise";
	public int id;
	public int structure_id;
	public int parent_id;
	public String problemSingle;
	public String problemMultiple;
	public String problem;
	public String solution;
	public int difficulty;
	public int duration;
	public String lastUpdate;
	public boolean hasManySolutions;

	public boolean isTheory = false;
	public int tagId = 0;
	public String tagName = "";

	/**
	 * Client-side state that no converter here sets; each flag starts false and loadedHtml starts
	 * null.
	 */
	public boolean is_loaded;
	public boolean isUnlocked = false;
	public boolean isProcessed, isSolved;
	public boolean isOpened;
	public String loadedHtml;

	public static Exercise convertToExercise(JSONObject jsonObj) {
		Exercise exercise = new Exercise();
		try {

			exercise.id = jsonObj.getInt("exercise_id");
			// A missing parent_id and a value whose text is "null" in any case both give -1;
			// otherwise the number is read, so 42 yields 42.
			if (jsonObj.has("parent_id"))
				exercise.parent_id = !jsonObj.getString("parent_id")
						.equalsIgnoreCase("null") ? jsonObj.getInt("parent_id")
						: -1;
			else
				exercise.parent_id = -1;

			// structure_id is 1 here whatever the JSON holds; hasManySolutions is not read and
			// stays false.
			exercise.structure_id = 1;
			exercise.problemSingle = jsonObj.getString("text_problem_single");
			exercise.problemMultiple = jsonObj
					.getString("text_problem_multiple");
			exercise.problem = jsonObj.getString("problem");
			exercise.solution = jsonObj.getString("solution");
			exercise.difficulty = jsonObj.getInt("difficulty");
			exercise.duration = jsonObj.getInt("duration");
			exercise.lastUpdate = jsonObj.getString("date_updated");

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error in convertToExercise : " + e.getMessage());
		}
		return exercise;
	}

	public static Exercise convertToExerciseWithStructureId(
			JSONObject jsonObj, int structureId) {
		Exercise exercise = new Exercise();
		try {

			exercise.id = jsonObj.getInt("exercise_id");
			if (jsonObj.has("parent_id"))
				exercise.parent_id = !jsonObj.getString("parent_id")
						.equalsIgnoreCase("null") ? jsonObj.getInt("parent_id")
						: -1;
			else
				exercise.parent_id = -1;

			exercise.structure_id = structureId;
			exercise.problemSingle = jsonObj.getString("text_problem_single");
			exercise.problemMultiple = jsonObj
					.getString("text_problem_multiple");
			exercise.problem = jsonObj.getString("problem");
			exercise.solution = jsonObj.getString("solution");
			exercise.difficulty = jsonObj.getInt("difficulty");
			exercise.duration = jsonObj.getInt("duration");
			// Only the value 1 counts as true; 0, 2 or any other integer gives false.
			exercise.hasManySolutions = jsonObj.getInt("has_many_solutions") == 1;
			exercise.lastUpdate = jsonObj.getString("date_updated");

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error in convertToExercise : " + e.getMessage());
		}
		return exercise;
	}

	public static Exercise convertToSampleExercise(
			JSONObject jsonObj, int structureId) {
		Exercise exercise = new Exercise();
		try {

			exercise.id = jsonObj.getInt("exercise_id");
			// Unlike the other two converters, this one does not check has first, so a missing
			// parent_id throws and every field after id keeps its default.
			exercise.parent_id = !jsonObj.getString("parent_id")
					.equalsIgnoreCase("null") ? jsonObj.getInt("parent_id")
					: -1;
			exercise.structure_id = structureId;
			exercise.problemSingle = jsonObj.getString("text_problem_single");
			exercise.problemMultiple = jsonObj
					.getString("text_problem_multiple");
			exercise.problem = jsonObj.getString("problem");
			exercise.solution = jsonObj.getString("solution");
			exercise.difficulty = jsonObj.getInt("difficulty");
			exercise.duration = jsonObj.getInt("duration");
			exercise.hasManySolutions = false;
			exercise.lastUpdate = jsonObj.getString("date_updated");
			Log.i(TAG,
					"convertToSampleExercise Complete : " + exercise.id);

		} catch (Exception e) {
			Log.e(TAG, "Error in convertToExercise : " + e.getMessage());
		}
		return exercise;
	}
}
