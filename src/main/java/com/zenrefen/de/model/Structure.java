/*
 * Describes a content structure parsed from JSON, along with client-side selection, availability
 * and purchase flags. convertToStructure reads the id, product id, texts, exercise count, three
 * 0/1 flags and the update date. parent_id, price, language and the remaining flags are not read
 * and keep their defaults.
 */
package com.zenrefen.de.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Structure {

	public static final String TAG = "Structure";
	public int id, parent_id, packageSize, exerciseCount, solvedCount,
			prcessedCount;
	public String name, description, lastUpdated, loadedHtml;
	public boolean is_loaded, isSelected = false, isSampled;
	public boolean is_available;
	public String subTitle;
	public String product_id;
	public String problem_blolb;
	public String price;
	public String language;
	public boolean is_promotion;
	public String space = "";// default

	public boolean is_buyable, is_startPackage, is_paidContent, is_purchased;

	public static Structure convertToStructure(JSONObject jsonObj) {
		Structure structure = new Structure();
		try {
			structure.id = jsonObj.getInt("structure_id");
			structure.product_id = jsonObj.getString("product_id");
			structure.name = jsonObj.getString("name");
			structure.subTitle = jsonObj.getString("subtitle");
			structure.description = jsonObj.getString("description");

			structure.exerciseCount = jsonObj.getInt("exercise_count");
			// Each flag is true only when the integer equals 1.
			structure.is_buyable = jsonObj.getInt("is_buyable") == 1;
			structure.is_startPackage = jsonObj.getInt("is_start_package") == 1;
			structure.is_paidContent = jsonObj.getInt("is_paid_content") == 1;
			structure.lastUpdated = jsonObj.getString("date_updated");

		} catch (JSONException e) {
			// Only JSONException is caught, so other exceptions, such as one from a null jsonObj,
			// reach the caller; after a JSON error the partly filled structure is still returned.
			e.printStackTrace();
		}
		return structure;
	}
}
