/*
 * Maps a content target JSON object onto public fields. convertContentTargets returns the object
 * even if a key is missing: fields set before the failure keep their values and the rest stay at 0
 * or null.
 */
package com.zenrefen.de.model;

import com.zenrefen.de.utils.Log;

import org.json.JSONObject;

public class ContentTargets {

    private static final String TAG = "ContentTargets";

    public int contentTargetId;
    public String name;
    public int allowsValidation;
    public String iconURL;
    public int isActive;

    public static ContentTargets convertContentTargets(JSONObject jsonObj) {
        ContentTargets contentTargets = new ContentTargets();
        try {

            contentTargets.contentTargetId = jsonObj.getInt("content_target_id");
            contentTargets.name = jsonObj.getString("name");
            // allows_validations is kept as an int and is not turned into a boolean.
            contentTargets.allowsValidation = jsonObj.getInt("allows_validations");
            contentTargets.iconURL = jsonObj.getString("icon_url");
        } catch (Exception e) {
            Log.e(TAG, "Error in convertContentTargets : "+e.getMessage());
        }
        return contentTargets;
    }
}
