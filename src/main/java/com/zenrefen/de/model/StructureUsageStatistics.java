/*
 * Carries the same fields as Structure plus a space count and a list of child entries of the same
 * type, so instances can form a tree.
 */
package com.zenrefen.de.model;

import java.util.ArrayList;

public class StructureUsageStatistics {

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
	public int spaceCount = 0;// default
	public ArrayList<StructureUsageStatistics> susList;

	public boolean is_buyable, is_startPackage, is_paidContent, is_purchased;

	public StructureUsageStatistics() {
		// Created here so callers can add children straight away without a null check.
		susList = new ArrayList<StructureUsageStatistics>();
	}

}
