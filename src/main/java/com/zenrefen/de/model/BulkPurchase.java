/*
 * Holds a bulk purchase offer read from a JSON object: its id, texts, product id, the structure id
 * it is shown below, and the structure ids listed in its packages array. convertToBulkPurchase
 * fills a new instance field by field and returns it even when parsing fails partway.
 */
package com.zenrefen.de.model;

import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkPurchase {

    private static final String TAG = "BulkPurchase";

    public int id;
    public String name;
    public String description;
    public String prodcutId;
    public int displayBelowStructureId;
    public String lastUpdated;
    public ArrayList<Integer> structureIdsList;
    public boolean isPurchased;

    public BulkPurchase () {
        // Created here so the list is never null, even when parsing stops before the packages
        // array is reached.
        this.structureIdsList = new ArrayList<>();
    }

    public static BulkPurchase convertToBulkPurchase(JSONObject jsonObj) {
        BulkPurchase bulkPurchase = new BulkPurchase();
        try {

            bulkPurchase.id = jsonObj.getInt("id");
            bulkPurchase.name = jsonObj.getString("name");
            bulkPurchase.description = jsonObj.getString("description");
            bulkPurchase.prodcutId = jsonObj.getString("product_id");
            bulkPurchase.displayBelowStructureId = jsonObj.getInt("display_below_structure_id");
            bulkPurchase.lastUpdated = jsonObj.getString("last_updated");
            JSONArray packageArray = jsonObj.getJSONArray("packages");
            // Each entry is read with getInt; if one fails, the loop stops there and the ids
            // already added stay in the list.
            for(int iter = 0; iter<packageArray.length(); iter++) {
                bulkPurchase.structureIdsList.add(packageArray.getInt(iter));
            }

        } catch (Exception e) {
            Log.e(TAG, "Error in convertContentTargets : "+e.getMessage());
        }
        return bulkPurchase;
    }
}
