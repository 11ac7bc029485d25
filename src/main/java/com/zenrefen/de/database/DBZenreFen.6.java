package com.zenrefen.de.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zenrefen.de.model.ContentTargets;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.model.Tag;
import com.zenrefen.de.model.Tip;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

/**
 * Every method works through the db field, which must hold an open database before any call. Ids
 * are passed to SQLite as strings throughout.
 */
public class DBZenreFen extends SQLiteOpenHelper {

        private SQLiteDatabase db;

        public ArrayList<Exercise> getChildExercises(int parent_id) {

            ArrayList<Exercise> results = new ArrayList<Exercise>();
            Exercise e;

            Cursor rs = db.rawQuery("SELECT * FROM exercises WHERE parent_id=?", new String[]{String
                    .valueOf(parent_id)});

            if (rs.moveToFirst()) {
                do {

                    e = new Exercise();

                    e.id = rs.getInt(rs.getColumnIndex("exercise_id"));
                    e.structure_id = rs.getInt(rs.getColumnIndex("structure_id"));
                    e.problem = rs.getString(rs.getColumnIndex("problem"));
                    e.solution = rs.getString(rs.getColumnIndex("solution"));
                    e.difficulty = rs.getInt(rs.getColumnIndex("difficulty"));

                    // parent_id may be stored as SQL NULL or as the text "null"
                    if (rs.getString(rs.getColumnIndex("parent_id")) != null && !rs.getString(rs.getColumnIndex("parent_id"))
                            .equals("null")) {
                        e.parent_id = rs.getInt(rs.getColumnIndex("parent_id"));
                    } else {
                        // -1 stands for "no parent" whether the column holds SQL NULL or the text
                        // "null".
                        e.parent_id = -1;
                    }

                    e.isSolved = rs.getInt(rs.getColumnIndex("is_solved")) != 0;
                    e.isProcessed = rs.getInt(rs.getColumnIndex("is_processed")) != 0;
                    e.isOpened = rs.getInt(rs.getColumnIndex("is_opened")) != 0;
                    e.hasManySolutions = rs.getInt(rs.getColumnIndex("has_many_solutions")) != 0;
                    e.problemSingle = rs.getString(rs.getColumnIndex("text_problem_single"));
                    e.problemMultiple = rs.getString(rs.getColumnIndex("text_problem_multiple"));
                    e.lastUpdate = rs.getString(rs.getColumnIndex("date_updated"));
                    // Unlike the other flags, which count any non-zero value as true, this one is
                    // true only for exactly 1.
                    e.isUnlocked = (rs.getInt(rs.getColumnIndex("isExerciseUnlocked")) == 1);

                    results.add(e);

                }
                while (rs.moveToNext());
            }
            rs.close();
            return results;
        }

        public void setExerciseProcessed(int exerciseId) {
            db.execSQL("UPDATE exercises SET is_processed = ? WHERE exercise_id=?", new String[]{"1", String.valueOf
                    (exerciseId)});

            // Collect the exercise's structure and all of its ancestors
            int structureId = getAllParentStructureIdForExercise(exerciseId);
            String parentStructureIds = structureId + ",";
            Structure structure = getStructureByid(structureId);
            Log.i("DBZenreFen", "structure.parent_id : " + structure.parent_id);
            // Walks up the hierarchy until a structure has parent_id 0 or below. This only ends if
            // the parent chain has no cycle.
            while (structure.parent_id > 0) {
                structure = getStructureByid(structure.parent_id);
                parentStructureIds += structure.id + ",";
            }

            // Drops the trailing comma; the list always holds at least the starting id. For
            // example, structure 12 with parent 5, whose parent_id is 0, gives "12,5".
            parentStructureIds = parentStructureIds.substring(0, parentStructureIds.length() - 1);
            Log.i("DBZenreFen", "parentStructureIds : " + parentStructureIds);
            // A NULL or 0 count becomes 1, otherwise it grows by one. Each call adds one to every
            // structure in the list, the exercise's structure and all its ancestors.
            db.execSQL("UPDATE structure SET processed_count = (CASE WHEN processed_count THEN processed_count + 1 ELSE 1 " +
                    "END) WHERE structure_id IN (" + parentStructureIds + ")");
        }

        public int getAllParentStructureIdForExercise(int exerciseId) {

            String sql = "SELECT s.structure_id " +
                    "FROM structure s " +
                    "INNER JOIN exercise_belongs_to_structure ebs ON s.structure_id = ebs.structure_id " +
                    "INNER JOIN structure_belongs_to_content_target sbct ON sbct.structure_id = s.structure_id " +
                    "WHERE ebs.exercise_id = ? " +
                    "GROUP BY s.structure_id";
            int structureId = 0;
            Cursor rs = db.rawQuery(sql, new String[]{String.valueOf(exerciseId)});

            if (rs.moveToFirst()) {
                do {
                    // Despite the name, this keeps only the last row's id. Only structures linked
                    // to a content target count, and 0 comes back when none match.
                    structureId = rs.getInt(rs.getColumnIndex("structure_id"));
                }
                while (rs.moveToNext());
            }
            rs.close();

            return structureId;
        }

        public void setExerciseSolved(int exerciseId) {
            db.execSQL("UPDATE exercises SET is_solved = ? WHERE exercise_id=?", new String[]{"1", String.valueOf
                    (exerciseId)});

            // Collect the exercise's structure and all of its ancestors
            int structureId = getAllParentStructureIdForExercise(exerciseId);
            // Builds the same comma-separated ancestor list as setExerciseProcessed.
            String parentStructureIds = structureId + ",";
            Structure structure = getStructureByid(structureId);
            Log.i("DBZenreFen", "structure.parent_id : " + structure.parent_id);
            while (structure.parent_id > 0) {
                structure = getStructureByid(structure.parent_id);
                parentStructureIds += structure.id + ",";
            }

            parentStructureIds = parentStructureIds.substring(0, parentStructureIds.length() - 1);
            Log.i("DBZenreFen", "parentStructureIds : " + parentStructureIds);
            // Same counting as processed_count: NULL or 0 becomes 1, otherwise it grows by one,
            // for the structure and each ancestor.
            db.execSQL("UPDATE structure SET solved_count = (CASE WHEN solved_count THEN solved_count + 1 ELSE 1 END) WHERE " +
                    "structure_id IN (" + parentStructureIds + ")");
        }

    public void setExerciseOpened(int exerciseId) {
        db.execSQL("UPDATE exercises SET is_opened = ? WHERE exercise_id=?", new String[]{"1", String.valueOf
                (exerciseId)});
    }

    public void setExerciseLoaded(int exerciseId, String html) {
        db.execSQL("UPDATE exercises SET is_loaded=? ,loaded_html=?WHERE exercise_id=?", new String[]{"1", html,
                String.valueOf(exerciseId)});
    }

        public boolean structureHasExercise(int structureId) {

            boolean result;

            Cursor rs = db.rawQuery("SELECT exercise_id FROM exercises WHERE structure_id=?", new String[]{String.valueOf(structureId)});

            // moveToFirst succeeds exactly when at least one exercise row exists.
            result = rs.moveToFirst();

            rs.close();
            Log.i("DBZenreFen", "structureHasExercise : " + result);
            return result;
        }

        public void insertTips(Tip tip) {
            // A group of -1 is stored as the text "null", not SQL NULL, and the readers below test
            // for that text.
            db.execSQL("INSERT INTO tips (tip_id , exercise_id , text , solution, sort_order, tip_group, tip_group_name) VALUES" +
                    "(?,?,?,?,?,?,?)", new String[]{String.valueOf(tip.id), String.valueOf(tip.exerciseId), tip
                    .text, tip.solution, String.valueOf(tip.sortOrder), tip.group == -1 ? "null" : String
                    .valueOf(tip.group), tip.groupName});
        }

        public void updateTip(Tip tip) {
            // The group is written as a number here even when it is -1, so the row holds "-1"
            // rather than "null".
            db.execSQL("UPDATE tips  SET exercise_id =? , text =?, solution =?, sort_order =?, tip_group =?, tip_group_name=?" +
                    " WHERE tip_id=?", new String[]{String.valueOf(tip.exerciseId), tip.text, tip.solution, String
                    .valueOf(tip.sortOrder), String.valueOf(tip.group), tip.groupName, String.valueOf(tip.id)});
        }

        public boolean tipExists(int tip_id) {
            Cursor rs = db.rawQuery("SELECT tip_id FROM tips WHERE tip_id=? LIMIT 1", new String[]{String.valueOf(tip_id)});
            boolean result = (rs.getCount() > 0);
            rs.close();
            return result;
        }

        public ArrayList<Tip> getTipsByExerciseId(int exerciseId) {
            ArrayList<Tip> results = new ArrayList<Tip>();
            Tip t;

            Cursor rs = db.rawQuery("SELECT * FROM tips WHERE exercise_id=? ORDER BY sort_order", new String[]{String
                    .valueOf(exerciseId)});

            if (rs.moveToFirst()) {
                do {
                    t = new Tip();
                    t.id = rs.getInt(rs.getColumnIndex("tip_id"));
                    t.exerciseId = rs.getInt(rs.getColumnIndex("exercise_id"));
                    t.text = rs.getString(rs.getColumnIndex("text"));
                    t.solution = rs.getString(rs.getColumnIndex("solution"));
                    // Only the stored text "null" (any case) means no group, and it becomes -1.
                    // insertTips writes that text for group -1, while updateTip writes "-1", which
                    // getInt reads back as -1 too. The column must not hold SQL NULL, because
                    // getString then yields no string to compare.
                    t.group = rs.getString(rs.getColumnIndex("tip_group")).equalsIgnoreCase("null") ? -1 : rs.getInt(rs
                            .getColumnIndex("tip_group"));
                    t.groupName = rs.getString(rs.getColumnIndex("tip_group_name"));
                    results.add(t);
                }
                while (rs.moveToNext());
            }
            rs.close();
            return results;
        }

        public ArrayList<Tip> getTipGroups(String groupName) {
            Log.i("DBZenreFen", "get Tip Group by id : " + groupName);
            ArrayList<Tip> results = new ArrayList<Tip>();
            Tip t;

            Cursor rs = db.rawQuery("SELECT * FROM tips WHERE tip_group_name=? ORDER BY sort_order", new String[]{groupName});

            // Only the first row is read, so the list holds at most one tip: the one with the
            // lowest sort_order in the group.
            if (rs.moveToFirst()) {

                t = new Tip();
                t.id = rs.getInt(rs.getColumnIndex("tip_id"));
                t.exerciseId = rs.getInt(rs.getColumnIndex("exercise_id"));
                t.text = rs.getString(rs.getColumnIndex("text"));
                t.solution = rs.getString(rs.getColumnIndex("solution"));
                t.group = rs.getString(rs.getColumnIndex("tip_group")).equalsIgnoreCase("null") ? -1 : rs.getInt(rs
                        .getColumnIndex("tip_group"));
                t.groupName = rs.getString(rs.getColumnIndex("tip_group_name"));
                results.add(t);
            }
            rs.close();

            Log.i("DBZenreFen", "tips size : " + results.size());
            return results;
        }

        public void insertTag(Tag tag) {
            // A topicId of -1 is stored as the text "null", which getAllTags maps back to -1.
            db.execSQL("INSERT INTO tags (tag_id , topic_id , name " +
                    ") VALUES(?,?,?)", new String[]{String.valueOf(tag.id), tag.topicId == -1 ? "null" : String.valueOf
                    (tag.topicId), tag.name});
        }

        public void deleteAllTags() {
            db.execSQL("DELETE FROM tags");
        }

        public void updateTag(Tag tag) {
            // Writes topicId as a number even when it is -1.
            db.execSQL("UPDATE tags  SET topic_id =?, name =? WHERE tag_id=?", new String[]{String.valueOf(tag.topicId)
                    , tag.name, String.valueOf(tag.id)});
        }

        public boolean tagExists(int tag_id) {
            Cursor rs = db.rawQuery("SELECT tag_id FROM tags WHERE tag_id=? LIMIT 1", new String[]{String.valueOf(tag_id)});
            boolean result = (rs.getCount() > 0);
            rs.close();
            return result;
        }

        public String getTagName(int tag_id) {
            Cursor rs = db.rawQuery("SELECT name FROM tags WHERE tag_id=? LIMIT 1", new String[]{String.valueOf(tag_id)});
            String result = "";
            // LIMIT 1 makes this loop run at most once; "" comes back for an unknown tag.
            if (rs.moveToFirst()) {
                do {
                    result = rs.getString(rs.getColumnIndex("name"));
                }
                while (rs.moveToNext());
            }
            rs.close();
            return result;
        }

        public ArrayList<Tag> getAllTags() {
            ArrayList<Tag> results = new ArrayList<Tag>();
            Tag t;
            Cursor rs = db.rawQuery("SELECT * FROM tags ORDER BY name", null);

            if (rs.moveToFirst()) {
                do {
                    t = new Tag();
                    t.name = rs.getString(rs.getColumnIndex("name"));
                    t.id = rs.getInt(rs.getColumnIndex("tag_id"));
                    // The "null" text written by insertTag for topicId -1 maps back to -1. This
                    // comparison is case-sensitive, unlike the one for tips, and the column must
                    // not hold SQL NULL.
                    t.topicId = rs.getString(rs.getColumnIndex("topic_id")).equals("null") ? -1 : rs.getInt(rs
                            .getColumnIndex("topic_id"));
                    results.add(t);
                }
                while (rs.moveToNext());
            }
            rs.close();
            return results;
        }

        public void insertIntoExercisehastag(int exerciseId, int tagId) {

            db.execSQL("INSERT INTO exercisehastag (exercise_id ,tag_id ) VALUES (?,?)", new String[]{String.valueOf
                    (exerciseId), String.valueOf(tagId)});
        }

        public void deleteExerciseHasTags() {
            db.execSQL("DELETE FROM exercisehastag");

        }

        public boolean exercisehastagExists(int exerciseId, int tagId) {
            Cursor rs = db.rawQuery("SELECT tag_id FROM exercisehastag WHERE tag_id=? AND exercise_id=? LIMIT 1", new
                    String[]{String.valueOf(tagId), String.valueOf(exerciseId)});
            boolean result = (rs.getCount() > 0);
            rs.close();
            return result;
        }

        public String getSettingsValue(String setting_key) {

            Cursor rs = db.rawQuery("SELECT settings_value FROM settings WHERE settings_key=? LIMIT 1", new String[]{setting_key});

            // An empty string comes back when the key is absent.
            String result = "";
            if (rs.moveToFirst()) {
                result = rs.getString(0);
            }

            rs.close();
            return result;
        }

        public void updateSettings(String key, String value) {
            Log.i("DBZenreFen", "Setting Update : Key - " + key + " Value - " + value);
            // This replaces an existing value only if settings_key is covered by a unique
            // constraint; otherwise a second row is added.
            db.execSQL("INSERT OR REPLACE INTO settings (settings_key, settings_value) VALUES (?,?)", new String[]{key, value});
        }

        public int insertWatchList(String name) {

            db.execSQL("INSERT INTO watchlist (name) VALUES(?)", new String[]{name});
            // Returns the highest id in the table, which is taken to be the row just inserted. It
            // returns -1 only if the table is empty.
            Cursor rs = db.rawQuery("SELECT watchlist_table_id from watchlist order by watchlist_table_id DESC limit 1", null);

            int result = -1;
            if (rs.moveToFirst()) {
                do {
                    result = rs.getInt(0);
                }
                while (rs.moveToNext());
            }

            rs.close();
            return result;
        }

        public boolean wathlistWxists(String watchlistName) {

            Cursor rs = db.rawQuery("SELECT * FROM watchlist WHERE name=?", new String[]{watchlistName});

            // True when any watch list already has exactly this name.
            boolean result = rs.moveToFirst();
            rs.close();
            return result;
        }

        public void insertWatchListItem(int watchList_table_id, int theory_id, int exercise_id) {
            Boolean flag = false;
            // The -1 ids are bound as the text "null", the same value the insert below writes. An
            // SQL NULL would never match with "=", so the duplicate check would always miss.
            Cursor rs = db.rawQuery("SELECT * FROM watchlist_item WHERE watchlist_table_id=? AND theory_id=? AND " +
                    "exercise_id=?", new String[]{String.valueOf(watchList_table_id), theory_id == -1 ? "null" : String
                    .valueOf(theory_id), exercise_id == -1 ? "null" : String.valueOf(exercise_id)});
            if (!rs.moveToFirst()) flag = true;
            rs.close();

            if (flag) {
                db.execSQL("INSERT INTO watchlist_item (watchlist_table_id,theory_id,exercise_id) VALUES(?,?,?)", new String[]{String.valueOf(watchList_table_id), theory_id == -1 ? "null" : String.valueOf(theory_id), exercise_id == -1 ? "null" : String.valueOf(exercise_id)});
            }

        }

        public void deleteWatchList(int watchlist_id) {
            // Items go first so that none is left pointing at a removed watch list.
            db.execSQL("DELETE FROM watchlist_item WHERE watchlist_table_id=?", new String[]{String.valueOf(watchlist_id)});
            db.execSQL("DELETE FROM watchlist WHERE watchlist_table_id=?", new String[]{String.valueOf(watchlist_id)});
        }

        public void deleteWatchListItemExercise(int watchList_table_id, int exercise_id) {
            Log.i("DBZenreFen", "table : " + watchList_table_id + " ex id : " + exercise_id);
            db.execSQL("DELETE FROM watchlist_item WHERE watchlist_table_id=? AND exercise_id=?", new String[]{String
                    .valueOf(watchList_table_id), String.valueOf(exercise_id)});
        }

        public void deleteWatchListItemTheory(int watchList_table_id, int theory_id) {
            Log.i("DBZenreFen", "table : " + watchList_table_id + " th id : " + theory_id);
            db.execSQL("DELETE FROM watchlist_item WHERE watchlist_table_id=? AND theory_id=?", new String[]{String
                    .valueOf(watchList_table_id), String.valueOf(theory_id)});
        }

        public ArrayList<Integer> getPurchasedPackageIds() {
            ArrayList<Integer> results = new ArrayList<Integer>();

            // A structure counts as a purchased package only when both flags are 1.
            Cursor rs = db.rawQuery("SELECT structure_id FROM structure WHERE is_purchased = 1 AND is_buyable = 1", null);

            if (rs.moveToFirst()) {
                do {
                    int id = rs.getInt(0);
                    results.add(id);
                }
                while (rs.moveToNext());
            }

            rs.close();

            return results;
        }

        public String isFeedbackGivenForExercise(int exerciseId, int groupId) {

            Cursor rs = db.rawQuery("" +
                    "SELECT ms.text " +
                    "FROM meta_group_feedback_for_exercise mgf " +
                    "INNER JOIN meta_source ms ON ms.group_id = mgf.group_id " +
                    "WHERE mgf.group_id = ? AND mgf.exercise_id = ? AND ms.meta_id = mgf.meta_id AND mgf.meta_id > 0", new String[]{String.valueOf(groupId), String.valueOf(exerciseId)});

            // Returns the text of the first matching meta source, or "" when none match. Only rows
            // with meta_id above 0 qualify.
            String metaSourceText = "";
            if (rs.getCount() > 0) {

                rs.moveToFirst();
                metaSourceText = rs.getString(0);
            }
            rs.close();
            return metaSourceText;
        }

        public boolean isFeedbackGivenForExerciseOpened(int exerciseId, int groupId) {

            Boolean candidate = false;

            Cursor rs = db.rawQuery("" +
                    "SELECT * " +
                    "FROM meta_group_feedback_for_exercise " +
                    "WHERE exercise_id = ? AND meta_id = ?", new String[]{String.valueOf(exerciseId), String.valueOf(groupId)});

            // True when at least one row matches both values.
            if (rs.getCount() > 0) {
                rs.moveToFirst();
                candidate = true;
            }
            rs.close();
            return candidate;
        }

        public void insertMetaGroupFeedBack(int exerciseId, int groupId, int metaCandidateId) {
            // With a unique constraint on these columns, a repeat call replaces the row instead of
            // adding one.
            db.execSQL("INSERT OR REPLACE INTO meta_group_feedback_for_exercise (exercise_id, group_id, meta_id) VALUES" +
                    "(?,?,?)", new String[]{String.valueOf(exerciseId), String.valueOf(groupId), String.valueOf
                    (metaCandidateId)});
        }

        public void updateMetaGroupFeedBackValidation(int exerciseId, int groupId, int value) {
            db.execSQL("UPDATE meta_group_feedback_for_exercise SET is_validation_sent=? WHERE exercise_id = ? AND " +
                    "group_id = ?", new String[]{String.valueOf(value), String.valueOf(exerciseId), String.valueOf
                    (groupId)});
        }


        public ContentTargets contentTargetForStructure(int structureId) {

            ContentTargets contentTarget = new ContentTargets();

            // A contentTargetId of 0 means no activated target is linked to the structure. If
            // several are linked, the last row read wins.
            contentTarget.contentTargetId = 0;
            Log.i("DBZenreFen", "contentTarget.contentTargetId : " + contentTarget.contentTargetId);
            Cursor rs = db.rawQuery("" +
                    "SELECT ct.content_target_id, ct.name, ct.allows_validations, ct.icon_url, ct.is_activated " +
                    "FROM content_target ct " +
                    "INNER JOIN structure_belongs_to_content_target sbct ON sbct.content_target_id = ct.content_target_id " +
                    "WHERE ct.is_activated = 1 AND sbct.structure_id = ?", new String[]{String.valueOf(structureId)});

            if (rs.moveToFirst()) {

                do {
                    Log.i("DBZenreFen", "contentTarget.contentTargetId : IN Loop : " + rs.getInt(0));
                    contentTarget.contentTargetId = rs.getInt(0);
                    contentTarget.name = rs.getString(1);
                    contentTarget.allowsValidation = rs.getInt(2);
                    contentTarget.iconURL = rs.getString(3);
                    contentTarget.isActive = rs.getInt(4);
                } while (rs.moveToNext());
            }

            rs.close();

            Log.i("DBZenreFen", "contentTarget.contentTargetId : " + contentTarget.contentTargetId);
            return contentTarget;
        }

        public int getStructureIdForExercise(int exerciseId) {

            int result = 0;
            // The last row wins if the exercise belongs to several structures, and 0 means none.
            // Unlike getAllParentStructureIdForExercise, there is no content-target filter.
            Cursor rs = db.rawQuery("SELECT DISTINCT e.structure_id FROM exercise_belongs_to_structure e WHERE e.exercise_id = ?", new String[]{String.valueOf(exerciseId)});
            if (rs.moveToFirst()) {
                do {
                    Log.i("DBZenreFen", "rs.getInt(0) : " + rs.getInt(0));
                    result = rs.getInt(0);
                }
                while (rs.moveToNext());

            }

            rs.close();
            return result;
        }

        public ArrayList<Integer> getExerciseIDFromStructures(String structureIds) {

            ArrayList<Integer> results = new ArrayList<Integer>();

            // structureIds is spliced into the SQL as is, so it must be a comma-separated list of
            // integers such as "3,7".
            String query = "SELECT DISTINCT e.exercise_id FROM exercise_belongs_to_structure e WHERE e.structure_id IN (" +
                    structureIds + ")";

            Cursor rs = db.rawQuery(query, null);
            if (rs.moveToFirst()) {
                do {
                    results.add(rs.getInt(0));
                }
                while (rs.moveToNext());

            }

            rs.close();
            return results;
        }

        public ArrayList<Integer> getAllExerciseIdFromExerciseBelongsToStructures() {

            ArrayList<Integer> results = new ArrayList<Integer>();

            String query = "SELECT DISTINCT e.exercise_id FROM exercise_belongs_to_structure e";

            Cursor rs = db.rawQuery(query, null);
            if (rs.moveToFirst()) {
                do {
                    results.add(rs.getInt(0));
                }
                while (rs.moveToNext());

            }

            rs.close();
            return results;
        }

    public ArrayList<Integer> getAllAvailableExerciseIdFromExercises(String exerciseIds) {

        ArrayList<Integer> results = new ArrayList<Integer>();

        // exerciseIds is spliced in as a comma-separated list of integers. An exercise is kept if
        // any of its structures has is_sampled = 0, and GROUP BY keeps one row per exercise.
        String query = "SELECT e.exercise_id " +
                "FROM exercises e " +
                "INNER JOIN exercise_belongs_to_structure ebs ON ebs.exercise_id = e.exercise_id " +
                "INNER JOIN structure s ON ebs.structure_id = s.structure_id " +
                "WHERE s.is_sampled = 0 AND e.exercise_id IN (" + exerciseIds + ") GROUP BY e.exercise_id";

        Log.i("DBZenreFen", "query : " + query);
        Cursor rs = db.rawQuery(query, null);

        Log.i("DBZenreFen", "rs.getCount() : " + rs.getCount());
        if (rs.moveToFirst()) {
            do {
                results.add(rs.getInt(0));
            }
            while (rs.moveToNext());

        }

        rs.close();
        return results;
    }

	}
