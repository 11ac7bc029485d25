/*
 * Links a theory to a structure with a display order. One converter reads the short keys t_id,
 * s_id and ord, the other the long keys theory_id, structure_id and display_order. Both return the
 * object after a failed read, with the remaining fields at 0.
 */
package com.zenrefen.de.model;

import com.zenrefen.de.utils.Log;

import org.json.JSONObject;

public class TheoryBelongsToStructure {

    private static final String TAG = "TheoryBelongsToStructure";

    public int theoryId, structureId, order;

    public static TheoryBelongsToStructure convertToTheoryBelongsToStructure(JSONObject jsonObj) {
        TheoryBelongsToStructure theoryBelongsToStructure = new TheoryBelongsToStructure();
        try {

            // Fields are read in order, so if s_id is missing, theoryId is kept while structureId
            // and order stay 0.
            theoryBelongsToStructure.theoryId = jsonObj.getInt("t_id");
            theoryBelongsToStructure.structureId = jsonObj.getInt("s_id");
            theoryBelongsToStructure.order = jsonObj.getInt("ord");
        } catch (Exception e) {
            Log.e(TAG, "Error in convertToTheoryBelongsToStructure : "+e.getMessage());
        }
        return theoryBelongsToStructure;
    }

    public static TheoryBelongsToStructure convertToTheoryBelongsToStructurePackageDownload(JSONObject jsonObj) {
        TheoryBelongsToStructure theoryBelongsToStructure = new TheoryBelongsToStructure();
        try {

            theoryBelongsToStructure.theoryId = jsonObj.getInt("theory_id");
            theoryBelongsToStructure.structureId = jsonObj.getInt("structure_id");
            theoryBelongsToStructure.order = jsonObj.getInt("display_order");
        } catch (Exception e) {
            Log.e(TAG, "Error in convertToExerciseBelongsToStructure : "+e.getMessage());
        }
        return theoryBelongsToStructure;
    }
}
