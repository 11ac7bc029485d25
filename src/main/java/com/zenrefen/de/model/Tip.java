/*
 * Holds one hint for an exercise, with its group, text, solution and sort order, parsed from JSON
 * by convertToTip.
 */
package com.zenrefen.de.model;

import com.zenrefen.de.utils.Log;

import org.json.JSONObject;

public class Tip {
	
	public static final String TAG = "Tip";
	
	public int id;
	public int exerciseId;
	public int group;
	public String groupName, text, solution;
	public int sortOrder;
	
	public static Tip convertToTip(JSONObject jsonObj){
		Tip tip = new Tip();
		try {
			
			tip.id = jsonObj.getInt("tip_id");
			tip.exerciseId = jsonObj.getInt("exercise_id");
			// A tip_group whose text is "null" in any case gives -1; otherwise it must parse as an
			// int, so 3 gives 3.
			tip.group = jsonObj.getString("tip_group").equalsIgnoreCase("null") ? -1 : jsonObj.getInt("tip_group");
			tip.groupName = jsonObj.getString("tip_group_name");			
			tip.text = jsonObj.getString("text");			
			tip.solution = jsonObj.getString("solution");			
			tip.sortOrder = jsonObj.getInt("sortOrder");
			
		} catch (Exception e) {
			Log.e(TAG, "Error in convertToTip : "+e.getMessage());
		}
		return tip;
	}
}
