/*
 * Places a structure under a content target with a display order and an optional parent structure,
 * all parsed from short JSON keys.
 */
package com.zenrefen.de.model;

import com.zenrefen.de.utils.Log;

import org.json.JSONObject;

public class StructureBelongsToContentTarget {

    private static final String TAG = "StructureBelongsToContentTarget";

    public int structureId, contentTargetId, displayOrder;
    /**
     * Boxed so that a missing parent can be null rather than 0.
     */
    public Integer parentStructureId;

    public static StructureBelongsToContentTarget convertToStructureBelongsToContentTarget(JSONObject jsonObj) {
        StructureBelongsToContentTarget structureBelongsToContentTarget = new StructureBelongsToContentTarget();
        try {

            structureBelongsToContentTarget.structureId = jsonObj.getInt("s_id");
            structureBelongsToContentTarget.contentTargetId = jsonObj.getInt("ct_id");
            // isNull is true both for an absent ps_id and for a JSON null, so either case gives
            // null; any other value must parse as an int.
            structureBelongsToContentTarget.parentStructureId = jsonObj.isNull("ps_id") ? null : jsonObj.getInt("ps_id");
            structureBelongsToContentTarget.displayOrder = jsonObj.getInt("ord");
        } catch (Exception e) {
            Log.e(TAG, "Error in convertToStructureBelongsToContentTarget : "+e.getMessage());
        }
        return structureBelongsToContentTarget;
    }
}
