/*
 * Menu entry data; each constructor fills a different subset of fields, leaving the others at 0,
 * null or false.
 */
package com.zenrefen.de.model;

public class ListMenu {

	public String title;
	public int icon_id;
	public int normal_id;
	public int selected_id;
	public boolean isSelected = false;
	
	public ListMenu(int icon_id, String title, boolean isSelected) {
		this.icon_id = icon_id;
		this.title = title;
		this.isSelected = isSelected;
	}
	
	/**
	 * Sets only the two ids; title stays null and isSelected stays false.
	 */
	public ListMenu(int normal_id, int selected_id) {
		this.normal_id = normal_id;
		this.selected_id = selected_id;
	}
	
	public ListMenu(int normal_id, int selected_id, String title) {
		this.normal_id = normal_id;
		this.selected_id = selected_id;
		this.title = title;
	}
}
