package com.zenrefen.de.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zenrefen.de.model.BulkPurchase;
import com.zenrefen.de.model.ContentTargets;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.model.StructureBelongsToContentTarget;
import com.zenrefen.de.model.Theory;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

/**
 * Every method runs on the db field, so it must hold an open database before any call. Queries and
 * updates run directly, with no transaction around them.
 */
public class DBZenreFen extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    /**
     * LIMIT 1 means the loop body runs at most once. If no row matches, a blank Structure is
     * returned instead of null, so callers cannot tell "not found" from the object alone.
     */
    public Structure getStructureByProductId(String productId) {
        Structure structure = new Structure();
        String querry = "SELECT * FROM structure WHERE product_id= ? LIMIT 1";
        Cursor cursor = db.rawQuery(querry, new String[]{productId});
        if (cursor.moveToFirst()) {
            do {
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                // parent_id may be SQL NULL or the text "null". Both are mapped to -1, meaning no
                // parent.
                structure.parent_id = (cursor.getString(cursor.getColumnIndex("parent_id")) == null || cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")) ? -1 : cursor.getInt(cursor.getColumnIndex("parent_id"));
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
                // Structure flags count as true only for exactly 1, while the theory readers
                // accept any non-zero value.
                structure.is_available = cursor.getInt(cursor.getColumnIndex("is_available")) == 1;
                structure.is_buyable = cursor.getInt(cursor.getColumnIndex("is_buyable")) == 1;
                structure.is_paidContent = cursor.getInt(cursor.getColumnIndex("is_paid_content")) == 1;
                structure.is_startPackage = cursor.getInt(cursor.getColumnIndex("is_start_package")) == 1;
                structure.is_promotion = cursor.getInt(cursor.getColumnIndex("is_promotion")) == 1;
                structure.is_purchased = cursor.getInt(cursor.getColumnIndex("is_purchased")) == 1;
                structure.problem_blolb = cursor.getString(cursor.getColumnIndex("multi_problem_blob"));
                structure.is_loaded = cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1;
                structure.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                structure.prcessedCount = cursor.getInt(cursor.getColumnIndex("processed_count"));
                structure.solvedCount = cursor.getInt(cursor.getColumnIndex("solved_count"));
                structure.isSampled = cursor.getInt(cursor.getColumnIndex("is_sampled")) == 1;
                structure.price = cursor.getString(cursor.getColumnIndex("price"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return structure;
    }

    public ArrayList<String> getAllPurchasablePackageNames() {
        ArrayList<String> names = new ArrayList<>();
        // Only product_id (column 1) is returned, despite the method name. Rows whose is_purchased
        // is NULL are left out too, because NULL <> 1 is not true in SQL.
        String selectQuerry = "SELECT structure_id,product_id FROM structure WHERE is_buyable = 1 AND is_purchased <>1";
        Cursor cursor = db.rawQuery(selectQuerry, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(1);
                names.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return names;
    }

    public void setStructurePrice(String productId, String price) {
        db.execSQL("UPDATE structure SET price = ? WHERE product_id =?", new String[]{price, productId});
    }

    public void setStructureLoaded(int strId, String loadedHTML) {
        // The flag and the HTML are written in one statement, so is_loaded=1 never stands without
        // its HTML.
        db.execSQL("UPDATE structure SET is_loaded=? ,loaded_html=?WHERE structure_id=?", new String[]{"1", loadedHTML, String.valueOf(strId)});
    }

    public void setStructureUpdated(int strId) {
        // Marks the structure as needing a reload: the flag is cleared and the cached HTML is
        // emptied together.
        db.execSQL("UPDATE structure SET is_loaded=? ,loaded_html=?WHERE structure_id=?", new String[]{"0", "", String.valueOf(strId)});
    }

    public void updateProcessCount(int strId) {
        boolean run = true;
        int parent;
        Log.i("DBZenreFen", "process update : " + strId);
        db.execSQL("UPDATE structure SET processed_count = ( SELECT COUNT(*) FROM exercises e INNER JOIN exercise_belongs_to_structure ebs ON e.exercise_id = ebs.exercise_id WHERE e.is_processed = 1 AND ebs.structure_id = " + strId + ") WHERE structure_id =  " + strId);
        // walk up the parent chain and re-sum the counts of each ancestor
        while (run) {
            String query = "SELECT parent_structure_id FROM structure_belongs_to_content_target WHERE structure_id = ? LIMIT 1";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(strId)});
            if (cursor.moveToFirst() && !cursor.getString(0).equals("null"))
                parent = cursor.getInt(0);
            else {
                parent = -1;
                run = false;
            }
            cursor.close();
            Log.i("DBZenreFen", "process update : --- " + parent);
            if (parent != -1) {
                // Each ancestor's count is replaced by the sum of its direct children, not by
                // recounting exercises. With children at 3 and 5, for example, the parent becomes
                // 8, and that result then feeds into the next level up.
                db.execSQL("UPDATE structure SET processed_count = ( SELECT SUM(processed_count) FROM structure WHERE parent_id =? ) WHERE structure_id=?", new String[]{String.valueOf(parent), String.valueOf(parent)});
                strId = parent;
            }

        }
    }

    public void updateSolvedCount(int strId) {
        boolean run = true;
        int parent;
        Log.i("DBZenreFen", "process update : " + strId);
        db.execSQL("UPDATE structure SET solved_count = ( SELECT COUNT(*) FROM exercises e INNER JOIN exercise_belongs_to_structure ebs ON e.exercise_id = ebs.exercise_id WHERE e.is_solved = 1 AND ebs.structure_id = " + strId + ") WHERE structure_id =  " + strId);
        // walk up the parent chain and re-sum the counts of each ancestor
        while (run) {
            String query = "SELECT parent_structure_id FROM structure_belongs_to_content_target WHERE structure_id = ? LIMIT 1";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(strId)});
            if (cursor.moveToFirst() && !cursor.getString(0).equals("null"))
                parent = cursor.getInt(0);
            else {
                parent = -1;
                run = false;
            }
            cursor.close();
            Log.i("DBZenreFen", "process update : --- " + parent);
            if (parent != -1) {
                db.execSQL("UPDATE structure SET solved_count = ( SELECT SUM(solved_count) FROM structure WHERE parent_id =? ) WHERE structure_id=?", new String[]{String.valueOf(parent), String.valueOf(parent)});
                strId = parent;
            }
        }
    }

    /**
     * Climbs parent_id until it reaches a level with a non-empty product_id and returns that
     * level's id. An empty product_id marks a level that cannot be bought on its own. Any
     * exception during the climb makes this return 0.
     */
    public int getBuyableParentStructure(int strId) {
        try {
            Structure temp = getStructureByid(strId);
            while (temp.product_id.equals("")) {
                temp = getStructureByid(temp.parent_id);
            }
            return temp.id;
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }
    }


    /**
     * REPLACE rewrites the whole row, so is_opened, which is not listed, goes back to its default.
     * A topic_id of -1 is stored as the text "null", and the readers map it back to -1. is_loaded
     * and loaded_html are reset so the cached HTML is built again.
     */
    public void insertTheory(Theory theory) {
        db.execSQL(
                "INSERT OR REPLACE INTO theory (theory_id,topic_id,name,content,is_available,is_paid_content,date_updated,is_loaded,loaded_html) VALUES(?,?,?,?,?,?,?,?,?)",
                new String[]{String.valueOf(theory.id),
                        theory.topic_id == -1 ? "null" : String.valueOf(theory.topic_id),
                        theory.name,
                        theory.content,
                        (theory.is_available ? "1" : "0"),
                        (theory.is_paidContent ? "1" : "0"),
                        theory.lastUpdate,
                        "0",
                        ""});
    }

    /**
     * REPLACE deletes any existing row first, so this leaves only id and name set. Content and all
     * other columns fall back to their defaults. The theory then counts for theoryExistsByCount
     * but not for theoryExistsByData.
     */
    public void insertTheoryNames(int id, String name) {
        db.execSQL(
                "INSERT OR REPLACE INTO theory (theory_id, name) VALUES(?, ?)",
                new String[]{String.valueOf(id),
                        name});
    }


    /**
     * Unlike insertTheory this keeps is_opened, but it still clears the cached HTML so the changed
     * content gets rendered again.
     */
    public void updateTheory(Theory theory) {
        db.execSQL(
                "UPDATE theory SET topic_id=?,name=?,content=?,is_available=?,is_paid_content=?,date_updated=? ,is_loaded=?,loaded_html=? WHERE theory_id=?",
                new String[]{theory.topic_id == -1 ? "null" : String.valueOf(theory.topic_id),
                        theory.name,
                        theory.content,
                        (theory.is_available ? "1" : "0"),
                        (theory.is_paidContent ? "1" : "0"),
                        theory.lastUpdate,
                        "0",
                        "",
                        String.valueOf(theory.id)});
    }

    /**
     * True for any row with this id, including name-only rows from insertTheoryNames.
     */
    public boolean theoryExistsByCount(int id) {
        boolean exists = true;
        Cursor cursor = db.rawQuery("SELECT theory_id FROM theory WHERE theory_id=? LIMIT 1", new String[]{String.valueOf(id)});
        if (cursor.getCount() <= 0) {
            exists = false;
        }
        cursor.close();
        return exists;
    }

    /**
     * True only when the row exists and has content. Rows written by insertTheoryNames alone have
     * no content, so this returns false for them.
     */
    public boolean theoryExistsByData(int id) {
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT * FROM theory WHERE theory_id=? LIMIT 1", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            if (cursor.getString(cursor.getColumnIndex("content")) != null)
                exists = true;
        }
        cursor.close();
        return exists;
    }

    /**
     * Returns a blank Theory, not null, when no row matches.
     */
    public Theory getTheoryByID(int id) {
        Theory theory = new Theory();
        Cursor cursor = db.rawQuery("SELECT * FROM theory WHERE theory_id=? LIMIT 1", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            theory.id = cursor.getInt(cursor.getColumnIndex("theory_id"));
            theory.topic_id = (cursor.getString(cursor.getColumnIndex("topic_id")) == null || cursor.getString(cursor.getColumnIndex("topic_id")).equalsIgnoreCase("null")) ? -1 : cursor.getInt(cursor.getColumnIndex("topic_id"));
            theory.name = cursor.getString(cursor.getColumnIndex("name"));
            theory.content = cursor.getString(cursor.getColumnIndex("content"));
            theory.is_available = (cursor.getInt(cursor.getColumnIndex("is_available")) != 0);
            theory.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content")) != 0);
            theory.isOpened = (cursor.getInt(cursor.getColumnIndex("is_opened")) != 0);
            theory.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
            theory.is_loaded = cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1;
            theory.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
        }
        cursor.close();
        return theory;
    }

    /**
     * Unlike getTheoryByID, this returns null when the id is missing, so search callers can skip
     * the entry.
     */
    public Theory getTheoryByIDForSearch(int id) {
        Theory theory = new Theory();
        Cursor cursor = db.rawQuery("SELECT * FROM theory WHERE theory_id=? LIMIT 1", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            theory.id = cursor.getInt(cursor.getColumnIndex("theory_id"));
            theory.topic_id = (cursor.getString(cursor.getColumnIndex("topic_id")) == null || cursor.getString(cursor.getColumnIndex("topic_id")).equalsIgnoreCase("null")) ? -1 : cursor.getInt(cursor.getColumnIndex("topic_id"));
            theory.name = cursor.getString(cursor.getColumnIndex("name"));
            theory.content = cursor.getString(cursor.getColumnIndex("content"));
            theory.is_available = (cursor.getInt(cursor.getColumnIndex("is_available")) != 0);
            theory.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content")) != 0);
            theory.isOpened = (cursor.getInt(cursor.getColumnIndex("is_opened")) != 0);
            theory.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
            theory.is_loaded = cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1;
            theory.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
        } else {
            theory = null;
        }
        cursor.close();
        return theory;
    }


    public ArrayList<Theory> getTheorySearchByName(String name) {
        // The name is wrapped in % for a substring match, so % or _ inside the name also act as
        // wildcards. SQLite LIKE ignores case for ASCII letters.
        String lastNameChar = "%" + name + "%";
        ArrayList<Theory> list = new ArrayList<Theory>();
        String query = "SELECT * FROM theory WHERE name LIKE ? ORDER BY name";
        Cursor cursor = db.rawQuery(query, new String[]{lastNameChar});
        if (cursor.moveToFirst()) {
            do {
                Theory theory = new Theory();
                theory.id = cursor.getInt(cursor.getColumnIndex("theory_id"));
                theory.topic_id = (cursor.getString(cursor.getColumnIndex("topic_id")) == null || cursor.getString(cursor.getColumnIndex("topic_id")).equalsIgnoreCase("null")) ? -1 : cursor.getInt(cursor.getColumnIndex("topic_id"));
                theory.name = cursor.getString(cursor.getColumnIndex("name"));
                theory.content = cursor.getString(cursor.getColumnIndex("content"));
                theory.is_available = (cursor.getInt(cursor.getColumnIndex("is_available")) != 0);
                theory.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content")) != 0);
                theory.isOpened = (cursor.getInt(cursor.getColumnIndex("is_opened")) != 0);
                theory.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
                theory.is_loaded = cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1;
                theory.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                list.add(theory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    public ArrayList<Theory> getTheoryByIds(String ids) {
        ArrayList<Theory> list = new ArrayList<Theory>();
        // ids is put straight into the IN list, so it must be a comma-separated list of ids such
        // as "3,7,12".
        String querrry = "SELECT DISTINCT * FROM theory WHERE theory_id IN (" + ids + ")";
        Cursor cursor = db.rawQuery(querrry, null);
        if (cursor.moveToFirst()) {
            do {
                Theory theory = new Theory();
                theory.id = cursor.getInt(cursor.getColumnIndex("theory_id"));
                theory.topic_id = (cursor.getString(cursor.getColumnIndex("topic_id")) == null || cursor.getString(cursor.getColumnIndex("topic_id")).equalsIgnoreCase("null")) ? -1 : cursor.getInt(cursor.getColumnIndex("topic_id"));
                theory.name = cursor.getString(cursor.getColumnIndex("name"));
                theory.content = cursor.getString(cursor.getColumnIndex("content"));
                theory.is_available = (cursor.getInt(cursor.getColumnIndex("is_available")) != 0);
                theory.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content")) != 0);
                theory.isOpened = (cursor.getInt(cursor.getColumnIndex("is_opened")) != 0);
                theory.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
                theory.is_loaded = cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1;
                theory.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                list.add(theory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    public void setTheoryOpened(int id) {
        db.execSQL("UPDATE theory SET is_opened = ? WHERE theory_id=?",
                new String[]{String.valueOf(1), String.valueOf(id)});
    }

    public void setTheoryLoaded(int id, String html) {
        db.execSQL(
                "UPDATE theory SET is_loaded=? ,loaded_html=?WHERE theory_id=?",
                new String[]{"1", html, String.valueOf(id)});
    }

    public void insertIntoMetaGroups (int groupId, int contentTargetId, String groupText, int groupPosition) {
        db.execSQL(
                "INSERT INTO meta_group (group_id, content_target_id, group_text, group_position) VALUES(?,?,?,?)",
                new String[]{String.valueOf(groupId),
                        String.valueOf(contentTargetId),
                        groupText,
                        String.valueOf(groupPosition)});
    }

    public void deleteMetaGroup() {
        db.execSQL(
                "DELETE FROM meta_group");
    }

    public void insertIntoMetaSource(int metaId, int contentTargetId, String text, int position, int groupId) {
        db.execSQL(
                "INSERT INTO meta_source (meta_id, content_target_id, text, position, group_id) VALUES(?,?,?,?,?)", new String[] {String.valueOf(metaId),
                        String.valueOf(contentTargetId),
                        text,
                        String.valueOf(position),
                        String.valueOf(groupId)});
    }

    public void deleteMetaSource() {
        db.execSQL(
                "DELETE FROM meta_source");
    }

    public ArrayList<ContentTargets> getAllContentTargets() {
        ArrayList<ContentTargets> contentTargets = new ArrayList<>();
        String query = "SELECT * FROM content_target WHERE content_target_id <> 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ContentTargets contentTarget = new ContentTargets();
                contentTarget.contentTargetId = (cursor.getInt(cursor.getColumnIndex("content_target_id")));
                contentTarget.name = (cursor.getString(cursor.getColumnIndex("name")));
                contentTarget.allowsValidation = (cursor.getInt(cursor.getColumnIndex("allows_validations")));
                contentTarget.iconURL = (cursor.getString(cursor.getColumnIndex("icon_url")));
                contentTarget.isActive = (cursor.getInt(cursor.getColumnIndex("is_activated")));
                Log.i("DBZenreFen", "rs.getInt(rs.getColumnIndex(is_activated)) : " + (cursor.getString(cursor.getColumnIndex("is_activated"))));
                contentTargets.add(contentTarget);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contentTargets;
    }

    /**
     * Returns a blank ContentTargets when the id does not exist, and the last matching row if
     * several match.
     */
    public ContentTargets getContentTargetById(int id) {
        ContentTargets contentTarget = new ContentTargets();
        String query = "SELECT * FROM content_target WHERE content_target_id == ?";
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                contentTarget.contentTargetId = (cursor.getInt(cursor.getColumnIndex("content_target_id")));
                contentTarget.name = (cursor.getString(cursor.getColumnIndex("name")));
                contentTarget.allowsValidation = (cursor.getInt(cursor.getColumnIndex("allows_validations")));
                contentTarget.iconURL = (cursor.getString(cursor.getColumnIndex("icon_url")));
                contentTarget.isActive = (cursor.getInt(cursor.getColumnIndex("is_activated")));
                Log.i("DBZenreFen", "rs.getInt(rs.getColumnIndex(is_activated)) : " + (cursor.getString(cursor.getColumnIndex("is_activated"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contentTarget;
    }

    public void insertIntoContentTarget(int id, String name, int allowsValidation, String iconUrl) {
        // The COALESCE subquery reads the old is_activated value before REPLACE deletes the row.
        // This keeps the activation flag across re-inserts, and a target not seen before starts at
        // 0.
        db.execSQL("INSERT OR REPLACE INTO content_target (content_target_id, name, allows_validations, icon_url, is_activated) VALUES (?, ?, ?, ?, COALESCE((SELECT is_activated FROM content_target WHERE content_target_id = ?), 0))",
                new String[]{String.valueOf(id), name, String.valueOf(allowsValidation), iconUrl, String.valueOf(id)});
    }

    public void deleteContentTarget() {
        db.execSQL("DELETE FROM content_target");
    }

    public void setContentTargetActive(int id) {
        db.execSQL("UPDATE content_target SET is_activated = 1 WHERE content_target_id =?",
                new String[]{String.valueOf(id)});
    }

    public void deleteTheoryBelongsStructure() {
        db.execSQL("DELETE FROM theory_belongs_to_structure");
    }

    public void insertTheoryBelongsToStructure(int theoryId, int strId, int displayOrder) {
        db.execSQL("INSERT INTO theory_belongs_to_structure (theory_id, structure_id, display_order) VALUES(?,?,?)",
                new String[]{String.valueOf(theoryId),
                        String.valueOf(strId),
                        String.valueOf(displayOrder)});

    }

    /**
     * Only structure_id is copied into the result, even though more columns are selected. Only
     * buyable structures with a product_id are included.
     */
    public ArrayList<StructureBelongsToContentTarget> getStructuresBelongsToContentTarget(int id) {
        String query = "SELECT s.structure_id, s.name, s.description, s.is_start_package, s.is_paid_content, s.parent_id, s.is_purchased, s.is_buyable, " +
                "s.exercise_count, s.product_id, s.solved_count, s.processed_count, s.subtitle FROM structure s INNER JOIN structure_belongs_to_content_target sbct " +
                "ON sbct.structure_id = s.structure_id WHERE sbct.content_target_id = ? AND s.is_buyable = 1 AND s.product_id IS NOT NULL";
        ArrayList<StructureBelongsToContentTarget> structuresBelongsToContentTarget = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                StructureBelongsToContentTarget structureBelongsToContentTarget = new StructureBelongsToContentTarget();
                structureBelongsToContentTarget.structureId = (cursor.getInt(cursor.getColumnIndex("structure_id")));
                structuresBelongsToContentTarget.add(structureBelongsToContentTarget);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return structuresBelongsToContentTarget;
    }

    /**
     * A null parentStructureId goes through String.valueOf and is stored as the text "null", not
     * SQL NULL. The ancestor walks in updateProcessCount and updateSolvedCount treat that text as
     * the top of the chain.
     */
    public void insertIntoStructuresBelongsToContentTarget(int structureId, int contentTargetId, Integer parentStructureId, int displayOrder) {
        db.execSQL("INSERT INTO structure_belongs_to_content_target (structure_id, content_target_id, parent_structure_id, display_order) VALUES(?,?,?,?)",
                new String[] {
                    String.valueOf(structureId),
                    String.valueOf(contentTargetId),
                    String.valueOf(parentStructureId),
                    String.valueOf(displayOrder)
                });
    }

    public void insertIntoBulkPurchases(BulkPurchase bulkPurchase) {
        // String.valueOf turns null fields into the text "null" rather than SQL NULL.
        db.execSQL("INSERT OR REPLACE INTO bulk_purchase (id, name, description, product_id, display_below_structure_id, last_updated) VALUES(?,?,?,?,?,?)",
                new String[]{String.valueOf(bulkPurchase.id),
                        String.valueOf(bulkPurchase.name),
                        String.valueOf(bulkPurchase.description),
                        String.valueOf(bulkPurchase.prodcutId),
                        String.valueOf(bulkPurchase.displayBelowStructureId),
                        String.valueOf(bulkPurchase.lastUpdated)
                });
    }

    public void insertIntoBulkPurchasePackages(int bulkPurchaseId, int packageId) {
        db.execSQL("INSERT INTO bulk_purchase_packages (bulk_purchase_id, structure_id) VALUES(?,?)",
                new String[]{String.valueOf(bulkPurchaseId),
                        String.valueOf(packageId)
                });
    }

    public void deleteFromBulkPurchasePackages(int bulkPurchaseId) {
        db.execSQL("DELETE FROM bulk_purchase_packages WHERE bulk_purchase_id = ?",
                new String[]{String.valueOf(bulkPurchaseId),
                });
    }

}
