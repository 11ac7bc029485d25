package com.zenrefen.de.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

/**
 * Maps rows of the structure table into Structure objects. Integer flag columns count as true only
 * when exactly 1, so 2 or NULL read as false. A parent_id that is SQL NULL or the text "null"
 * becomes -1.
 */
public class DBZenreFen extends SQLiteOpenHelper {

	private SQLiteDatabase db;
	/*** returns sub structures of instance **/

	public ArrayList<Structure> childStructuresForStructureId(int structure_id,String space) {
		// Children come from the parent_id column of structure itself, not the link table that
		// getChildStructures uses. Language, package size, price and the loaded fields are not
		// selected, so they keep the Structure defaults. Purchased rows come first, then names
		// sorted without regard to case.
		ArrayList<Structure> arRes = new ArrayList<Structure>();
		Cursor c = db
				.rawQuery(
						"SELECT structure_id, name, description, is_start_package, is_paid_content, parent_id, is_purchased, is_buyable, exercise_count, product_id, solved_count, processed_count, subtitle, is_promotion, is_sampled  FROM structure WHERE parent_id = ? ORDER BY is_purchased DESC, UPPER(name) ASC",
						new String[] { String.valueOf(structure_id) });

		if (c.moveToFirst()) {
			do {
				Structure structure = new Structure();
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String s_null = c.getString(c.getColumnIndex("parent_id"));
				// getString returns null for a SQL NULL. The text "null" is also checked because
				// getInt would read it as 0, not -1.
				structure.parent_id = (s_null == null || c.getString(
						c.getColumnIndex("parent_id")).equals("null")) ? -1
						: c.getInt(c.getColumnIndex("parent_id"));
				structure.product_id = c.getString(c
						.getColumnIndex("product_id"));
				structure.name = c.getString(c.getColumnIndex("name"));
				structure.subTitle = c
						.getString(c.getColumnIndex("subtitle"));
				structure.description = c.getString(c
						.getColumnIndex("description"));
				structure.exerciseCount = c.getInt(c
						.getColumnIndex("exercise_count"));

				structure.is_buyable = c.getInt(c
						.getColumnIndex("is_buyable")) == 1 ? true : false;
				structure.is_promotion = c.getInt(c
						.getColumnIndex("is_promotion")) == 1 ? true : false;
				structure.is_purchased = c.getInt(c
						.getColumnIndex("is_purchased")) == 1 ? true : false;
				structure.prcessedCount = c.getInt(c
						.getColumnIndex("processed_count"));
				structure.solvedCount = c.getInt(c
						.getColumnIndex("solved_count"));
				structure.isSampled = c.getInt(c
						.getColumnIndex("is_sampled")) == 1 ? true : false;
				// Every child gets the caller's space value unchanged; it is not read from the
				// database.
				structure.space = space;

				arRes.add(structure);
			} while (c.moveToNext());
		}

		c.close();

		return arRes;
	}


	public ArrayList<Structure> getParentExamStructures() {
		ArrayList<Structure> arRes = new ArrayList<Structure>();

		// structure_id 1 is always returned, whether or not it is bought or buyable. The other
		// rows must be both purchased and buyable, and the result is sorted by id.
		Cursor c = db
				.rawQuery(
						"SELECT * FROM structure WHERE (is_purchased = 1 AND is_buyable = 1) OR structure_id = 1 ORDER BY structure_id",
						null);
		if (c.moveToFirst()) {

			do {
				Structure structure = new Structure();
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String s_null = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (s_null == null || c.getString(
						c.getColumnIndex("parent_id")).equals("null")) ? -1
						: c.getInt(c.getColumnIndex("parent_id"));
				structure.product_id = c.getString(c
						.getColumnIndex("product_id"));
				structure.name = c.getString(c.getColumnIndex("name"));
				structure.subTitle = c
						.getString(c.getColumnIndex("subtitle"));
				structure.description = c.getString(c
						.getColumnIndex("description"));
				structure.language = c.getString(c
						.getColumnIndex("language"));
				structure.exerciseCount = c.getInt(c
						.getColumnIndex("exercise_count"));
				structure.packageSize = c.getInt(c
						.getColumnIndex("package_size"));

				structure.is_available = c.getInt(c
						.getColumnIndex("is_available")) == 1 ? true : false;
				structure.is_buyable = c.getInt(c
						.getColumnIndex("is_buyable")) == 1 ? true : false;
				structure.is_paidContent = c.getInt(c
						.getColumnIndex("is_paid_content")) == 1 ? true
						: false;
				structure.is_startPackage = c.getInt(c
						.getColumnIndex("is_start_package")) == 1 ? true
						: false;
				structure.is_promotion = c.getInt(c
						.getColumnIndex("is_promotion")) == 1 ? true : false;
				structure.is_purchased = c.getInt(c
						.getColumnIndex("is_purchased")) == 1 ? true : false;

				structure.problem_blolb = c.getString(c
						.getColumnIndex("multi_problem_blob"));

				structure.is_loaded = c.getInt(c
						.getColumnIndex("is_loaded")) == 1 ? true : false;
				structure.loadedHtml = c.getString(c
						.getColumnIndex("loaded_html"));
				structure.prcessedCount = c.getInt(c
						.getColumnIndex("processed_count"));
				structure.solvedCount = c.getInt(c
						.getColumnIndex("solved_count"));
				structure.isSampled = c.getInt(c
						.getColumnIndex("is_sampled")) == 1 ? true : false;
				structure.price = c.getString(c
						.getColumnIndex("price"));

				arRes.add(structure);
			} while (c.moveToNext());
		}

		c.close();

		return arRes;
	}

	public ArrayList<Structure> getFreePurchasedStructures(int structure_id) {
		ArrayList<Structure> arRes = new ArrayList<Structure>();

		// Keeps children that are free (not buyable), or buyable and already purchased. Buyable
		// but unpurchased rows are dropped. Names here sort with the default binary collation, so
		// uppercase comes before lowercase.
		Cursor c = db
				.rawQuery(
						"SELECT * FROM structure WHERE parent_id=?  AND  ((is_purchased = 1 AND is_buyable =1)  OR  is_buyable =0) ORDER BY is_purchased DESC,name",
						new String[] { String.valueOf(structure_id) });
		if (c.moveToFirst()) {

			do {
				Structure structure = new Structure();
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String s_null = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (s_null == null || c.getString(
						c.getColumnIndex("parent_id")).equals("null")) ? -1
						: c.getInt(c.getColumnIndex("parent_id"));
				structure.product_id = c.getString(c
						.getColumnIndex("product_id"));
				structure.name = c.getString(c.getColumnIndex("name"));
				structure.subTitle = c
						.getString(c.getColumnIndex("subtitle"));
				structure.description = c.getString(c
						.getColumnIndex("description"));
				structure.language = c.getString(c
						.getColumnIndex("language"));
				structure.exerciseCount = c.getInt(c
						.getColumnIndex("exercise_count"));
				structure.packageSize = c.getInt(c
						.getColumnIndex("package_size"));

				structure.is_available = c.getInt(c
						.getColumnIndex("is_available")) == 1 ? true : false;
				structure.is_buyable = c.getInt(c
						.getColumnIndex("is_buyable")) == 1 ? true : false;
				structure.is_paidContent = c.getInt(c
						.getColumnIndex("is_paid_content")) == 1 ? true
						: false;
				structure.is_startPackage = c.getInt(c
						.getColumnIndex("is_start_package")) == 1 ? true
						: false;
				structure.is_promotion = c.getInt(c
						.getColumnIndex("is_promotion")) == 1 ? true : false;
				structure.is_purchased = c.getInt(c
						.getColumnIndex("is_purchased")) == 1 ? true : false;

				structure.problem_blolb = c.getString(c
						.getColumnIndex("multi_problem_blob"));

				structure.is_loaded = c.getInt(c
						.getColumnIndex("is_loaded")) == 1 ? true : false;
				structure.loadedHtml = c.getString(c
						.getColumnIndex("loaded_html"));
				structure.prcessedCount = c.getInt(c
						.getColumnIndex("processed_count"));
				structure.solvedCount = c.getInt(c
						.getColumnIndex("solved_count"));
				structure.isSampled = c.getInt(c
						.getColumnIndex("is_sampled")) == 1 ? true : false;
				structure.price = c.getString(c
						.getColumnIndex("price"));

				arRes.add(structure);
			} while (c.moveToNext());
		}

		c.close();

		return arRes;
	}

	/**
	 * Climbs the link table from structure_id. It returns true as soon as a buyable, purchased
	 * structure is found. If it reaches a start package first, the result is true unless that
	 * package is paid content. Example: for a chain 12 -> 5 -> 1 where only 5 is buyable and
	 * purchased, the result is true after two lookups.
	 */
	public boolean isStructureBought(int structure_id) {
		Structure structure = new Structure();
		// The same object is reused on every pass. If an id has no row, the values from the
		// previous pass stay and decide the checks below.
		structure.is_startPackage = false;
		// walk up the content tree until a purchased structure or a start package is reached
		do {
			Log.i("DBZenreFen","Structure Id: " + structure_id);
			Cursor c = db
					.rawQuery(
							"SELECT * FROM structure WHERE structure_id=? LIMIT 1",
							new String[] { String.valueOf(structure_id) });
			if (c.moveToFirst()) {
				structure.id = c.getInt(c.getColumnIndex("structure_id"));
				String s_null = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (s_null == null || c
						.getString(c.getColumnIndex("parent_id")).equals("null")) ? -1
						: c.getInt(c.getColumnIndex("parent_id"));
				structure.product_id = c.getString(c
						.getColumnIndex("product_id"));
				structure.name = c.getString(c.getColumnIndex("name"));
				structure.subTitle = c.getString(c
						.getColumnIndex("subtitle"));
				structure.description = c.getString(c
						.getColumnIndex("description"));
				structure.language = c.getString(c
						.getColumnIndex("language"));
				structure.exerciseCount = c.getInt(c
						.getColumnIndex("exercise_count"));
				structure.packageSize = c.getInt(c
						.getColumnIndex("package_size"));

				structure.is_available = c.getInt(c
						.getColumnIndex("is_available")) == 1 ? true : false;
				structure.is_buyable = c.getInt(c
						.getColumnIndex("is_buyable")) == 1 ? true : false;
				structure.is_paidContent = c.getInt(c
						.getColumnIndex("is_paid_content")) == 1 ? true
						: false;
				structure.is_startPackage = c.getInt(c
						.getColumnIndex("is_start_package")) == 1 ? true
						: false;
				structure.is_promotion = c.getInt(c
						.getColumnIndex("is_promotion")) == 1 ? true : false;
				structure.is_purchased = c.getInt(c
						.getColumnIndex("is_purchased")) == 1 ? true : false;

				structure.problem_blolb = c.getString(c
						.getColumnIndex("multi_problem_blob"));

				structure.is_loaded = c.getInt(c
						.getColumnIndex("is_loaded")) == 1 ? true : false;
				structure.loadedHtml = c.getString(c
						.getColumnIndex("loaded_html"));
				structure.prcessedCount = c.getInt(c
						.getColumnIndex("processed_count"));
				structure.solvedCount = c.getInt(c
						.getColumnIndex("solved_count"));
				structure.isSampled = c.getInt(c
						.getColumnIndex("is_sampled")) == 1 ? true : false;
				structure.price = c.getString(c
						.getColumnIndex("price"));

			}
			c.close();
			// The purchase check comes before the start package check, so a start package that is
			// bought and buyable returns here. It never reaches the paid content test.
			if(structure.is_buyable && structure.is_purchased){
				return true;
			}
			// Only a start package or a bought structure ends the walk. The chain of parents must
			// reach one of them.
			if(structure.is_startPackage){
				break;
			}
			c = db
					.rawQuery(
							"SELECT * FROM structure_belongs_to_content_target WHERE structure_id = ?",
							new String[] { String.valueOf(structure_id) });
			// Only the first link row is used when a structure has several parents. With no link
			// row, structure_id stays unchanged for the next pass.
			if(c.moveToFirst()){
				structure_id = c.getInt(c.getColumnIndex("parent_structure_id"));
			}
			c.close();
		} while (true);
		if(structure.is_paidContent){
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * Uses the same climb as isStructureBought but returns an id. It gives the first buyable,
	 * purchased structure on the way up, or the start package id if that package is not paid
	 * content, otherwise 0. For the chain 12 -> 5 -> 1 with 5 bought, it returns 5.
	 */
	public int getBuyableParentStructureId(int structure_id) {
		Structure structure = new Structure();
		structure.is_startPackage = false;
		// walk up the content tree until a purchased structure or a start package is reached
		do {
			Log.i("DBZenreFen","Structure Id: " + structure_id);
			Cursor c = db
					.rawQuery(
							"SELECT * FROM structure WHERE structure_id=? LIMIT 1",
							new String[] { String.valueOf(structure_id) });
			if (c.moveToFirst()) {
				structure.id = c.getInt(c.getColumnIndex("structure_id"));
				String s_null = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (s_null == null || c
						.getString(c.getColumnIndex("parent_id")).equals("null")) ? -1
						: c.getInt(c.getColumnIndex("parent_id"));
				structure.product_id = c.getString(c
						.getColumnIndex("product_id"));
				structure.name = c.getString(c.getColumnIndex("name"));
				structure.subTitle = c.getString(c
						.getColumnIndex("subtitle"));
				structure.description = c.getString(c
						.getColumnIndex("description"));
				structure.language = c.getString(c
						.getColumnIndex("language"));
				structure.exerciseCount = c.getInt(c
						.getColumnIndex("exercise_count"));
				structure.packageSize = c.getInt(c
						.getColumnIndex("package_size"));

				structure.is_available = c.getInt(c
						.getColumnIndex("is_available")) == 1 ? true : false;
				structure.is_buyable = c.getInt(c
						.getColumnIndex("is_buyable")) == 1 ? true : false;
				structure.is_paidContent = c.getInt(c
						.getColumnIndex("is_paid_content")) == 1 ? true
						: false;
				structure.is_startPackage = c.getInt(c
						.getColumnIndex("is_start_package")) == 1 ? true
						: false;
				structure.is_promotion = c.getInt(c
						.getColumnIndex("is_promotion")) == 1 ? true : false;
				structure.is_purchased = c.getInt(c
						.getColumnIndex("is_purchased")) == 1 ? true : false;

				structure.problem_blolb = c.getString(c
						.getColumnIndex("multi_problem_blob"));

				structure.is_loaded = c.getInt(c
						.getColumnIndex("is_loaded")) == 1 ? true : false;
				structure.loadedHtml = c.getString(c
						.getColumnIndex("loaded_html"));
				structure.prcessedCount = c.getInt(c
						.getColumnIndex("processed_count"));
				structure.solvedCount = c.getInt(c
						.getColumnIndex("solved_count"));
				structure.isSampled = c.getInt(c
						.getColumnIndex("is_sampled")) == 1 ? true : false;
				structure.price = c.getString(c
						.getColumnIndex("price"));

			}
			c.close();
			if(structure.is_buyable && structure.is_purchased){
				return structure.id;
			}
			if(structure.is_startPackage){
				break;
			}
			c = db
					.rawQuery(
							"SELECT * FROM structure_belongs_to_content_target WHERE structure_id = ?",
							new String[] { String.valueOf(structure_id) });
			if(c.moveToFirst()){
				structure_id = c.getInt(c.getColumnIndex("parent_structure_id"));
			}
			c.close();
		} while (true);
		// 0 means a paid start package was reached with no bought structure below it. Callers can
		// tell this apart from a real id only if no structure uses id 0.
		if(!structure.is_paidContent){
			return structure.id;
		}
		else{
			return 0;
		}
	}

	/**
	 * parent_id here is the link table's parent_structure_id, so it always equals structureId. A
	 * structure linked under several parents appears in each parent's list. Language, package size
	 * and the multi-problem fields are not selected and keep their defaults.
	 */
	public ArrayList<Structure> getChildStructures(int structureId) {
		ArrayList<Structure> arRes = new ArrayList<Structure>();
		// Purchased children come first. The rest follow display_order from the link table, not
		// the name.
		Cursor c = db
				.rawQuery(
						"SELECT s.structure_id, s.name, s.description, s.is_start_package, s.is_paid_content, sbct.parent_structure_id AS parent_id, s.is_purchased, s.is_buyable, s.exercise_count, s.product_id, s.solved_count, s.processed_count, s.subtitle, s.loaded_html, s.is_promotion, s.is_sampled, s.price FROM structure s INNER JOIN structure_belongs_to_content_target sbct ON sbct.structure_id = s.structure_id WHERE sbct.parent_structure_id = ? ORDER BY s.is_purchased DESC, sbct.display_order ASC",
						new String[] { String.valueOf(structureId) });
		if (c.moveToFirst()) {

			do {
				Structure structure = new Structure();
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String s_null = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (s_null == null || c.getString(
						c.getColumnIndex("parent_id")).equals("null")) ? -1
						: c.getInt(c.getColumnIndex("parent_id"));
				structure.product_id = c.getString(c
						.getColumnIndex("product_id"));
				structure.name = c.getString(c.getColumnIndex("name"));
				structure.subTitle = c
						.getString(c.getColumnIndex("subtitle"));
				structure.description = c.getString(c
						.getColumnIndex("description"));

				structure.exerciseCount = c.getInt(c
						.getColumnIndex("exercise_count"));

				structure.is_buyable = c.getInt(c
						.getColumnIndex("is_buyable")) == 1 ? true : false;
				structure.is_paidContent = c.getInt(c
						.getColumnIndex("is_paid_content")) == 1 ? true
						: false;
				structure.is_startPackage = c.getInt(c
						.getColumnIndex("is_start_package")) == 1 ? true
						: false;
				structure.is_promotion = c.getInt(c
						.getColumnIndex("is_promotion")) == 1 ? true : false;
				structure.is_purchased = c.getInt(c
						.getColumnIndex("is_purchased")) == 1 ? true : false;

				structure.loadedHtml = c.getString(c
						.getColumnIndex("loaded_html"));

				structure.prcessedCount = c.getInt(c
						.getColumnIndex("processed_count"));
				structure.solvedCount = c.getInt(c
						.getColumnIndex("solved_count"));

				structure.isSampled = c.getInt(c
						.getColumnIndex("is_sampled")) == 1 ? true : false;
				structure.price = c.getString(c
						.getColumnIndex("price"));

				arRes.add(structure);
			} while (c.moveToNext());
		}

		c.close();

		return arRes;
	}

	public Structure getStructureByid(int structure_id) {
		Structure structure = new Structure();

		// The INNER JOIN means a structure without a row in structure_belongs_to_content_target is
		// not found. In that case an empty Structure with default fields is returned, never null.
		// With several link rows, which parent_id comes back is not fixed by the query.
		Cursor c = db
				.rawQuery(
						"SELECT s.structure_id, s.name, s.description, s.is_start_package, s.language, s.package_size, s.is_available, s.multi_problem_blob, s.is_loaded, s.loaded_html, s.is_paid_content, sbct.parent_structure_id AS parent_id, s.is_purchased, s.is_buyable, s.exercise_count, s.product_id, s.solved_count, s.processed_count, s.subtitle, s.is_promotion, s.is_sampled, s.price FROM structure s INNER JOIN structure_belongs_to_content_target sbct ON sbct.structure_id = s.structure_id WHERE s.structure_id = ? LIMIT 1",
						new String[] { String.valueOf(structure_id) });
		// LIMIT 1 means the loop body runs at most once.
		boolean has_next = c.moveToFirst();
		if (has_next) {

			do {
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String s_null = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (s_null == null || c.getString(
						c.getColumnIndex("parent_id")).equals("null")) ? -1
						: c.getInt(c.getColumnIndex("parent_id"));
				structure.product_id = c.getString(c
						.getColumnIndex("product_id"));
				structure.name = c.getString(c.getColumnIndex("name"));
				structure.subTitle = c
						.getString(c.getColumnIndex("subtitle"));
				structure.description = c.getString(c
						.getColumnIndex("description"));
				structure.language = c.getString(c
						.getColumnIndex("language"));
				structure.exerciseCount = c.getInt(c
						.getColumnIndex("exercise_count"));
				structure.packageSize = c.getInt(c
						.getColumnIndex("package_size"));

				structure.is_available = c.getInt(c
						.getColumnIndex("is_available")) == 1 ? true : false;
				structure.is_buyable = c.getInt(c
						.getColumnIndex("is_buyable")) == 1 ? true : false;
				structure.is_paidContent = c.getInt(c
						.getColumnIndex("is_paid_content")) == 1 ? true
						: false;
				structure.is_startPackage = c.getInt(c
						.getColumnIndex("is_start_package")) == 1 ? true
						: false;
				structure.is_promotion = c.getInt(c
						.getColumnIndex("is_promotion")) == 1 ? true : false;
				structure.is_purchased = c.getInt(c
						.getColumnIndex("is_purchased")) == 1 ? true : false;

				structure.problem_blolb = c.getString(c
						.getColumnIndex("multi_problem_blob"));

				structure.is_loaded = c.getInt(c
						.getColumnIndex("is_loaded")) == 1 ? true : false;
				structure.loadedHtml = c.getString(c
						.getColumnIndex("loaded_html"));
				structure.prcessedCount = c.getInt(c
						.getColumnIndex("processed_count"));
				structure.solvedCount = c.getInt(c
						.getColumnIndex("solved_count"));
				structure.isSampled = c.getInt(c
						.getColumnIndex("is_sampled")) == 1 ? true : false;
				structure.price = c.getString(c
						.getColumnIndex("price"));
			} while (c.moveToNext());

		}

		c.close();

		return structure;

	}

}
