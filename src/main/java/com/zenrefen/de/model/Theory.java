/*
 * Holds a theory page parsed from JSON, plus client-side load, open, paid and availability flags.
 * convertToTheory reads the full content and the topic id. convertToTheoryPreview reads only the
 * id, name and update date, leaving content null and topic_id at 0.
 */
package com.zenrefen.de.model;

import com.zenrefen.de.utils.Log;

import org.json.JSONObject;

public class Theory {
	
	public static final String TAG = "Theory";
	
	public int id;
	public String name, content, lastUpdate, loadedHtml;
	public int topic_id;
	public boolean is_loaded, isOpened, is_paidContent, is_available;
	
	public Theory () {	}

	public static Theory convertToTheory(JSONObject jsonObject){
		Theory theory = new Theory();
		try {

			theory.id = jsonObject.getInt("theory_id");
			theory.content = jsonObject.getString("content");
			theory.name = jsonObject.getString("name");
			theory.lastUpdate = jsonObject.getString("date_updated");
			// A missing topic_id, or one whose text is "null" in any case, gives -1; the preview
			// converter leaves it at 0 instead.
			if (jsonObject.has("topic_id"))
				theory.topic_id = !jsonObject.getString("topic_id").equalsIgnoreCase("null") ? jsonObject.getInt("topic_id") : -1;
			else
				theory.topic_id = -1;
			
		} catch (Exception e) {	
			Log.e(TAG, "Error in convertToTheory : "+e.getMessage());
		}
		return theory;
	}
	
	public static Theory convertToTheoryPreview(JSONObject jsonObject){
		Theory theory = new Theory();
		try {

			theory.id = jsonObject.getInt("theory_id");
			theory.name = jsonObject.getString("name");
			theory.lastUpdate = jsonObject.getString("date_updated");
		} catch (Exception e) {	
			Log.e(TAG, "Error in convertToTheory : "+e.getMessage());
		}
		return theory;
	}
	
}
