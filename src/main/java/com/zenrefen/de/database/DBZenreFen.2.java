package com.zenrefen.de.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zenrefen.de.model.Structure;

import java.util.ArrayList;

/**
 * Reads and updates rows of the structure table. Methods without a database parameter use the db
 * field, which has to hold an open database before any of them is called.
 */
public class DBZenreFen extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    /**
     * Sets is_sampled on the structure and, depth first, on every descendant reached through
     * parent_id, using the db field. The parent_id links must form a tree: nothing records visited
     * ids, so a cycle would recurse without end, and a very deep tree adds one stack frame per
     * level. Each UPDATE runs on its own, so a failure partway leaves the ids already visited
     * marked.
     */
    public void setStructureSampled(int structureId){
        String updateQuery = "UPDATE structure SET is_sampled = 1 WHERE structure_id = ?";
        db.execSQL(updateQuery,new String[]{String.valueOf(structureId)});

        String query = "SELECT structure_id FROM structure WHERE parent_id = ?";

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(structureId)});
        ArrayList<Integer> subStructureIds = new ArrayList<>();

        if (cursor.getCount()>0){
            if (cursor.moveToFirst()){
                do {
                    int subStructureId = cursor.getInt(cursor.getColumnIndex("structure_id"));
                    subStructureIds.add(subStructureId);
                }while (cursor.moveToNext());
            }

        }
        // The child ids are copied out and the cursor closed before recursing, so each level holds
        // no open cursor while its subtree is walked.
        cursor.close();

        // mark all sub structures recursively
        if (subStructureIds.size()>0){
            for (int i = 0; i<subStructureIds.size();i++){
                setStructureSampled(subStructureIds.get(i));
            }
        }



    }

    /**
     * Same walk as the overload above, but every statement and every recursive call uses the
     * passed database rather than the field, so the whole subtree is marked through that one
     * handle.
     */
    public void setStructureSampled(int structureId,SQLiteDatabase db){
        String updateQuery = "UPDATE structure SET is_sampled = 1 WHERE structure_id = ?";
        db.execSQL(updateQuery,new String[]{String.valueOf(structureId)});

        String query = "SELECT structure_id FROM structure WHERE parent_id = ?";

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(structureId)});
        ArrayList<Integer> subStructureIds = new ArrayList<>();

        if (cursor.getCount()>0){
            if (cursor.moveToFirst()){
                do {
                    int subStructureId = cursor.getInt(cursor.getColumnIndex("structure_id"));
                    subStructureIds.add(subStructureId);
                }while (cursor.moveToNext());
            }

        }
        cursor.close();

        // mark all sub structures recursively
        if (subStructureIds.size()>0){
            for (int i = 0; i<subStructureIds.size();i++){
                setStructureSampled(subStructureIds.get(i),db);
            }
        }



    }

    public boolean containsFreeOrPurchasedStructure(int structureId){

        boolean hasSub = false;

        // True when at least one direct child is free (is_buyable = 0) or is both buyable and
        // purchased. Only one level is checked, and a child with is_purchased = 1 but is_buyable =
        // 0 still counts through the free branch.
        String query = "SELECT * FROM structure WHERE parent_id = ? AND ((is_purchased =1 AND  is_buyable =1) OR is_buyable=0)";

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(structureId)});

        hasSub = cursor.getCount()>0;

        cursor.close();

        return hasSub;
    }

    /**
     * The content is bound as text into multi_problem_blob; an id that matches no row changes
     * nothing and raises no error.
     */
    public void updateStructureContent(int id,String content){
        String query = "UPDATE structure SET multi_problem_blob=? WHERE structure_id=?";
        db.execSQL(query,new String[]{content,String.valueOf(id)});
    }

    public ArrayList<Structure> getAllStructures(){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        // Purchased rows come first, then rows sort by name under SQLite's default comparison,
        // which is case-sensitive, unlike the UPPER ordering in getParentStructures.
        String query = "SELECT * FROM structure ORDER BY is_purchased DESC,name";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do {
                Structure structure = new Structure();
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                // parent_id counts as absent when it is SQL NULL or holds the text "null"; both
                // become -1, while a stored "7" becomes 7. This check and the whole
                // column-to-field mapping below are repeated in every reader in this class, so a
                // column change has to be made in each copy.
                if (cursor.getString(cursor.getColumnIndex("parent_id"))!=null&&!cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")){
                    structure.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                }
                else {
                    structure.parent_id = -1;
                }
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
                // A flag is true only when the stored value is exactly 1; any other value, such as
                // 2, reads as false.
                structure.is_available = (cursor.getInt(cursor.getColumnIndex("is_available"))==1);
                structure.is_buyable = (cursor.getInt(cursor.getColumnIndex("is_buyable"))==1);
                structure.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content"))==1);
                structure.is_startPackage = (cursor.getInt(cursor.getColumnIndex("is_start_package"))==1);
                structure.is_promotion = (cursor.getInt(cursor.getColumnIndex("is_promotion"))==1);
                structure.is_purchased = (cursor.getInt(cursor.getColumnIndex("is_purchased"))==1);
                structure.problem_blolb = cursor.getString(cursor.getColumnIndex("multi_problem_blob"));
                structure.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded"))==1);
                structure.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                structure.prcessedCount = cursor.getInt(cursor.getColumnIndex("processed_count"));
                structure.solvedCount = cursor.getInt(cursor.getColumnIndex("solved_count"));
                structure.isSampled = (cursor.getInt(cursor.getColumnIndex("is_sampled"))==1);
                structure.price = cursor.getString(cursor.getColumnIndex("price"));
                structures.add(structure);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return structures;
    }

    public ArrayList<Structure> getAllBuyableStructures(){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        // Start packages and rows already purchased are excluded, leaving only buyable rows still
        // open for purchase.
        String query = "SELECT * FROM structure WHERE is_buyable =  1 AND is_start_package = 0 AND is_purchased = 0";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do {
                Structure structure = new Structure();
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                if (cursor.getString(cursor.getColumnIndex("parent_id"))!=null&&!cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")){
                    structure.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                }
                else {
                    structure.parent_id = -1;
                }
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
                structure.is_available = (cursor.getInt(cursor.getColumnIndex("is_available"))==1);
                structure.is_buyable = (cursor.getInt(cursor.getColumnIndex("is_buyable"))==1);
                structure.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content"))==1);
                structure.is_startPackage = (cursor.getInt(cursor.getColumnIndex("is_start_package"))==1);
                structure.is_promotion = (cursor.getInt(cursor.getColumnIndex("is_promotion"))==1);
                structure.is_purchased = (cursor.getInt(cursor.getColumnIndex("is_purchased"))==1);
                structure.problem_blolb = cursor.getString(cursor.getColumnIndex("multi_problem_blob"));
                structure.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded"))==1);
                structure.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                structure.prcessedCount = cursor.getInt(cursor.getColumnIndex("processed_count"));
                structure.solvedCount = cursor.getInt(cursor.getColumnIndex("solved_count"));
                structure.isSampled = (cursor.getInt(cursor.getColumnIndex("is_sampled"))==1);
                structure.price = cursor.getString(cursor.getColumnIndex("price"));
                structures.add(structure);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return structures;
    }

    public ArrayList<Structure> getStructuresByIds(String ids){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        ArrayList<String> idArgs = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        if (ids != null){
            // Ids are split on commas, trimmed, and blank entries are skipped, each kept id
            // getting its own bound placeholder; for example " 3, ,5," gives "?,?" with the
            // arguments "3" and "5".
            for (String id : ids.split(",")){
                String trimmed = id.trim();
                if (trimmed.isEmpty()){
                    continue;
                }
                if (placeholders.length()>0){
                    placeholders.append(",");
                }
                placeholders.append("?");
                idArgs.add(trimmed);
            }
        }
        // With null, empty or all-blank ids the list is empty and the query reads "IN ()", which
        // SQLite accepts and which matches no rows, so an empty list comes back. Rows come back in
        // no set order, not in the order the ids were given, and an id named twice still yields
        // its row once.
        String query = "SELECT * FROM structure WHERE structure_id IN ("+placeholders+")";
        Cursor cursor = db.rawQuery(query,idArgs.toArray(new String[idArgs.size()]));
        if (cursor.moveToFirst()){
            do {
                Structure structure = new Structure();
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                if (cursor.getString(cursor.getColumnIndex("parent_id"))!=null&&!cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")){
                    structure.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                }
                else {
                    structure.parent_id = -1;
                }
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
                structure.is_available = (cursor.getInt(cursor.getColumnIndex("is_available"))==1);
                structure.is_buyable = (cursor.getInt(cursor.getColumnIndex("is_buyable"))==1);
                structure.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content"))==1);
                structure.is_startPackage = (cursor.getInt(cursor.getColumnIndex("is_start_package"))==1);
                structure.is_promotion = (cursor.getInt(cursor.getColumnIndex("is_promotion"))==1);
                structure.is_purchased = (cursor.getInt(cursor.getColumnIndex("is_purchased"))==1);
                structure.problem_blolb = cursor.getString(cursor.getColumnIndex("multi_problem_blob"));
                structure.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded"))==1);
                structure.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                structure.prcessedCount = cursor.getInt(cursor.getColumnIndex("processed_count"));
                structure.solvedCount = cursor.getInt(cursor.getColumnIndex("solved_count"));
                structure.isSampled = (cursor.getInt(cursor.getColumnIndex("is_sampled"))==1);
                structure.price = cursor.getString(cursor.getColumnIndex("price"));
                structures.add(structure);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return structures;
    }

    public ArrayList<Structure> getAllPurchasedSubStructures(SQLiteDatabase db){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        // Returns every row with is_purchased = 1 whatever its is_buyable value, and runs on the
        // passed database rather than the field.
        String query = "SELECT * FROM structure WHERE is_purchased=1";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do {
                Structure structure = new Structure();
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                if (cursor.getString(cursor.getColumnIndex("parent_id"))!=null&&!cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")){
                    structure.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                }
                else {
                    structure.parent_id = -1;
                }
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
                structure.is_available = (cursor.getInt(cursor.getColumnIndex("is_available"))==1);
                structure.is_buyable = (cursor.getInt(cursor.getColumnIndex("is_buyable"))==1);
                structure.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content"))==1);
                structure.is_startPackage = (cursor.getInt(cursor.getColumnIndex("is_start_package"))==1);
                structure.is_promotion = (cursor.getInt(cursor.getColumnIndex("is_promotion"))==1);
                structure.is_purchased = (cursor.getInt(cursor.getColumnIndex("is_purchased"))==1);
                structure.problem_blolb = cursor.getString(cursor.getColumnIndex("multi_problem_blob"));
                structure.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded"))==1);
                structure.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                structure.prcessedCount = cursor.getInt(cursor.getColumnIndex("processed_count"));
                structure.solvedCount = cursor.getInt(cursor.getColumnIndex("solved_count"));
                structure.isSampled = (cursor.getInt(cursor.getColumnIndex("is_sampled"))==1);
                structure.price = cursor.getString(cursor.getColumnIndex("price"));
                structures.add(structure);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return structures;
    }
    /**
     * Differs from getAllPurchasedSubStructures only in also requiring is_buyable = 1; it also
     * runs on the passed database.
     */
    public ArrayList<Structure> getAllPurchasedStructures(SQLiteDatabase db){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        String query = "SELECT * FROM structure WHERE is_purchased=1 AND is_buyable = 1";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do {
                Structure structure = new Structure();
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                if (cursor.getString(cursor.getColumnIndex("parent_id"))!=null&&!cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")){
                    structure.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                }
                else {
                    structure.parent_id = -1;
                }
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
                structure.is_available = (cursor.getInt(cursor.getColumnIndex("is_available"))==1);
                structure.is_buyable = (cursor.getInt(cursor.getColumnIndex("is_buyable"))==1);
                structure.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content"))==1);
                structure.is_startPackage = (cursor.getInt(cursor.getColumnIndex("is_start_package"))==1);
                structure.is_promotion = (cursor.getInt(cursor.getColumnIndex("is_promotion"))==1);
                structure.is_purchased = (cursor.getInt(cursor.getColumnIndex("is_purchased"))==1);
                structure.problem_blolb = cursor.getString(cursor.getColumnIndex("multi_problem_blob"));
                structure.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded"))==1);
                structure.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                structure.prcessedCount = cursor.getInt(cursor.getColumnIndex("processed_count"));
                structure.solvedCount = cursor.getInt(cursor.getColumnIndex("solved_count"));
                structure.isSampled = (cursor.getInt(cursor.getColumnIndex("is_sampled"))==1);
                structure.price = cursor.getString(cursor.getColumnIndex("price"));
                structures.add(structure);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return structures;
    }

    public ArrayList<Structure> getAllSampleStructures(SQLiteDatabase db){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        // Rows marked by setStructureSampled are returned only if they are also buyable, so marked
        // descendants with is_buyable = 0 are left out.
        String query = "SELECT * FROM structure WHERE is_sampled=1 AND is_buyable = 1";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do {
                Structure structure = new Structure();
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                if (cursor.getString(cursor.getColumnIndex("parent_id"))!=null&&!cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")){
                    structure.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                }
                else {
                    structure.parent_id = -1;
                }
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
                structure.is_available = (cursor.getInt(cursor.getColumnIndex("is_available"))==1);
                structure.is_buyable = (cursor.getInt(cursor.getColumnIndex("is_buyable"))==1);
                structure.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content"))==1);
                structure.is_startPackage = (cursor.getInt(cursor.getColumnIndex("is_start_package"))==1);
                structure.is_promotion = (cursor.getInt(cursor.getColumnIndex("is_promotion"))==1);
                structure.is_purchased = (cursor.getInt(cursor.getColumnIndex("is_purchased"))==1);
                structure.problem_blolb = cursor.getString(cursor.getColumnIndex("multi_problem_blob"));
                structure.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded"))==1);
                structure.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                structure.prcessedCount = cursor.getInt(cursor.getColumnIndex("processed_count"));
                structure.solvedCount = cursor.getInt(cursor.getColumnIndex("solved_count"));
                structure.isSampled = (cursor.getInt(cursor.getColumnIndex("is_sampled"))==1);
                structure.price = cursor.getString(cursor.getColumnIndex("price"));
                structures.add(structure);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return structures;
    }

    public ArrayList<Structure> getParentStructures(int studyTarget){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        // Only start packages linked to the given content target are returned, one row per link
        // row, so a structure linked twice to the same target would appear twice. Sorting on
        // is_paid_content ascending puts rows with 0 before rows with 1, then names compare
        // case-insensitively through UPPER.
        String query = "SELECT * FROM structure s INNER JOIN structure_belongs_to_content_target sbct ON s.structure_id = sbct.structure_id " +
                "WHERE sbct.content_target_id = ? AND s.is_start_package = 1 ORDER BY s.is_paid_content, UPPER(s.name) ASC";

        // The target id is bound as a string argument, as every id in this class is.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(studyTarget)});


        if (cursor.moveToFirst()){
            do {
                Structure structure = new Structure();
                // After the join, both tables supply a structure_id column, so which one
                // getColumnIndex picks does not matter: the join condition makes them equal.
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                if (cursor.getString(cursor.getColumnIndex("parent_id"))!=null&&!cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")){
                    structure.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                }
                else {
                    structure.parent_id = -1;
                }
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
                structure.is_available = (cursor.getInt(cursor.getColumnIndex("is_available"))==1);
                structure.is_buyable = (cursor.getInt(cursor.getColumnIndex("is_buyable"))==1);
                structure.is_paidContent = (cursor.getInt(cursor.getColumnIndex("is_paid_content"))==1);
                structure.is_startPackage = (cursor.getInt(cursor.getColumnIndex("is_start_package"))==1);
                structure.is_promotion = (cursor.getInt(cursor.getColumnIndex("is_promotion"))==1);
                structure.is_purchased = (cursor.getInt(cursor.getColumnIndex("is_purchased"))==1);
                structure.problem_blolb = cursor.getString(cursor.getColumnIndex("multi_problem_blob"));
                structure.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded"))==1);
                structure.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                structure.prcessedCount = cursor.getInt(cursor.getColumnIndex("processed_count"));
                structure.solvedCount = cursor.getInt(cursor.getColumnIndex("solved_count"));
                structure.isSampled = (cursor.getInt(cursor.getColumnIndex("is_sampled"))==1);
                structure.price = cursor.getString(cursor.getColumnIndex("price"));
                structures.add(structure);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return structures;
    }
    }
