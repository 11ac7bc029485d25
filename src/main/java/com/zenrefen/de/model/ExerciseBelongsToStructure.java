/*
 * Links an exercise to a structure with a display order. Two converters fill the same three fields
 * from different key sets: the short keys e_id, s_id and ord, or the long keys exercise_id,
 * structure_id and display_order used by the package download variant. Both log a failure and
 * return the object with the unread fields left at 0.
 */
package com.zenrefen.de.model;

import com.zenrefen.de.utils.Log;

import org.json.JSONObject;

public class ExerciseBelongsToStructure {

    private static final String TAG = "ExerciseBelongsToStructure";

    public int exerciseId, structureId, order;

    public static ExerciseBelongsToStructure convertToExerciseBelongsToStructure(JSONObject jsonObj) {
        ExerciseBelongsToStructure exerciseBelongsToStructure = new ExerciseBelongsToStructure();
        try {

            exerciseBelongsToStructure.exerciseId = jsonObj.getInt("e_id");
            exerciseBelongsToStructure.structureId = jsonObj.getInt("s_id");
            exerciseBelongsToStructure.order = jsonObj.getInt("ord");
        } catch (Exception e) {
            Log.e(TAG, "Error in convertToExerciseBelongsToStructure : "+e.getMessage());
        }
        return exerciseBelongsToStructure;
    }

    /**
     * Same fields as above; a JSON object carrying only the short keys fails here at the first
     * getInt and yields all zeros.
     */
    public static ExerciseBelongsToStructure convertToExerciseBelongsToStructurePackageDownload(JSONObject jsonObj) {
        ExerciseBelongsToStructure exerciseBelongsToStructure = new ExerciseBelongsToStructure();
        try {

            exerciseBelongsToStructure.exerciseId = jsonObj.getInt("exercise_id");
            exerciseBelongsToStructure.structureId = jsonObj.getInt("structure_id");
            exerciseBelongsToStructure.order = jsonObj.getInt("display_order");
        } catch (Exception e) {
            Log.e(TAG, "Error in convertToExerciseBelongsToStructure : "+e.getMessage());
        }
        return exerciseBelongsToStructure;
    }
}
