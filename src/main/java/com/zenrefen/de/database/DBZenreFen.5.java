package com.zenrefen.de.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zenrefen.de.model.BulkPurchase;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

public class DBZenreFen extends SQLiteOpenHelper {


    /**
     * Every method dereferences this handle, so it must be open before any of them is called.
     */
    private SQLiteDatabase db;

    /**
     * Bulk Purchases
     **/
    // get BulkPurchases belongs to structure_id
    public ArrayList<BulkPurchase> getBulkPurchases(int structure_id) {
        ArrayList<BulkPurchase> bulkPuchases = new ArrayList<BulkPurchase>();
        Cursor cursor = db.rawQuery("SELECT * FROM bulk_purchase WHERE display_below_structure_id = ? ",
                new String[]{String.valueOf(structure_id)});
        Log.i("DBZenreFen", "rs.getCount() : " + cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                BulkPurchase bulkPurchase = new BulkPurchase();
                bulkPurchase.id = cursor.getInt(cursor.getColumnIndex("id"));
                bulkPurchase.name = cursor.getString(cursor.getColumnIndex("name"));
                bulkPurchase.description = cursor.getString(cursor.getColumnIndex("description"));
                bulkPurchase.prodcutId = cursor.getString(cursor.getColumnIndex("product_id"));
                bulkPurchase.displayBelowStructureId = cursor.getInt(cursor.getColumnIndex("display_below_structure_id"));
                bulkPurchase.lastUpdated = cursor.getString(cursor.getColumnIndex("last_updated"));

                bulkPuchases.add(bulkPurchase);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the loop, which runs one extra query per bulk purchase to
        // fill structureIdsList.
        cursor.close();

        // get the structure_ids the bulkpurchases belongs to
        for (int i = 0; i < bulkPuchases.size(); i++) {
            bulkPuchases.get(i).structureIdsList = getBulkPurchasePackages(bulkPuchases.get(i).id);
        }

        return bulkPuchases;

    }// end getBulkPurchases()

    //get the bulk puchase information
    public BulkPurchase getBulkPurchaseById(int id) {
        Cursor cursor = db.rawQuery("SELECT * FROM bulk_purchase WHERE id = ? ", new String[]{String.valueOf(id)});
        Log.i("DBZenreFen", "rs.getCount() : " + cursor.getCount());

        BulkPurchase bulkPurchase = new BulkPurchase();

        // With no matching row, the returned object keeps the defaults of a new BulkPurchase, and
        // the package lookup below uses that default id.
        if (cursor.moveToFirst()) {
            bulkPurchase.id = cursor.getInt(cursor.getColumnIndex("id"));
            bulkPurchase.name = cursor.getString(cursor.getColumnIndex("name"));
            bulkPurchase.description = cursor.getString(cursor.getColumnIndex("description"));
            bulkPurchase.prodcutId = cursor.getString(cursor.getColumnIndex("product_id"));
            bulkPurchase.displayBelowStructureId = cursor.getInt(cursor.getColumnIndex("display_below_structure_id"));
            bulkPurchase.lastUpdated = cursor.getString(cursor.getColumnIndex("last_updated"));
        }

        cursor.close();

        //get the structure_ids the bulkpurchases belongs to
        bulkPurchase.structureIdsList = getBulkPurchasePackages(bulkPurchase.id);

        return bulkPurchase;
    }

    // (for Bulk Purchase) get structure_ids the bulkpurchases belongs to
    public ArrayList<Integer> getBulkPurchasePackages(int bulkpurchaseId) {
        ArrayList<Integer> bulkPurchasePackages = new ArrayList<Integer>();
        Cursor cursor = db.rawQuery("SELECT * FROM bulk_purchase_packages WHERE bulk_purchase_id = ? ",
                new String[]{String.valueOf(bulkpurchaseId)});
        Log.i("DBZenreFen", "rs.getCount() : " + cursor.getCount());

        if (cursor.moveToFirst()) {

            do {
                bulkPurchasePackages.add(cursor.getInt(cursor.getColumnIndex("structure_id")));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return bulkPurchasePackages;

    }// end getBulkPurchasePackages()


    //**************START INSERT AND DELETE SECTION ****************

    public void deleteStructuresBelongsToContentTarget() {
        // Removes every row of the table, with no condition.
        db.execSQL("DELETE FROM structure_belongs_to_content_target");

    }

    // Exercise belongs to structure id
    public void insertExerciseBelongsToStructure(int exerciseId, int structureId, int displayOrder) {
        db.execSQL("INSERT INTO exercise_belongs_to_structure (exercise_id, structure_id, display_order) " +
                        "VALUES(?,?,?)",
                new String[]{String.valueOf(exerciseId), String.valueOf(structureId), String.valueOf(displayOrder)}
        );
    }// end insertExerciseBelongsToStructure

    // check if a certain exercise_id with its structure_id already added
    public boolean isExerciseBelongsToStructureAvailable(int exerciseId, int structureId, int displayOrder) {
        // All three columns must match, so the same exercise and structure with a different
        // display_order counts as not yet added.
        Cursor cursor = db.rawQuery("SELECT * FROM exercise_belongs_to_structure WHERE " +
                        "exercise_id = ? AND structure_id = ? AND display_order = ?",
                new String[]{String.valueOf(exerciseId), String.valueOf(structureId), String.valueOf(displayOrder)}
        );

        boolean isExerciseBelongsToStructureAvailable = cursor.getCount() > 0;
        cursor.close();

        return isExerciseBelongsToStructureAvailable;
    }// end isExerciseBelongsToStructureAvailable

    /**
     * Keeps links only to structures that are sampled, not purchased and whose is_buyable is not
     * 1. Links to every other structure are deleted.
     */
    public void deleteExerciseBelongsStructure() {

        String sql = "SELECT structure_id FROM structure WHERE is_sampled = 1 AND is_purchased = 0 AND is_buyable != 1";
        Cursor cursor = db.rawQuery(sql, null);

        String structureIds = "";
        if (cursor.moveToFirst()) {
            do {
                structureIds = structureIds + cursor.getInt(0) + ",";
            } while (cursor.moveToNext());
        }
        cursor.close();

        Log.i("DBZenreFen", "structureIds : " + structureIds);
        // Each id appends at least two characters, e.g. "5,", so this is true whenever at least
        // one row was read. Trimming turns "3,7," into "3,7".
        if (structureIds.length() > 1) {
            structureIds = structureIds.substring(0, structureIds.length() - 1);
        }
        Log.i("DBZenreFen", "structureIds : " + structureIds);


        // With no matching structures the list is empty, and SQLite reads "NOT structure_id IN ()"
        // as true for every row, so the whole table is cleared. The ids are ints read from the
        // cursor, so only digits and commas are concatenated into the statement.
        sql = "DELETE FROM exercise_belongs_to_structure WHERE NOT structure_id IN (" + structureIds + ")";
        db.execSQL(sql);

    }

    public void deleteExerciseBelongsStructure(int exercise_id, int purchased_structure_id) {
        String sql = "SELECT structure_id FROM structure WHERE is_sampled = 1 AND is_purchased = 0";
        Cursor cursor = db.rawQuery(sql, null);

        String structureIds = "";
        if (cursor.moveToFirst()) {
            do {
                structureIds = structureIds + cursor.getInt(0) + ",";
            } while (cursor.moveToNext());
        }
        cursor.close();

        // drop the trailing comma
        if (structureIds.length() > 1) {
            structureIds = structureIds.substring(0, structureIds.length() - 1);
        }

        // The same empty-list rule applies: with no sampled, unpurchased structures, every link of
        // this exercise_id is deleted. Unlike the overload without arguments, is_buyable is not
        // checked here.
        sql = "DELETE FROM exercise_belongs_to_structure WHERE exercise_id = ? AND NOT structure_id IN (" + structureIds + ")";
        db.execSQL(sql, new String[]{String.valueOf(exercise_id)});
    }

    /**
     * Insert Exercise
     **/
    public void insertExercise(Exercise exercise) {
        db.execSQL("INSERT INTO exercises (exercise_id,structure_id, text_problem_single , text_problem_multiple," +
                        "problem , solution , difficulty , duration , parent_id , is_solved , is_processed ," +
                        "has_many_solutions , date_updated,is_loaded,loaded_html ) " +
                        "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",

                new String[]{String.valueOf(exercise.id), String.valueOf(exercise.structure_id),
                        exercise.problemSingle, exercise.problemMultiple,
                        exercise.problem, exercise.solution, String.valueOf(exercise.difficulty),
                        String.valueOf(exercise.duration),
                        (exercise.parent_id == -1) ? "null" : String.valueOf(exercise.parent_id),
                        "0", "0", (exercise.hasManySolutions) ? "1" : "0", exercise.lastUpdate, "0", ""

                });
    }// end insertExercise

    /**
     * update Exercise
     **/
    public void updateExercise(Exercise exercise) {
        db.execSQL("UPDATE exercises SET structure_id =?, text_problem_single=? , text_problem_multiple=?," +
                        "problem =?, solution =?, difficulty =?, duration =?, parent_id =?, " +
                        "has_many_solutions =?, date_updated =?,is_loaded =?,loaded_html=? WHERE exercise_id=?",

                new String[]{String.valueOf(exercise.structure_id), exercise.problemSingle, exercise.problemMultiple,
                        exercise.problem, exercise.solution, String.valueOf(exercise.difficulty),
                        String.valueOf(exercise.duration),
                        (exercise.parent_id == -1) ? "null" : String.valueOf(exercise.parent_id),
                        (exercise.hasManySolutions) ? "1" : "0", exercise.lastUpdate, "0", "", String.valueOf(exercise.id)

                });
    }// end updateExercise

    // check if an exercise is already available by its id
    public boolean exerciseExists(int id) {
        Cursor cursor = db.rawQuery("SELECT exercise_id FROM exercises WHERE exercise_id=? LIMIT 1",
                new String[]{String.valueOf(id)});

        boolean exerciseExists = cursor.getCount() > 0;
        cursor.close();

        return exerciseExists;

    }// end exerciseExists()

    // get an exercise by its id from exercises table
    public Exercise getExerciseById(int id) {
        Exercise exercise = new Exercise();

        // LIMIT 1 means the loop body runs at most once. With no row, a fresh Exercise with
        // default field values is returned, not null.
        Cursor cursor = db.rawQuery("SELECT * FROM exercises WHERE exercise_id=? LIMIT 1",
                new String[]{String.valueOf(id)}
        );

        if (cursor.moveToFirst()) {

            do {
                exercise.id = cursor.getInt(cursor.getColumnIndex("exercise_id"));
                exercise.structure_id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                exercise.problem = cursor.getString(cursor.getColumnIndex("problem"));
                exercise.solution = cursor.getString(cursor.getColumnIndex("solution"));
                exercise.difficulty = cursor.getInt(cursor.getColumnIndex("difficulty"));

                // Checks the raw string before reading an int, because both SQL NULL and the
                // stored text "null" stand for "no parent" (-1). Without this check, getInt would
                // not yield -1 for either form.
                exercise.parent_id = (cursor.getString(cursor.getColumnIndex("parent_id")) == null || cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")) ?
                        -1 : cursor.getInt(cursor.getColumnIndex("parent_id"));

                exercise.isSolved = cursor.getInt(cursor.getColumnIndex("is_solved")) != 0;
                exercise.isProcessed = cursor.getInt(cursor.getColumnIndex("is_processed")) != 0;
                exercise.isOpened = cursor.getInt(cursor.getColumnIndex("is_opened")) != 0;

                exercise.hasManySolutions = cursor.getInt(cursor.getColumnIndex("has_many_solutions")) != 0;
                exercise.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                exercise.problemSingle = cursor.getString(cursor.getColumnIndex("text_problem_single"));
                exercise.problemMultiple = cursor.getString(cursor.getColumnIndex("text_problem_multiple"));
                exercise.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
                exercise.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1);
                exercise.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                exercise.isUnlocked = (cursor.getInt(cursor.getColumnIndex("isExerciseUnlocked"))) == 1;

            } while (cursor.moveToNext());
        }
        cursor.close();

        return exercise;

    }// end getExerciseById() ****************

    // get all available exercises with all availble structure ids for a certain watchlist
    public ArrayList<Exercise> exercisesWithStructuresForWatchList(String exerciseIds) {
        ArrayList<Exercise> exercises = new ArrayList<Exercise>();

        // A null id string gives no arguments and an empty "IN ()", so no rows match. A list like
        // "3, 7" gives the arguments "3" and "7" and the placeholders "?,?".
        String[] idArgs = splitIds(exerciseIds);
        String sql = "SELECT e.exercise_id, ebs.structure_id, e.problem, e.solution, e.difficulty, e.duration, e.isExerciseUnlocked, e.is_solved, " +
                "e.is_processed, e.is_opened, e.text_problem_single, e.text_problem_multiple, e.has_many_solutions, e.is_loaded, e.parent_id, " +
                "e.date_updated, e.loaded_html FROM exercises e INNER JOIN exercise_belongs_to_structure ebs ON e.exercise_id = ebs.exercise_id " +
                "WHERE e.exercise_id IN (" + placeholders(idArgs.length) + ") GROUP BY e.exercise_id";
        Cursor cursor = db.rawQuery(sql, idArgs);

        Log.i("DBZenreFen", "rs.getCount() : " + cursor.getCount());

        if (cursor.moveToFirst()) {

            do {
                Exercise exercise = new Exercise();
                exercise.id = cursor.getInt(cursor.getColumnIndex("exercise_id"));
                exercise.structure_id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                exercise.problem = cursor.getString(cursor.getColumnIndex("problem"));
                exercise.solution = cursor.getString(cursor.getColumnIndex("solution"));
                exercise.difficulty = cursor.getInt(cursor.getColumnIndex("difficulty"));

                exercise.parent_id = (cursor.getString(cursor.getColumnIndex("parent_id")) == null || cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")) ?
                        -1 : cursor.getInt(cursor.getColumnIndex("parent_id"));

                exercise.isSolved = cursor.getInt(cursor.getColumnIndex("is_solved")) != 0;
                exercise.isProcessed = cursor.getInt(cursor.getColumnIndex("is_processed")) != 0;
                exercise.isOpened = cursor.getInt(cursor.getColumnIndex("is_opened")) != 0;
                exercise.hasManySolutions = cursor.getInt(cursor.getColumnIndex("has_many_solutions")) != 0;
                exercise.problemSingle = cursor.getString(cursor.getColumnIndex("text_problem_single"));
                exercise.problemMultiple = cursor.getString(cursor.getColumnIndex("text_problem_multiple"));
                exercise.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
                exercise.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1);
                exercise.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                exercise.isUnlocked = (cursor.getInt(cursor.getColumnIndex("isExerciseUnlocked"))) == 1;

                exercises.add(exercise);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return exercises;
    }// end exercisesWithStructuresForWatchList()

    // get exercises by selected or StructureId ***********
    public ArrayList<Exercise> getExerciseByStructureId(int structureid) {
        ArrayList<Exercise> exercises = new ArrayList<Exercise>();

        // DISTINCT removes repeated identical rows. Rows come ordered by display_order within the
        // given structure.
        Cursor cursor = db.rawQuery("SELECT DISTINCT " +
                        "e.exercise_id, ebs.structure_id, e.problem, e.solution, e.difficulty, e.duration, " +
                        "e.is_solved, e.is_processed, e.is_opened, e.has_many_solutions, " +
                        "e.text_problem_single, e.text_problem_multiple, e.parent_id, e.date_updated, " +
                        "e.is_loaded, e.loaded_html, e.isExerciseUnlocked " +
                        "FROM exercises e " +
                        "INNER JOIN exercise_belongs_to_structure ebs ON e.exercise_id = ebs.exercise_id " +
                        "WHERE ebs.structure_id = ? AND e.parent_id = ? " + "ORDER BY ebs.display_order",
                new String[]{String.valueOf(structureid), "null"});

        Log.i("DBZenreFen", "rs.getCount() : " + cursor.getCount());

        if (cursor.moveToFirst()) {

            do {
                Exercise exercise = new Exercise();
                exercise.id = cursor.getInt(cursor.getColumnIndex("exercise_id"));
                exercise.structure_id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                exercise.problem = cursor.getString(cursor.getColumnIndex("problem"));
                exercise.solution = cursor.getString(cursor.getColumnIndex("solution"));
                exercise.difficulty = cursor.getInt(cursor.getColumnIndex("difficulty"));

                exercise.parent_id = (cursor.getString(cursor.getColumnIndex("parent_id")) == null || cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")) ?
                        -1 : cursor.getInt(cursor.getColumnIndex("parent_id"));

                exercise.isSolved = cursor.getInt(cursor.getColumnIndex("is_solved")) != 0;
                exercise.isProcessed = cursor.getInt(cursor.getColumnIndex("is_processed")) != 0;
                exercise.isOpened = cursor.getInt(cursor.getColumnIndex("is_opened")) != 0;

                exercise.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                exercise.hasManySolutions = cursor.getInt(cursor.getColumnIndex("has_many_solutions")) != 0;
                exercise.problemSingle = cursor.getString(cursor.getColumnIndex("text_problem_single"));
                exercise.problemMultiple = cursor.getString(cursor.getColumnIndex("text_problem_multiple"));
                exercise.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
                exercise.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1);
                exercise.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                exercise.isUnlocked = (cursor.getInt(cursor.getColumnIndex("isExerciseUnlocked"))) == 1;

                exercises.add(exercise);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return exercises;
    }// end getExerciseByStructureId()

    public ArrayList<Exercise> getExercisesByIds(String ids) {
        ArrayList<Exercise> exercises = new ArrayList<Exercise>();
        String[] idArgs = splitIds(ids);
        // The result order comes from SQLite and does not follow the order of the ids passed in.
        String query = "SELECT DISTINCT * FROM exercises WHERE exercise_id IN (" + placeholders(idArgs.length) + ")";
        Cursor cursor = db.rawQuery(query, idArgs);

        Log.i("DBZenreFen", "rs.getCount() : " + cursor.getCount());

        if (cursor.moveToFirst()) {

            do {
                Exercise exercise = new Exercise();
                exercise.id = cursor.getInt(cursor.getColumnIndex("exercise_id"));
                exercise.structure_id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                exercise.problem = cursor.getString(cursor.getColumnIndex("problem"));
                exercise.solution = cursor.getString(cursor.getColumnIndex("solution"));
                exercise.difficulty = cursor.getInt(cursor.getColumnIndex("difficulty"));

                exercise.parent_id = (cursor.getString(cursor.getColumnIndex("parent_id")) == null || cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")) ?
                        -1 : cursor.getInt(cursor.getColumnIndex("parent_id"));

                exercise.isSolved = cursor.getInt(cursor.getColumnIndex("is_solved")) != 0;
                exercise.isProcessed = cursor.getInt(cursor.getColumnIndex("is_processed")) != 0;
                exercise.isOpened = cursor.getInt(cursor.getColumnIndex("is_opened")) != 0;

                exercise.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                exercise.hasManySolutions = cursor.getInt(cursor.getColumnIndex("has_many_solutions")) != 0;
                exercise.problemSingle = cursor.getString(cursor.getColumnIndex("text_problem_single"));
                exercise.problemMultiple = cursor.getString(cursor.getColumnIndex("text_problem_multiple"));
                exercise.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
                exercise.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1);
                exercise.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                exercise.isUnlocked = (cursor.getInt(cursor.getColumnIndex("isExerciseUnlocked"))) == 1;

                exercises.add(exercise);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return exercises;
    }// end getExercisesByIds()


    //get exercises by id, when exercise structure not sampled
    public ArrayList<Exercise> getExerciseByIdNotSampled(int exercise_id) {
        ArrayList<Exercise> exercises = new ArrayList<Exercise>();

        // SELECT * returns exercise_id and structure_id from more than one table. The join makes
        // the duplicates equal, so whichever column getColumnIndex picks gives the same value.
        // GROUP BY keeps one row, so the list has at most one element.
        String query = "SELECT * FROM exercises e, exercise_belongs_to_structure ebs,  structure s WHERE " +
                "e.exercise_id = ebs.exercise_id AND ebs.structure_id == s.structure_id AND e.exercise_id = ? GROUP BY e.exercise_id";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(exercise_id)});

        Log.i("DBZenreFen", "rs.getCount() : " + cursor.getCount());

        if (cursor.moveToFirst()) {

            do {
                Exercise exercise = new Exercise();
                exercise.id = cursor.getInt(cursor.getColumnIndex("exercise_id"));
                exercise.structure_id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                exercise.problem = cursor.getString(cursor.getColumnIndex("problem"));
                exercise.solution = cursor.getString(cursor.getColumnIndex("solution"));
                exercise.difficulty = cursor.getInt(cursor.getColumnIndex("difficulty"));

                exercise.parent_id = (cursor.getString(cursor.getColumnIndex("parent_id")) == null || cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")) ?
                        -1 : cursor.getInt(cursor.getColumnIndex("parent_id"));

                exercise.isSolved = cursor.getInt(cursor.getColumnIndex("is_solved")) != 0;
                exercise.isProcessed = cursor.getInt(cursor.getColumnIndex("is_processed")) != 0;
                exercise.isOpened = cursor.getInt(cursor.getColumnIndex("is_opened")) != 0;

                exercise.hasManySolutions = cursor.getInt(cursor.getColumnIndex("has_many_solutions")) != 0;

                exercise.problemSingle = cursor.getString(cursor.getColumnIndex("text_problem_single"));
                exercise.problemMultiple = cursor.getString(cursor.getColumnIndex("text_problem_multiple"));

                exercise.lastUpdate = cursor.getString(cursor.getColumnIndex("date_updated"));
                exercise.is_loaded = (cursor.getInt(cursor.getColumnIndex("is_loaded")) == 1);
                exercise.loadedHtml = cursor.getString(cursor.getColumnIndex("loaded_html"));
                exercise.isUnlocked = (cursor.getInt(cursor.getColumnIndex("isExerciseUnlocked"))) == 1;

                exercises.add(exercise);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return exercises;

    }// end getExerciseByIdNotSampled()

    // split a comma separated list of ids into single values
    private static String[] splitIds(String ids) {
        if (ids == null) {
            return new String[0];
        }
        // String.split drops trailing empty strings, so "3,7," gives ["3","7"]. An empty input
        // still gives one empty element.
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    // build a list of "?" placeholders for an IN clause
    private static String placeholders(int count) {
        // The count must equal the number of bound arguments. For example, 3 gives "?,?,?" and 0
        // gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

}
