/*
 * Keeps the app's local SQLite store and the read and write helpers over it. The store covers the
 * structure tree of packages, exercises, theory articles, tips, tags, watchlists, settings,
 * content targets, bulk purchases, feedback and recently opened items. Schema creation and the
 * upgrade steps get their handle as a parameter from SQLiteOpenHelper. That is because they run
 * inside getWritableDatabase, before the shared db field is set. Every public query helper works
 * on that field, so openDB must run first and closeDB ends the session; startTransaction,
 * successfullTransaction and completeTransaction group writes on the same handle. Rows are copied
 * field by field into model objects, and a missing parent, topic or group is written as the text
 * "null" and read back as -1. Purchase and sampling flags are pushed down the structure tree
 * recursively, while processed and solved counts are pushed up it.
 */
package com.zenrefen.de.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrefen.de.SplashActivity;
import com.zenrefen.de.model.BulkPurchase;
import com.zenrefen.de.model.ContentTargets;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.PurchableItems;
import com.zenrefen.de.model.RecentlyOpened;
import com.zenrefen.de.model.Recents;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.model.StructureBelongsToContentTarget;
import com.zenrefen.de.model.Tag;
import com.zenrefen.de.model.Theory;
import com.zenrefen.de.model.Tip;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

/**
 * Subclass of SQLiteOpenHelper. The framework calls onCreate for a file that has no schema version
 * yet, and onUpgrade when the stored version is lower than the one passed to the constructor. Both
 * run inside the first getWritableDatabase call, before that call returns a handle.
 */
public class DBZenreFen extends SQLiteOpenHelper 
{
	/**
	 * File name handed to SQLiteOpenHelper, which keeps the file in the app's databases directory;
	 * DB_PATH spells out the same location as an absolute path.
	 */
	private static final String DB_NAME = "ZenreFenDB.sqlite";
	
	public static final String TAG = "DBZenreFen";

	/**
	 * Schema version compared with the number stored in the file. Raising it makes the framework
	 * call onUpgrade with the stored and the new number, and every step there is chosen by
	 * comparing against these two numbers.
	 */
	private static final int DB_VERSION = 5;
        
    /**
     * Resolves to "/data/data/com.zenrefen.de/databases/ZenreFenDB.sqlite", with the package
     * name taken from SplashActivity.
     */
    public static final String   DB_PATH   = "/data/data/" 
        + SplashActivity.class.getPackage().getName() + "/databases/" + DB_NAME;
	
	/**
	 * Set only by the one-argument constructor; the four-argument constructor leaves it null.
	 */
	public Context mContext;
	
	/**
	 * Handle shared by all instance query helpers. It stays null until openDB runs, and those
	 * helpers dereference it without a check, so openDB has to be called before any of them.
	 */
	private SQLiteDatabase db;

	/**
	 * Passes every argument straight to SQLiteOpenHelper, so a caller can choose another file,
	 * cursor factory or version; mContext is not set by this constructor.
	 */
	public DBZenreFen(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(ctx, name, factory, version);
	}
	/**
	 * Uses the standard file name and DB_VERSION with the default cursor factory. Nothing is
	 * opened here; the file is created or upgraded on the first getWritableDatabase call, which
	 * openDB makes.
	 */
	public DBZenreFen(Context ctx) 
	{
		super(ctx, DB_NAME, null, DB_VERSION);
		mContext = ctx;

	}
	/**
	 * Builds the complete current schema in one pass for a new file, so a fresh install never goes
	 * through onUpgrade. The tables made here have to match what the upgrade steps produce for
	 * older files, because the same query helpers serve both.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.i(TAG, "Start TAble Create");
		// Link table between exercises and tags with no key, so inserting the same pair twice
		// stores two rows; exercisehastagExists can be checked before inserting.
		db.execSQL("CREATE TABLE IF NOT EXISTS exercisehastag (exercise_id INTEGER,tag_id INTEGER)");
		
		// Boolean flags are stored as 0 or 1. isExerciseUnlocked and is_opened default to 0, so a
		// row inserted without them starts locked and unopened.
		db.execSQL("CREATE TABLE IF NOT EXISTS exercises (exercise_id INTEGER PRIMARY KEY  NOT NULL , structure_id INTEGER, text_problem_single TEXT, text_problem_multiple TEXT," +
					"problem TEXT, solution TEXT, difficulty INTEGER, duration INTEGER, parent_id INTEGER, is_solved BOOL, is_processed BOOL," +
					"has_many_solutions BOOL, date_updated DATETIME,is_loaded BOOL,loaded_html TEXT, isExerciseUnlocked BOOL DEFAULT 0, is_opened BOOL DEFAULT 0)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS mc_answer (mc_answer_id INTEGER PRIMARY KEY  NOT NULL , mc_question_id INTEGER, answer TEXT, explanation TEXT, is_correct BOOL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mc_question (mc_question_id INTEGER PRIMARY KEY  NOT NULL , exercise_id INTEGER, theory_id INTEGER, question TEXT)");
		// Each row is a node in the package tree and names its parent in parent_id. The flags
		// is_purchased, is_buyable, is_sampled, is_start_package and is_paid_content are what the
		// purchase and display checks below test.
		db.execSQL("CREATE TABLE IF NOT EXISTS structure (structure_id INTEGER PRIMARY KEY  NOT NULL , parent_id INTEGER, multi_problem_blob BLOB," +
					" name VARCHAR, is_purchased BOOL, subtitle VARCHAR, processed_count INTEGER, solved_count INTEGER, exercise_count INTEGER, " +
					"is_promotion BOOL, is_buyable BOOL, description TEXT, product_id VARCHAR,package_size INTEGER,is_available BOOL," +
					"is_start_package BOOL, is_paid_content BOOL, language VARCHAR, date_updated DATETIME," +
					"is_loaded BOOL,loaded_html TEXT,is_sampled BOOL,price VARCHAR)");
		// topic_id can hold a number or the text "null" that insertTag writes for -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS tags (tag_id INTEGER PRIMARY KEY  NOT NULL , topic_id INTEGER, name VARCHAR)");
		// is_opened defaults to 0; the replacing insert in insertTheory leaves it out, so a
		// replaced row gets 0 again.
		db.execSQL("CREATE TABLE IF NOT EXISTS theory (theory_id INTEGER PRIMARY KEY  NOT NULL , topic_id INTEGER, content TEXT, name VARCHAR, is_paid_content BOOL, is_available BOOL,date_updated DATETIME,is_loaded BOOL,loaded_html TEXT, is_opened BOOL DEFAULT 0)");
		// tip_group can hold a number or the text "null" that insertTips writes for -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS tips (tip_id INTEGER PRIMARY KEY  NOT NULL , exercise_id INTEGER, text TEXT, solution TEXT, sort_order INTEGER, tip_group INTEGER, tip_group_name VARCHAR)");
		// AUTOINCREMENT ids never go back down, which is what lets insertWatchList read the newest
		// list id as the highest one.
		db.execSQL("CREATE TABLE IF NOT EXISTS watchlist (watchlist_table_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , name VARCHAR)");
		// A watchlist item names either a theory or an exercise, with the other id written as the
		// text "null" by insertWatchListItem.
		db.execSQL("CREATE TABLE IF NOT EXISTS watchlist_item (watchlist_item_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , theory_id INTEGER, exercise_id INTEGER, watchlist_table_id INTEGER NOT NULL )");
		// settings_key is UNIQUE, so the INSERT OR REPLACE writes below and in updateSettings
		// overwrite the existing row for a key instead of adding another.
		db.execSQL("CREATE TABLE IF NOT EXISTS settings (settings_key VARCHAR NOT NULL  UNIQUE , settings_value VARCHAR)");
		// Seeds the two keys that getSettingsValue reads, so a new install starts with a value for
		// each.
		db.execSQL("INSERT OR REPLACE INTO settings (settings_key,settings_value) VALUES ('lastUpdate','2012-04-19 12:22:53')");
		db.execSQL("INSERT OR REPLACE INTO settings (settings_key,settings_value) VALUES ('firstsync','0')");
		Log.i(TAG, "Table Created");
		
		// From here on the tables use plain CREATE TABLE, without IF NOT EXISTS, which would throw
		// if they already existed; onCreate runs only for a file without a schema.
		db.execSQL("CREATE TABLE exercise_belongs_to_structure (" +
				"exercise_id INTEGER, " +
				"structure_id INTEGER, " +
				"display_order INTEGER" +
		 ")");
		
		// parent_structure_id here is the parent link that the tree walks use (isStructureBought,
		// setStructurePurchase, updateProcessCount, getChildStructures). It is kept apart from the
		// parent_id column of structure, which other helpers follow.
		db.execSQL("CREATE TABLE structure_belongs_to_content_target (" +
				"structure_id INTEGER, " +
				"content_target_id INTEGER," +
				"parent_structure_id INTEGER DEFAULT NULL," +
				"display_order INTEGER" +
				")");
		
		// is_activated defaults to 0. The four-argument public insertIntoContentTarget keeps an
		// existing value when it rewrites a target.
		db.execSQL("CREATE TABLE content_target (" +
				"content_target_id INTEGER PRIMARY KEY, " +
				"name VARCHAR, " +
				"allows_validations INTEGER, " +
				"icon_url VARCHAR, " +
				"is_activated INTEGER DEFAULT(0)" +
				")");
		
		//THEORY

		db.execSQL("CREATE TABLE theory_belongs_to_structure (" +
				"theory_id INTEGER, " +
				"structure_id INTEGER, " +
				"display_order INTEGER" +
				")");
		
		//BULK PURCHASES
		db.execSQL("CREATE TABLE bulk_purchase (id INTEGER PRIMARY KEY NOT NULL, name VARCHAR, description TEXT, " +
				"product_id VARCHAR, display_below_structure_id INTEGER, last_updated VARCHAR)");
		
		// Lists which structures a bulk purchase covers, one row per structure;
		// getBulkPurchasePackages reads it back.
		db.execSQL("CREATE TABLE bulk_purchase_packages (bulk_purchase_id INTEGER , structure_id INTEGER)");
		
		//RECENTLY OPENED
		db.execSQL("CREATE TABLE recently_opened (theory_id INTEGER DEFAULT 0, exercise_id INTEGER DEFAULT 0, date_last_opened DOUBLE)");
	
		//THEORY HAS TAGS
		db.execSQL("CREATE TABLE theory_has_tags (theory_id INTEGER,tag_id INTEGER)");
		
		//PURCHASABLE ITEMS
		db.execSQL("CREATE TABLE purchasable_items (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, product_id VARCHAR, product_name VARCHAR, product_description TEXT, product_price VARCHAR)");
		// Seeds the four fixed products with an empty price, which setPurchasableItemsPrice can
		// fill in.
		insertPredefinedPurchasableItems(db);
	}

	/**
	 * Runs inside the transaction the framework opens for the upgrade. If any step throws, every
	 * step of this call is rolled back and the stored version stays at the old number, so the same
	 * upgrade is tried again on the next open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(TAG, "OLD VERSION: " + oldVersion + " NEW VERSION: " + newVersion);			
		
		// Each step runs for an install older than its version, so a version-1 or version-2 install
		// goes through every later step. The purchased-package step reads parent_structure_id, which
		// only the API 3 step adds, so it runs only for an upgrade that ends at version 4.
		if (oldVersion < 2) 
		{
			// Every structure reader below reads price, so the column has to exist before any of
			// them runs on an upgraded file.
			db.execSQL("ALTER TABLE structure ADD COLUMN price VARCHAR");
		}
		
		Log.i(TAG, "< < < < < < < < < < < < < < < Database Version Upgrade Called. > > > > > > > > > > > > > > >");
		// Creates the link tables and feedback tables the later code depends on. For example, an
		// upgrade from 2 to 5 runs this step and then doMigrationForAPI3, while an upgrade from 4
		// to 5 runs only the last step.
		if (oldVersion < 3) 
		{
			Log.i(TAG, "< < < < < < < < < < < < < < < Inside If. > > > > > > > > > > > > > > >");
			doMigrationToAPI2(db);
			Log.i(TAG, "< < < < < < < < < < < < < < < After doMigration. > > > > > > > > > > > > > > >");
		}
		if (newVersion == 4) 
		{
			Log.i(TAG, "< < < < < < < < < < < < < < < Inside If. > > > > > > > > > > > > > > >");
			doMigrationForPurchasedPackage(db);
			Log.i(TAG, "< < < < < < < < < < < < < < < After doMigration. > > > > > > > > > > > > > > >");
		}
		// Adds the tables and columns that the version 5 layout in onCreate has and files below
		// version 5 lack.
		if (oldVersion < 5) 
		{
			Log.i(TAG, "< < < < < < < < < < < < < < < Inside If. > > > > > > > > > > > > > > >");
			doMigrationForAPI3(db);
			Log.i(TAG, "< < < < < < < < < < < < < < < After doMigration. > > > > > > > > > > > > > > >");
		}

	}
	
	/**
	 * Brings an older file up to the version 5 layout built by onCreate. It ends by unlocking the
	 * exercises of purchased structures, so exercises of structures already marked purchased are
	 * unlocked in the new isExerciseUnlocked column.
	 */
	private void doMigrationForAPI3(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE theory_belongs_to_structure (" +
				"theory_id INTEGER, " +
				"structure_id INTEGER, " +
				"display_order INTEGER" +
				")");
		//BULK PURCHASES
		db.execSQL("CREATE TABLE bulk_purchase (id INTEGER PRIMARY KEY NOT NULL, name VARCHAR, description TEXT, " +
				"product_id VARCHAR, display_below_structure_id INTEGER, last_updated VARCHAR)");
		
		db.execSQL("CREATE TABLE bulk_purchase_packages (bulk_purchase_id INTEGER , structure_id INTEGER)");
		
		//THEORY HAS TAGS
		db.execSQL("CREATE TABLE theory_has_tags (theory_id INTEGER,tag_id INTEGER)");
		
		//PURCHASABLE ITEMS
		db.execSQL("CREATE TABLE purchasable_items (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, product_id VARCHAR, product_name VARCHAR, product_description TEXT, product_price VARCHAR)");
		// Seeds the fixed products into the table created just above, as onCreate does for a new
		// file.
		insertPredefinedPurchasableItems(db);
		
		// Adds the parent link and ordering that the tree walks and getChildStructures read. Rows
		// copied by the API 2 step get NULL in both columns.
		db.execSQL("ALTER TABLE structure_belongs_to_content_target ADD COLUMN parent_structure_id DEFAULT NULL");
		db.execSQL("ALTER TABLE structure_belongs_to_content_target ADD COLUMN display_order INTEGER");
		// Existing exercises take the default 0 here and are then unlocked by the update at the
		// end of this method when one of their structures is purchased.
		db.execSQL("ALTER TABLE exercises ADD COLUMN isExerciseUnlocked BOOL DEFAULT 0");
		db.execSQL("ALTER TABLE exercises ADD COLUMN is_opened BOOL DEFAULT 0");
		db.execSQL("ALTER TABLE theory ADD COLUMN is_opened BOOL DEFAULT 0");
		db.execSQL("CREATE TABLE recently_opened (theory_id INTEGER DEFAULT 0, exercise_id INTEGER DEFAULT 0, date_last_opened DOUBLE)");
		
		// An exercise is unlocked when any structure it is linked to in
		// exercise_belongs_to_structure has is_purchased = 1. Exercises linked only to unpurchased
		// structures keep 0, and no exercise is set back to 0 by this statement.
		String query = "UPDATE exercises SET isExerciseUnlocked = 1 WHERE exercise_id IN (SELECT e.exercise_id FROM exercises e INNER JOIN exercise_belongs_to_structure ebts ON e.exercise_id = ebts.exercise_id WHERE ebts.structure_id IN (SELECT s.structure_id FROM structure s WHERE s.is_purchased=1))";
		db.execSQL(query);
	}
	
	/**
	 * Starts a purchase walk from every purchased buyable structure, so the children found for
	 * each through parent_structure_id are marked purchased as well.
	 */
	private void doMigrationForPurchasedPackage(SQLiteDatabase db)
	{
		ArrayList<Structure> structures = getAllPurchasedStructures(db);
		
		if(structures != null && structures.size() > 0)
		{
			Log.i(TAG, "< < < < < < < < < < < < < < < Inside For purchased Package If. > > > > > > > > > > > > > > >");
			
			for(int i = 0; i < structures.size(); i++)
			{
				
				// Uses the overload that takes the migration handle, because the db field is not
				// set while onUpgrade runs.
				setStructurePurchase(structures.get(i).id,db);
			}
		}
	}
	/**
	 * Marks every structure below a sampled buyable structure, following parent_id, as sampled
	 * too.
	 */
	private void doMigrationForSample(SQLiteDatabase db)
	{
		Log.i(TAG, "< < < < < < < < < < < < < < < Inside Do Mrigration Sample. > > > > > > > > > > > > > > >");
		// getAllSampleStructures returns an empty list, not null, when nothing matches, so the
		// size logged next is 0 in that case.
		ArrayList<Structure> structures = getAllSampleStructures(db);
		Log.i(TAG, "< < < < < < < < < < < < < < < "+structures.size()+". > > > > > > > > > > > > > > >");
		
		if(structures != null)
		{
			Log.i(TAG, "< < < < < < < < < < < < < < < Inside NULL Condition. > > > > > > > > > > > > > > >");
			if(structures.size() > 0)
			{
				Log.i(TAG, "< < < < < < < < < < < < < < < Inside SIZE Condition. > > > > > > > > > > > > > > >");
			
				for(int i = 0; i < structures.size(); i++)
				{
					Log.i(TAG, "< < < < < < < < < < < < < < < ForLOOP : "+structures.get(i).id+". > > > > > > > > > > > > > > >");
					// Passes the migration handle on for the same reason as the purchase
					// migration: the db field is unset during onUpgrade.
					setStructureSampled(structures.get(i).id,db);
				}
			}
		}
	}
	
	
	/**
	 * New tables and data migrations for API 2
	 */
	private void doMigrationToAPI2(SQLiteDatabase db)
	{
		
		// NEW TABLES
		db.execSQL("CREATE TABLE exercise_belongs_to_structure (" +
				"exercise_id INTEGER, " +
				"structure_id INTEGER, " +
				"display_order INTEGER" +
		 ")");
			
		// This first form has only two columns; doMigrationForAPI3 adds parent_structure_id and
		// display_order later.
		db.execSQL("CREATE TABLE structure_belongs_to_content_target (" +
					"structure_id INTEGER, " +
					"content_target_id INTEGER" +
				")");
		
		db.execSQL("CREATE TABLE content_target (" +
					"content_target_id INTEGER PRIMARY KEY, " +
					"name VARCHAR, " +
					"allows_validations INTEGER, " +
					"icon_url VARCHAR, " +
					"is_activated INTEGER DEFAULT(0)" +
				")");
		
		// Feedback per exercise, keyed by (group_id, exercise_id), so insertMetaGroupFeedBack's
		// INSERT OR REPLACE overwrites the earlier choice for the same group and exercise.
		db.execSQL("CREATE TABLE meta_group_feedback_for_exercise (group_id INTEGER, exercise_id INTEGER, meta_id INTEGER, is_validation_sent INTEGER DEFAULT(0), PRIMARY KEY(group_id, exercise_id))");
		// Groups and sources are keyed together with their content target, so the same group or
		// meta id can exist once per target.
		db.execSQL("CREATE TABLE meta_group (group_id INTEGER, content_target_id INTEGER, group_text VARCHAR, group_position INTEGER, PRIMARY KEY(group_id, content_target_id))");
		db.execSQL("CREATE TABLE meta_source (meta_id INTEGER, content_target_id INTEGER, text VARCHAR, position INTEGER, group_id INTEGER, PRIMARY KEY(meta_id, content_target_id))");
		
		// Copies the old single-structure links into the new link tables. Every structure is then
		// assigned to content target 1, which the next call creates, so that target exists before
		// anything reads it.
		migrateExerciseBelongsToStructureTable(db);
		migrateStructuresToContentTargetTable(db);
		// Creates the one target that all migrated structures were linked to; getAllContentTargets
		// leaves id 1 out of its result.
		insertIntoContentTarget(1, "ZenreFen App German", 0, "", db);
		
	}
	
	/**
	 * Plain INSERT, so an id that already exists makes execSQL throw. The public four-argument
	 * version uses INSERT OR REPLACE and keeps is_activated.
	 */
	private void insertIntoContentTarget(int p_contentTargetId, String p_contentName, int p_allowValidations, String p_iconUrl, SQLiteDatabase db)
	{
		db.execSQL("INSERT INTO content_target (content_target_id, name, allows_validations, icon_url) VALUES(?,?,?,?)",
				new String[]
				{
					String.valueOf(p_contentTargetId), p_contentName, String.valueOf(p_allowValidations), p_iconUrl	
				});
	}
	
	
	/**
	 * Copies the old structure_id column of each exercise into the link table with display order
	 * 0, one link per exercise. For example, exercise 7 with structure_id 3 becomes the row (7, 3,
	 * 0).
	 */
	private void migrateExerciseBelongsToStructureTable(SQLiteDatabase db)
	{
    	String query = "SELECT * FROM exercises";
    	Cursor cursor = db.rawQuery(query, null);
    	int exerciseId = 0;
    	int structure_id = 0;
    	int display_order = 0;
    	
    	// moveToFirst returns false on an empty table, so nothing is inserted and the cursor is
    	// still closed below.
    	if (cursor.moveToFirst()) {
    		do {
    			exerciseId = cursor.getInt(cursor.getColumnIndex("exercise_id"));
    			structure_id = cursor.getInt(cursor.getColumnIndex("structure_id"));
    			display_order = 0;
    			
    			insertExerciseBelongsToStructure(exerciseId, structure_id, display_order, db);
    			
    			
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    	
    }
    
	/**
	 * Links every existing structure to content target 1. No parent is written, because
	 * parent_structure_id does not exist yet when this step runs.
	 */
	private void migrateStructuresToContentTargetTable(SQLiteDatabase db)
	{
    	String query = "SELECT s.structure_id FROM structure s";
    	Cursor cursor = db.rawQuery(query, null);
    	int structureId = 0;
    	int contentTargetId = 0;
    	
    	if (cursor.moveToFirst()) {
    		do {
    			structureId = cursor.getInt(cursor.getColumnIndex("structure_id"));
    			contentTargetId = 1;
    			
    			insertIntoStructuresBelongsToContentTarget(structureId, contentTargetId, db);
    			
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    }
	
	/**
	 * Two-column insert that leaves parent_structure_id and display_order NULL, so a row written
	 * this way has no parent for the tree walks.
	 */
	public void insertIntoStructuresBelongsToContentTarget(int p_structureId, int p_contentTargetId, SQLiteDatabase db)
	{
		db.execSQL("INSERT INTO structure_belongs_to_content_target (structure_id, content_target_id) VALUES(?,?)",
				new String[]
				{
					String.valueOf(p_structureId), String.valueOf(p_contentTargetId)	
				});
	}
	
	/**
	 * Takes the handle as a parameter so the migration can call it before db is set; the
	 * three-argument overload further down does the same insert on the shared handle.
	 */
	public void insertExerciseBelongsToStructure(int p_exerciseId, int p_structureId, int p_display_order, SQLiteDatabase db)
	{
		db.execSQL("INSERT INTO exercise_belongs_to_structure (exercise_id, structure_id, display_order) VALUES(?,?,?)",
				new String[]
				{
					String.valueOf(p_exerciseId), String.valueOf(p_structureId), String.valueOf(p_display_order)	
				});
	}
	
	/**
	 * Returns the name of the structure the exercise is linked to, or an empty string when it has
	 * no link. When it is linked to several structures, the loop keeps the name from the last row
	 * it visits.
	 */
	public String getStructureNameOfExercise(int p_exerciseId)
	{
		String query = "SELECT s.name FROM structure s INNER JOIN exercise_belongs_to_structure ebs ON s.structure_id = ebs.structure_id WHERE exercise_id = ?";

		// Ids are bound as text, but the compared column has INTEGER affinity, so SQLite converts
		// the text to a number before comparing; the other helpers that bind numbers as strings
		// rely on the same rule.
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(p_exerciseId)});
		String structureName = "";
		if (cursor.moveToFirst()) {
			do {
				
				structureName = cursor.getString(0);
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return structureName;
	}
    
	//==================================================DATABASE CONNECTION==========================================
	
	public void openDB()
	{
		// Reuses the handle while it is open; the null test comes first so isDBOpen is never
		// reached with a null handle. The first getWritableDatabase call may run onCreate or
		// onUpgrade before it returns.
		if(db == null || !isDBOpen())
			db = getWritableDatabase();
		Log.i(TAG, "DB Open");
	}
	
	public void closeDB()
	{
		// Skips the close when the handle was never set or is already closed, so a second closeDB
		// does nothing but log.
		if(db != null && isDBOpen())
			db.close();
		Log.i(TAG, "DB Close");
	}
	
	/**
	 * Needs db to be set; openDB and closeDB test for null before calling it.
	 */
	public boolean isDBOpen()
	{
		return db.isOpen();
	}
	
	/**
	 * Begins a transaction on the shared handle. Writes made through db become one unit:
	 * successfullTransaction marks it good and completeTransaction ends it. Without the mark, the
	 * end rolls everything back.
	 */
	public void startTransaction()
	{
		db.beginTransaction();
		
		
	}
	
	/**
	 * Only marks the transaction; nothing is committed until completeTransaction ends it.
	 */
	public void successfullTransaction()
	{
		if(db != null)
			db.setTransactionSuccessful();
	}
	
	/**
	 * Commits when successfullTransaction ran since startTransaction, and rolls back otherwise.
	 */
	public void completeTransaction()
	{
		if(db != null)
			db.endTransaction();
	}
	
	
	//============================DATABASE STRUCTURES==========================
	public void insertStructure(Structure struct)
	{	
		// Writes a new row with is_purchased, is_loaded and is_sampled set to 0, the text "null"
		// in multi_problem_blob and empty loaded_html. A parent_id of -1 becomes the text "null",
		// which the readers turn back into -1. It is a plain INSERT, so an existing structure_id
		// makes it throw; structureExists tells the caller to use updateStructure instead.
		db.execSQL("INSERT INTO structure (structure_id,parent_id,product_id,name,subtitle,multi_problem_blob,description,language," +
				"exercise_count,package_size,is_available,is_buyable,is_purchased," +
				"is_paid_content,is_start_package,is_promotion,date_updated,is_loaded,loaded_html,is_sampled) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new String[]
						{
							String.valueOf(struct.id), (struct.parent_id == -1) ? "null" : String.valueOf(struct.parent_id),
							struct.product_id, struct.name,struct.subTitle,"null",struct.description,struct.language,
							String.valueOf(struct.exerciseCount),String.valueOf(struct.packageSize),
							(struct.is_available)?"1":"0",(struct.is_buyable)?"1":"0","0",
							(struct.is_paidContent)?"1":"0",(struct.is_startPackage)?"1":"0",
							(struct.is_promotion)?"1":"0",struct.lastUpdated, "0", "", "0"
						});
	}
	public void updateStructure(Structure struct)
	{	
		// Overwrites the server fields but leaves is_purchased, is_sampled, the two counts and
		// multi_problem_blob as they are, so purchases and progress survive a content update.
		// is_loaded goes back to 0 and loaded_html is emptied, so the cached HTML is dropped.
		db.execSQL("UPDATE structure SET parent_id=?,product_id=?,name=?,subtitle=?,description=?,language=?,exercise_count=?,package_size=?," +
			"is_available=?,is_buyable=?,is_paid_content=?,is_start_package=?,is_promotion=?,date_updated=?,is_loaded=?,loaded_html=? WHERE structure_id=?",
				new String[]
						{	
							(struct.parent_id == -1) ? "null" : String.valueOf(struct.parent_id),
							struct.product_id, struct.name,struct.subTitle,struct.description,struct.language,
							String.valueOf(struct.exerciseCount),String.valueOf(struct.packageSize),
							(struct.is_available)?"1":"0",(struct.is_buyable)?"1":"0",
							(struct.is_paidContent)?"1":"0",(struct.is_startPackage)?"1":"0",
							(struct.is_promotion)?"1":"0",struct.lastUpdated, "0", "", String.valueOf(struct.id)
						});
	}
	
	//Holds true if structure exists already else false
	public boolean structureExists(int structureId)
	{
		boolean exists = false;
		String query = "SELECT structure_id FROM structure WHERE structure_id=? LIMIT 1";
		
		
		Cursor c=db.rawQuery(query,new String[]
		{String.valueOf(structureId)});
		// LIMIT 1 caps the count at one, so any count above zero means the id exists.
		int count = c.getCount();
		if(count > 0)
			exists =true;
		c.close();
		
		return exists;
	}
	
	/**
	 * Returns the leaves of the tree: rows that have a parent and whose id no row names as its
	 * parent_id. For example, with 1 (parent "null"), 5 (parent 1) and 12 (parent 5), only 12 is
	 * returned; rows stored with the text "null" as parent fail the first test.
	 */
	public ArrayList<Integer> getChildStructures()
	{
		ArrayList<Integer> childIds = new ArrayList<Integer>();
		String query = "SELECT structure_id FROM structure WHERE parent_id <> 'null' AND structure_id NOT IN (SELECT parent_id FROM structure)";
		Cursor c = db.rawQuery(query,null);
		
		if(c.moveToFirst())
		{
			do
			{
				childIds.add(c.getInt(0));
			}
			while(c.moveToNext());
		}
		c.close();
		return childIds;
	}
	
	/**
	 * a structure can be displayed if at least one exercise is in the given structure
	 */
	public boolean isDisplayStructure(int structureId)
	{
		boolean exists = false;
		String query = "SELECT s.structure_id, s.name, s.description, s.is_start_package, s.is_paid_content, " +
				"s.parent_id, s.is_purchased, s.is_buyable, s.exercise_count, s.product_id, s.solved_count, " +
				"s.processed_count, s.subtitle, s.is_promotion, s.is_sampled, s.price " +
				"FROM structure s " +
				"INNER JOIN exercise_belongs_to_structure ebs ON s.structure_id = ebs.structure_id " +
				"WHERE s.structure_id = ?";
		
		// The inner join gives one row per linked exercise, so the count is above zero exactly
		// when at least one link row names this structure; the selected columns themselves are
		// never read.
		Cursor c=db.rawQuery(query,new String[]{String.valueOf(structureId)});
		
		int count = c.getCount();
		if(count > 0)
			exists =true;
		c.close();

		
		return exists;
	}
	
	/**
	 * Marks the structure purchased, then repeats the same call for each child found through
	 * parent_structure_id in the link table, depth first. Each call, at every level, ends by
	 * unlocking the exercises of all purchased structures, so after the outermost call returns the
	 * whole subtree is unlocked. Example: 5 with children 12 and 13 gives three purchase updates
	 * and three unlock updates.
	 */
	public void setStructurePurchase(int structureId)
	{
		db.execSQL("UPDATE structure SET is_purchased = 1 WHERE structure_id = ?", new String[]{String.valueOf(structureId)});
		
		//THEN CHECK FOR CHILD STRUCTURES
		String query = "SELECT structure_id FROM structure_belongs_to_content_target WHERE parent_structure_id = ?";
		  		
  		Cursor c= db.rawQuery(query,new String[]{String.valueOf(structureId)});
  		
  		ArrayList<Integer> childStructureIds = new ArrayList<Integer>();
  		// A structure with no child gives a count of 0, the list stays empty and the recursion
  		// stops there. The link table must hold no cycle, or the calls never end.
  		if(c.getCount() > 0)
  		{
  			if(c.moveToFirst())
			{
				do
				{
					int childStructure = c.getInt(c.getColumnIndex("structure_id"));
					
					childStructureIds.add(childStructure);
				}
				while(c.moveToNext());
			}
  		}
  		
  		// The cursor is closed before the children are handled, so no cursor stays open across the
  		// recursive calls.
  		c.close();
  		
  		if(childStructureIds.size() > 0)
  		{
  			for(int i = 0; i < childStructureIds.size(); i++)
  			{
  	  			setStructurePurchase(childStructureIds.get(i));
  	  		}
  		}
		
		// Works over every purchased structure, not only this subtree; running it again gives the
		// same result, because it only ever sets the flag to 1.
		String query2 = "UPDATE exercises SET isExerciseUnlocked = 1 WHERE exercise_id IN " +
				"(SELECT e.exercise_id FROM exercises e " +
				"INNER JOIN exercise_belongs_to_structure ebts ON e.exercise_id = ebts.exercise_id " +
				"WHERE ebts.structure_id IN (SELECT s.structure_id FROM structure s WHERE s.is_purchased=1))";
		db.execSQL(query2);
	}
	
	/**
	 * The same marking walk on a handle passed in, for use while onUpgrade runs. Unlike the
	 * one-argument version, it leaves isExerciseUnlocked untouched.
	 */
	public void setStructurePurchase(int structureId, SQLiteDatabase db)
	{
		db.execSQL("UPDATE structure SET is_purchased = 1 WHERE structure_id = ?", new String[]{String.valueOf(structureId)});
		
		//THEN CHECK FOR CHILD STRUCTURES
		String query = "SELECT structure_id FROM structure_belongs_to_content_target WHERE parent_structure_id = ?";
  		
  		Cursor c= db.rawQuery(query,new String[]{String.valueOf(structureId)});
  		
  		ArrayList<Integer> childStructureIds = new ArrayList<Integer>();
  		if(c.getCount() > 0)
  		{
  			if(c.moveToFirst())
			{
				do
				{
					int childStructure = c.getInt(c.getColumnIndex("structure_id"));
					
					childStructureIds.add(childStructure);
				}
				while(c.moveToNext());
			}
  		}
  		
  		c.close();
  		
  		if(childStructureIds.size() > 0)
  		{
  			for(int i = 0; i < childStructureIds.size(); i++)
  			{
  	  			setStructurePurchase(childStructureIds.get(i), db);
  	  		}
  		}
	}


    /**
     * Marks the structure sampled, then every descendant reached through the parent_id column of
     * structure, depth first. This walk follows parent_id, while the purchase walk follows
     * parent_structure_id in the link table. Example: 1 with children 5 and 6 gives three updates.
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
        // Closed before recursing, as in the purchase walk, so no cursor stays open across the
        // calls.
        cursor.close();

        // mark all sub structures recursively
        if (subStructureIds.size()>0){
            for (int i = 0; i<subStructureIds.size();i++){
                setStructureSampled(subStructureIds.get(i));
            }
        }



    }

    /**
     * The same sampling walk on a handle passed in, for use while db is not set.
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

    /**
     * True when the structure has at least one direct child, by parent_id, that is free
     * (is_buyable = 0) or both buyable and purchased. A child whose is_buyable is NULL matches
     * neither side of the test.
     */
    public boolean containsFreeOrPurchasedStructure(int structureId){

        boolean hasSub = false;

        String query = "SELECT * FROM structure WHERE parent_id = ? AND ((is_purchased =1 AND  is_buyable =1) OR is_buyable=0)";

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(structureId)});

        hasSub = cursor.getCount()>0;

        cursor.close();

        return hasSub;
    }

    /**
     * Stores the text in multi_problem_blob, the column insertStructure fills with the text
     * "null"; the readers read it back with getString into problem_blolb.
     */
    public void updateStructureContent(int id,String content){
        String query = "UPDATE structure SET multi_problem_blob=? WHERE structure_id=?";
        db.execSQL(query,new String[]{content,String.valueOf(id)});
    }

    /**
     * Reads every structure, purchased ones first and then by name. The same field-by-field copy
     * is repeated in each structure reader below, so a new column has to be added to each of them.
     */
    public ArrayList<Structure> getAllStructures(){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        String query = "SELECT * FROM structure ORDER BY is_purchased DESC,name";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do {
                Structure structure = new Structure();
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                // parent_id can be SQL NULL or the text "null" written for -1; both become -1, and
                // any other value is read as an int.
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
     * Structures offered for sale: buyable, not a start package and not yet purchased. A NULL in
     * any of the three flags makes the row fail the test and be left out.
     */
    public ArrayList<Structure> getAllBuyableStructures(){
        ArrayList<Structure> structures = new ArrayList<Structure>();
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

    /**
     * Takes the ids as one comma-separated string, trims each part, skips empty parts and binds
     * each one as a parameter. For example, " 3, ,7" gives IN (?,?) with 3 and 7. A null or blank
     * string gives IN (), which SQLite accepts and which matches no row.
     */
    public ArrayList<Structure> getStructuresByIds(String ids){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        ArrayList<String> idArgs = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        if (ids != null){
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

    /**
     * Every purchased row, buyable or not, so children marked by the purchase walk are included;
     * it takes a handle so it can run without db being set.
     */
    public ArrayList<Structure> getAllPurchasedSubStructures(SQLiteDatabase db){
        ArrayList<Structure> structures = new ArrayList<Structure>();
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
     * Purchased rows whose own is_buyable is 1; the purchased-package migration starts one walk
     * from each of them.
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

    /**
     * Sampled rows that are buyable; doMigrationForSample starts from these and marks their
     * descendants.
     */
    public ArrayList<Structure> getAllSampleStructures(SQLiteDatabase db){
        ArrayList<Structure> structures = new ArrayList<Structure>();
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

    /**
     * Start packages linked to the given content target. Free ones come first (is_paid_content 0
     * before 1), then they are sorted by name without regard to case. structure_id is present in
     * both joined tables with the same value, so reading it by name gives the same id either way,
     * and a structure with two link rows to the target shows up twice.
     */
    public ArrayList<Structure> getParentStructures(int studyTarget){
        ArrayList<Structure> structures = new ArrayList<Structure>();
        String query = "SELECT * FROM structure s INNER JOIN structure_belongs_to_content_target sbct ON s.structure_id = sbct.structure_id " +
                "WHERE sbct.content_target_id = ? AND s.is_start_package = 1 ORDER BY s.is_paid_content, UPPER(s.name) ASC";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(studyTarget)});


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

	/*** returns sub structures of instance **/

	public ArrayList<Structure> childStructuresForStructureId(int structure_id,String space) {
		// Direct children by parent_id, purchased first and then by name without regard to case.
		// Only some columns are selected, so fields such as language, price, is_available and
		// is_paidContent keep what new Structure() gives them. The space argument is copied onto
		// each result unchanged.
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

				String parentIdText = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (parentIdText == null || c.getString(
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
				structure.space = space;

				arRes.add(structure);
			} while (c.moveToNext());
		}

		c.close();

		return arRes;
	}


	/**
	 * Bought buyable structures plus structure 1 whatever its flags, ordered by id, so structure
	 * 1, when present, comes before any higher id.
	 */
	public ArrayList<Structure> getParentExamStructures() {
		ArrayList<Structure> arRes = new ArrayList<Structure>();

		Cursor c = db
				.rawQuery(
						"SELECT * FROM structure WHERE (is_purchased = 1 AND is_buyable = 1) OR structure_id = 1 ORDER BY structure_id",
						null);
		if (c.moveToFirst()) {

			do {
				Structure structure = new Structure();
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String parentIdText = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (parentIdText == null || c.getString(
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
	 * Same filter as containsFreeOrPurchasedStructure, but it returns the matching children as
	 * objects, purchased first and then by name.
	 */
	public ArrayList<Structure> getFreePurchasedStructures(int structure_id) {
		ArrayList<Structure> arRes = new ArrayList<Structure>();

		Cursor c = db
				.rawQuery(
						"SELECT * FROM structure WHERE parent_id=?  AND  ((is_purchased = 1 AND is_buyable =1)  OR  is_buyable =0) ORDER BY is_purchased DESC,name",
						new String[] { String.valueOf(structure_id) });
		if (c.moveToFirst()) {

			do {
				Structure structure = new Structure();
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String parentIdText = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (parentIdText == null || c.getString(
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
	 * structure is found. If it reaches a start package first, or the top of the chain, the result
	 * is true unless that structure is paid content. Example: for a chain 12 -> 5 -> 1 where only
	 * 5 is buyable and purchased, the result is true after two lookups.
	 */
	public boolean isStructureBought(int structure_id) {
		Structure structure = new Structure();
		structure.is_startPackage = false;
		// walk up the content tree until a purchased structure or a start package is reached
		do {
			Log.i("DBZenreFen","Structure Id: " + structure_id);
			Cursor c = db
					.rawQuery(
							"SELECT * FROM structure WHERE structure_id=? LIMIT 1",
							new String[] { String.valueOf(structure_id) });
			// With no row for the id, the fields from the previous pass are kept and the checks
			// below act on them; on the first pass they are the fields of new Structure().
			if (c.moveToFirst()) {
				structure.id = c.getInt(c.getColumnIndex("structure_id"));
				String parentIdText = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (parentIdText == null || c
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
			// Tested before the start-package check, so a start package that is itself bought and
			// buyable also gives true.
			if(structure.is_buyable && structure.is_purchased){
				return true;
			}
			// A start package or a bought structure ends the walk, and so does the top of the chain.
			if(structure.is_startPackage){
				break;
			}
			c = db
					.rawQuery(
							"SELECT * FROM structure_belongs_to_content_target WHERE structure_id = ?",
							new String[] { String.valueOf(structure_id) });
			// Only the first link row is used when a structure has several parents. With no link
			// row there is no parent left to climb to, and the walk ends here.
			if(c.moveToFirst()){
				// A parent stored as NULL or as the text "null" reads as 0 through getInt, so the
				// next pass looks up id 0. If no row has that id, the last row's fields stay and
				// the walk ends when no link row is found for 0.
				structure_id = c.getInt(c.getColumnIndex("parent_structure_id"));
			}else{
				c.close();
				break;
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
	 * purchased structure on the way up, or the id of the start package (or of the top of the
	 * chain) if that structure is not paid content, otherwise 0. For the chain 12 -> 5 -> 1 with
	 * 5 bought, it returns 5.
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
				String parentIdText = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (parentIdText == null || c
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
				// Returns at the first bought and buyable structure, before the start-package
				// check, so such a start package is returned as itself.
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
			}else{
				c.close();
				break;
			}
			c.close();
		} while (true);
		// Decided on the structure where the walk stopped: its id when it is free content, and 0
		// when it is paid content that was not bought on the way up.
		if(!structure.is_paidContent){
			return structure.id;
		}
		else{
			return 0;
		}
	}

	/**
	 * Children through the link table instead of parent_id. parent_structure_id is selected as
	 * parent_id so the shared parent parsing works, and rows come purchased first, then by
	 * display_order. Fields that are not selected, such as language, packageSize and is_available,
	 * stay at what new Structure() gives them.
	 */
	public ArrayList<Structure> getChildStructures(int structureId) {
		ArrayList<Structure> arRes = new ArrayList<Structure>();
		Cursor c = db
				.rawQuery(
						"SELECT s.structure_id, s.name, s.description, s.is_start_package, s.is_paid_content, sbct.parent_structure_id AS parent_id, s.is_purchased, s.is_buyable, s.exercise_count, s.product_id, s.solved_count, s.processed_count, s.subtitle, s.loaded_html, s.is_promotion, s.is_sampled, s.price FROM structure s INNER JOIN structure_belongs_to_content_target sbct ON sbct.structure_id = s.structure_id WHERE sbct.parent_structure_id = ? ORDER BY s.is_purchased DESC, sbct.display_order ASC",
						new String[] { String.valueOf(structureId) });
		if (c.moveToFirst()) {

			do {
				Structure structure = new Structure();
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String parentIdText = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (parentIdText == null || c.getString(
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

		// The inner join means a structure with no link row is not found, and the blank new
		// Structure() is returned. The parent comes from the link table, which
		// setExerciseProcessed and setExerciseSolved follow when they climb through this method.
		Cursor c = db
				.rawQuery(
						"SELECT s.structure_id, s.name, s.description, s.is_start_package, s.language, s.package_size, s.is_available, s.multi_problem_blob, s.is_loaded, s.loaded_html, s.is_paid_content, sbct.parent_structure_id AS parent_id, s.is_purchased, s.is_buyable, s.exercise_count, s.product_id, s.solved_count, s.processed_count, s.subtitle, s.is_promotion, s.is_sampled, s.price FROM structure s INNER JOIN structure_belongs_to_content_target sbct ON sbct.structure_id = s.structure_id WHERE s.structure_id = ? LIMIT 1",
						new String[] { String.valueOf(structure_id) });
		if (c.moveToFirst()) {

			do {
				structure.id = c
						.getInt(c.getColumnIndex("structure_id"));

				String parentIdText = c.getString(c.getColumnIndex("parent_id"));
				structure.parent_id = (parentIdText == null || c.getString(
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


    /**
     * Finds a structure by product id, taking its parent from structure.parent_id rather than the
     * link table; with no match the new Structure() is returned with its default fields.
     */
    public Structure getStructureByProductId(String productId) {
        Structure structure = new Structure();
        String querry = "SELECT * FROM structure WHERE product_id= ? LIMIT 1";
        Cursor cursor = db.rawQuery(querry, new String[]{productId});
        if (cursor.moveToFirst()) {
            do {
                structure.id = cursor.getInt(cursor.getColumnIndex("structure_id"));
                structure.parent_id = (cursor.getString(cursor.getColumnIndex("parent_id")) == null || cursor.getString(cursor.getColumnIndex("parent_id")).equals("null")) ? -1 : cursor.getInt(cursor.getColumnIndex("parent_id"));
                structure.product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                structure.name = cursor.getString(cursor.getColumnIndex("name"));
                structure.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                structure.description = cursor.getString(cursor.getColumnIndex("description"));
                structure.language = cursor.getString(cursor.getColumnIndex("language"));
                structure.exerciseCount = cursor.getInt(cursor.getColumnIndex("exercise_count"));
                structure.packageSize = cursor.getInt(cursor.getColumnIndex("package_size"));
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

    /**
     * Returns product ids (column 1 of the result), not names, of buyable structures that are not
     * purchased. A NULL is_purchased fails the <> 1 test and is left out.
     */
    public ArrayList<String> getAllPurchasablePackageNames() {
        ArrayList<String> names = new ArrayList<>();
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

    /**
     * Updates every row carrying that product id, so structures sharing one product id all get the
     * same price.
     */
    public void setStructurePrice(String productId, String price) {
        db.execSQL("UPDATE structure SET price = ? WHERE product_id =?", new String[]{price, productId});
    }

    /**
     * Caches the rendered HTML and sets is_loaded to 1; setStructureUpdated below sets both back
     * so the cache is dropped.
     */
    public void setStructureLoaded(int strId, String loadedHTML) {
        db.execSQL("UPDATE structure SET is_loaded=? ,loaded_html=?WHERE structure_id=?", new String[]{"1", loadedHTML, String.valueOf(strId)});
    }

    public void setStructureUpdated(int strId) {
        db.execSQL("UPDATE structure SET is_loaded=? ,loaded_html=?WHERE structure_id=?", new String[]{"0", "", String.valueOf(strId)});
    }

    /**
     * First recounts the structure's own processed exercises through the link table. It then
     * climbs parent_structure_id and sets each ancestor to the sum of processed_count over the
     * rows whose parent_id is that ancestor. Example: leaf 12 with 3 processed exercises under 5,
     * whose other child holds 4, gives 12 = 3, then 5 = 7, then the parent of 5 summed again.
     */
    public void updateProcessCount(int strId) {
        boolean run = true;
        int parent;
        Log.i("DBZenreFen", "process update : " + strId);
        db.execSQL("UPDATE structure SET processed_count = ( SELECT COUNT(*) FROM exercises e INNER JOIN exercise_belongs_to_structure ebs ON e.exercise_id = ebs.exercise_id WHERE e.is_processed = 1 AND ebs.structure_id = " + strId + ") WHERE structure_id =  " + strId);
        // walk up the parent chain and re-sum the counts of each ancestor
        while (run) {
            String query = "SELECT parent_structure_id FROM structure_belongs_to_content_target WHERE structure_id = ? LIMIT 1";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(strId)});
            // The climb ends when the current id has no link row or its parent is stored as the
            // text "null", which the four-argument insertIntoStructuresBelongsToContentTarget
            // writes for a null parent.
            if (cursor.moveToFirst() && !cursor.getString(0).equals("null"))
                parent = cursor.getInt(0);
            else {
                parent = -1;
                run = false;
            }
            cursor.close();
            Log.i("DBZenreFen", "process update : --- " + parent);
            if (parent != -1) {
                // Sums only the direct children found by parent_id, so exercises linked straight
                // to the ancestor are not added to its count.
                db.execSQL("UPDATE structure SET processed_count = ( SELECT SUM(processed_count) FROM structure WHERE parent_id =? ) WHERE structure_id=?", new String[]{String.valueOf(parent), String.valueOf(parent)});
                strId = parent;
            }

        }
    }

    /**
     * Same recount and climb as updateProcessCount, using is_solved and solved_count.
     */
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
     * Climbs with getStructureByid until it reaches a structure with a non-empty product_id and
     * returns that id. For example, 12 with an empty product id under 5 with a product id returns
     * 5. Any exception during the climb is printed and gives 0.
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
     * INSERT OR REPLACE on theory_id, so inserting an existing id replaces the whole row.
     * is_opened is not listed, so a replaced row gets its default 0 again, and is_loaded is
     * written as 0 with empty HTML.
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
     * Also replaces the whole row, so an existing theory keeps only its id and name; content and
     * the flags not listed become NULL or their defaults.
     */
    public void insertTheoryNames(int id, String name) {
        db.execSQL(
                "INSERT OR REPLACE INTO theory (theory_id, name) VALUES(?, ?)",
                new String[]{String.valueOf(id),
                        name});
    }


    /**
     * Unlike the replacing inserts, this keeps is_opened; it also drops the cached HTML by setting
     * is_loaded to 0.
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
     * True whenever a row with the id exists, including a row created by insertTheoryNames with no
     * content.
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
     * True only when the row exists and its content is not NULL, so a row with only a name counts
     * as missing here.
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
     * Returns an empty Theory for an unknown id. topic_id that is NULL or the text "null", in any
     * letter case, becomes -1.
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
     * Same copy as getTheoryByID, but an unknown id returns null, so a caller can test for a miss.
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


    /**
     * Substring match on the name with LIKE, bound as a parameter; a % or _ typed by the user acts
     * as a wildcard. SQLite's default LIKE ignores letter case only for ASCII letters.
     */
    public ArrayList<Theory> getTheorySearchByName(String name) {
        String likePattern = "%" + name + "%";
        ArrayList<Theory> list = new ArrayList<Theory>();
        String query = "SELECT * FROM theory WHERE name LIKE ? ORDER BY name";
        Cursor cursor = db.rawQuery(query, new String[]{likePattern});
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
        // ids is placed into the SQL text as given, so it has to be a comma-separated list of
        // numbers, as searchTheoriesForPhrase builds it. An empty string gives IN (), which
        // matches nothing and returns an empty list.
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

    /**
     * Caches the rendered HTML for the theory; updateTheory and insertTheory clear it again.
     */
    public void setTheoryLoaded(int id, String html) {
        db.execSQL(
                "UPDATE theory SET is_loaded=? ,loaded_html=?WHERE theory_id=?",
                new String[]{"1", html, String.valueOf(id)});
    }

    /**
     * Plain INSERT on the (group_id, content_target_id) key, so inserting the same pair twice
     * throws; deleteMetaGroup empties the table before a reload.
     */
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

    /**
     * Plain INSERT on the (meta_id, content_target_id) key, so inserting the same pair twice
     * throws; deleteMetaSource empties the table.
     */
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

    /**
     * Every target except id 1, the target the API 2 migration creates for existing content.
     * is_activated is read as an int, and setContentTargetActive writes 1 there.
     */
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

    public ContentTargets getContentTargetById(int id) {
        ContentTargets contentTarget = new ContentTargets();
        // == is SQLite's equality operator; with no match the returned object keeps its default
        // fields.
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
        // INSERT OR REPLACE on its own would reset is_activated to 0. The subquery reads the
        // current value before the row is replaced, and COALESCE gives 0 for a new id. Example:
        // target 4 that is already active keeps 1 after it is written again.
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
     * Returns only the structure ids, each wrapped in an object, of buyable structures with a
     * product id that are linked to the target; the other selected columns are not read.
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

    public void insertIntoStructuresBelongsToContentTarget(int structureId, int contentTargetId, Integer parentStructureId, int displayOrder) {
        // String.valueOf on a null Integer gives the text "null", so a top-level link stores that
        // text and not SQL NULL; updateProcessCount and updateSolvedCount stop their climb on it.
        db.execSQL("INSERT INTO structure_belongs_to_content_target (structure_id, content_target_id, parent_structure_id, display_order) VALUES(?,?,?,?)",
                new String[] {
                    String.valueOf(structureId),
                    String.valueOf(contentTargetId),
                    String.valueOf(parentStructureId),
                    String.valueOf(displayOrder)
                });
    }

    public void insertIntoBulkPurchases(BulkPurchase bulkPurchase) {
        // String.valueOf turns null fields into the text "null". A row with the same id replaces
        // the earlier one, but its package rows are kept apart in bulk_purchase_packages.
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

    /**
     * Removes every package row of one bulk purchase, so a caller can replace its list by deleting
     * and then inserting each package.
     */
    public void deleteFromBulkPurchasePackages(int bulkPurchaseId) {
        db.execSQL("DELETE FROM bulk_purchase_packages WHERE bulk_purchase_id = ?",
                new String[]{String.valueOf(bulkPurchaseId),
                });
    }


    /**
     * Bulk Purchases
     **/
    // get BulkPurchases belongs to structure_id
    public ArrayList<BulkPurchase> getBulkPurchases(int structure_id) {
        // Reads the bulk purchases to show below a structure, then fills each one's package list
        // with one more query per purchase, after the first cursor is closed.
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
        cursor.close();

        // get the structure_ids the bulkpurchases belongs to
        for (int i = 0; i < bulkPuchases.size(); i++) {
            bulkPuchases.get(i).structureIdsList = getBulkPurchasePackages(bulkPuchases.get(i).id);
        }

        return bulkPuchases;

    }// end getBulkPurchases()

    //get the bulk puchase information
    public BulkPurchase getBulkPurchaseById(int id) {
        // With no match the object keeps its default id, and the package lookup below runs for
        // that default id.
        Cursor cursor = db.rawQuery("SELECT * FROM bulk_purchase WHERE id = ? ", new String[]{String.valueOf(id)});
        Log.i("DBZenreFen", "rs.getCount() : " + cursor.getCount());

        BulkPurchase bulkPurchase = new BulkPurchase();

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
        db.execSQL("DELETE FROM structure_belongs_to_content_target");

    }

    // Exercise belongs to structure id
    public void insertExerciseBelongsToStructure(int exerciseId, int structureId, int displayOrder) {
        // Plain insert with no key, so the same triple can be stored twice;
        // isExerciseBelongsToStructureAvailable checks the exact triple first.
        db.execSQL("INSERT INTO exercise_belongs_to_structure (exercise_id, structure_id, display_order) " +
                        "VALUES(?,?,?)",
                new String[]{String.valueOf(exerciseId), String.valueOf(structureId), String.valueOf(displayOrder)}
        );
    }// end insertExerciseBelongsToStructure

    // check if a certain exercise_id with its structure_id already added
    public boolean isExerciseBelongsToStructureAvailable(int exerciseId, int structureId, int displayOrder) {
        // Matches on all three values, so the same exercise and structure with another
        // display_order counts as absent.
        Cursor cursor = db.rawQuery("SELECT * FROM exercise_belongs_to_structure WHERE " +
                        "exercise_id = ? AND structure_id = ? AND display_order = ?",
                new String[]{String.valueOf(exerciseId), String.valueOf(structureId), String.valueOf(displayOrder)}
        );

        boolean isExerciseBelongsToStructureAvailable = cursor.getCount() > 0;
        cursor.close();

        return isExerciseBelongsToStructureAvailable;
    }// end isExerciseBelongsToStructureAvailable

    public void deleteExerciseBelongsStructure() {

        // Collects structures that are sampled, not purchased and not buyable. All exercise links
        // except those of these structures are then deleted. Ids are joined with commas and the
        // trailing comma is cut, so 4 and 9 give "4,9".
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
        if (structureIds.length() > 1) {
            structureIds = structureIds.substring(0, structureIds.length() - 1);
        }
        Log.i("DBZenreFen", "structureIds : " + structureIds);


        sql = "DELETE FROM exercise_belongs_to_structure WHERE NOT structure_id IN (" + structureIds + ")";
        db.execSQL(sql);

    }

    public void deleteExerciseBelongsStructure(int exercise_id, int purchased_structure_id) {
        // The same keep list for one exercise, here without the buyable filter: its links to
        // sampled, unpurchased structures stay, and every other link of that exercise is deleted.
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

        sql = "DELETE FROM exercise_belongs_to_structure WHERE exercise_id = ? AND NOT structure_id IN (" + structureIds + ")";
        db.execSQL(sql, new String[]{String.valueOf(exercise_id)});
    }

    /**
     * Insert Exercise
     **/
    public void insertExercise(Exercise exercise) {
        // New rows start unsolved, unprocessed and not loaded; isExerciseUnlocked and is_opened
        // are left to their default 0. A parent_id of -1 is stored as the text "null", which
        // getExerciseByStructureId matches to find top-level exercises.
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
        // Leaves is_solved, is_processed, is_opened and isExerciseUnlocked as they are, so
        // progress and unlocks survive a content update; the HTML cache is cleared.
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
        // LIMIT 1 keeps the count at zero or one, so any positive count means the exercise is
        // present.
        Cursor cursor = db.rawQuery("SELECT exercise_id FROM exercises WHERE exercise_id=? LIMIT 1",
                new String[]{String.valueOf(id)});

        boolean exerciseExists = cursor.getCount() > 0;
        cursor.close();

        return exerciseExists;

    }// end exerciseExists()

    // get an exercise by its id from exercises table
    public Exercise getExerciseById(int id) {
        // An unknown id returns the new Exercise with its default fields. LIMIT 1 means the loop
        // runs at most once.
        Exercise exercise = new Exercise();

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

        // Each id is bound as its own parameter. GROUP BY e.exercise_id keeps one row per
        // exercise, and SQLite picks which link row supplies structure_id when there are several.
        // Exercises with no link row are left out by the inner join.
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
                exercise.duration = cursor.getInt(cursor.getColumnIndex("duration"));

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

        // Only top-level exercises: parent_id is compared with the text "null" that insertExercise
        // writes for -1, so a row whose parent is SQL NULL does not match. DISTINCT merges
        // repeated link rows, and results follow display_order.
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
        // Ids are split, trimmed and bound one per placeholder. An empty string splits into one
        // empty id, which matches no exercise, so an empty search result gives an empty list.
        String[] idArgs = splitIds(ids);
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

        // Returns the exercise once when it is linked to at least one existing structure, and an
        // empty list otherwise; the joined link and structure rows only decide whether it appears.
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
        // null gives no ids. Parts are trimmed but empty ones are kept, so "3,,5" yields three
        // values with an empty middle one.
        if (ids == null) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    // build a list of "?" placeholders for an IN clause
    private static String placeholders(int count) {
        // Example: a count of 3 gives "?,?,?", and 0 gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }


        public ArrayList<Exercise> getChildExercises(int parent_id) {

            ArrayList<Exercise> results = new ArrayList<Exercise>();
            Exercise e;

            // Exercises whose parent_id equals the given id. is_loaded and loadedHtml are not read
            // here, so they keep their defaults.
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
                        e.parent_id = -1;
                    }

                    e.isSolved = rs.getInt(rs.getColumnIndex("is_solved")) != 0;
                    e.isProcessed = rs.getInt(rs.getColumnIndex("is_processed")) != 0;
                    e.isOpened = rs.getInt(rs.getColumnIndex("is_opened")) != 0;
                    e.hasManySolutions = rs.getInt(rs.getColumnIndex("has_many_solutions")) != 0;
                    e.problemSingle = rs.getString(rs.getColumnIndex("text_problem_single"));
                    e.problemMultiple = rs.getString(rs.getColumnIndex("text_problem_multiple"));
                    e.lastUpdate = rs.getString(rs.getColumnIndex("date_updated"));
                    e.isUnlocked = (rs.getInt(rs.getColumnIndex("isExerciseUnlocked")) == 1);

                    results.add(e);

                }
                while (rs.moveToNext());
            }
            rs.close();
            return results;
        }

        public void setExerciseProcessed(int exerciseId) {
            // Marks the exercise processed, then adds 1 to processed_count on its structure and on
            // each ancestor found through getStructureByid's parent. CASE WHEN processed_count
            // treats NULL and 0 alike and gives 1. Example: an exercise under 12, with 12 under
            // top-level 5, gives "12,5" and both counts rise by one. Nothing checks whether the
            // exercise was processed already, so it should be called once per exercise.
            db.execSQL("UPDATE exercises SET is_processed = ? WHERE exercise_id=?", new String[]{"1", String.valueOf
                    (exerciseId)});

            // Collect the exercise's structure and all of its ancestors
            int structureId = getAllParentStructureIdForExercise(exerciseId);
            String parentStructureIds = structureId + ",";
            Structure structure = getStructureByid(structureId);
            Log.i("DBZenreFen", "structure.parent_id : " + structure.parent_id);
            // The climb stops at a parent of -1 or 0; a parent stored as the text "null" is read
            // as -1 by getStructureByid.
            while (structure.parent_id > 0) {
                structure = getStructureByid(structure.parent_id);
                parentStructureIds += structure.id + ",";
            }

            // Cuts the trailing comma. The string always starts with one id and its comma, so this
            // never cuts into a number.
            parentStructureIds = parentStructureIds.substring(0, parentStructureIds.length() - 1);
            Log.i("DBZenreFen", "parentStructureIds : " + parentStructureIds);
            db.execSQL("UPDATE structure SET processed_count = (CASE WHEN processed_count THEN processed_count + 1 ELSE 1 " +
                    "END) WHERE structure_id IN (" + parentStructureIds + ")");
        }

        public int getAllParentStructureIdForExercise(int exerciseId) {

            // Returns a single structure id: among the structures the exercise is linked to that
            // also have a content-target link, the one on the last row the cursor visits, or 0
            // when there is none.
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
                    structureId = rs.getInt(rs.getColumnIndex("structure_id"));
                }
                while (rs.moveToNext());
            }
            rs.close();

            return structureId;
        }

        public void setExerciseSolved(int exerciseId) {
            // Same as setExerciseProcessed, for is_solved and solved_count.
            db.execSQL("UPDATE exercises SET is_solved = ? WHERE exercise_id=?", new String[]{"1", String.valueOf
                    (exerciseId)});

            // Collect the exercise's structure and all of its ancestors
            int structureId = getAllParentStructureIdForExercise(exerciseId);
            String parentStructureIds = structureId + ",";
            Structure structure = getStructureByid(structureId);
            Log.i("DBZenreFen", "structure.parent_id : " + structure.parent_id);
            while (structure.parent_id > 0) {
                structure = getStructureByid(structure.parent_id);
                parentStructureIds += structure.id + ",";
            }

            parentStructureIds = parentStructureIds.substring(0, parentStructureIds.length() - 1);
            Log.i("DBZenreFen", "parentStructureIds : " + parentStructureIds);
            db.execSQL("UPDATE structure SET solved_count = (CASE WHEN solved_count THEN solved_count + 1 ELSE 1 END) WHERE " +
                    "structure_id IN (" + parentStructureIds + ")");
        }

    public void setExerciseOpened(int exerciseId) {
        db.execSQL("UPDATE exercises SET is_opened = ? WHERE exercise_id=?", new String[]{"1", String.valueOf
                (exerciseId)});
    }

    /**
     * Caches the rendered HTML for the exercise; updateExercise clears it again.
     */
    public void setExerciseLoaded(int exerciseId, String html) {
        db.execSQL("UPDATE exercises SET is_loaded=? ,loaded_html=?WHERE exercise_id=?", new String[]{"1", html,
                String.valueOf(exerciseId)});
    }

        public boolean structureHasExercise(int structureId) {

            boolean result;

            // Checks the structure_id column on exercises, not the link table, so a link added
            // only through exercise_belongs_to_structure is not seen here.
            Cursor rs = db.rawQuery("SELECT exercise_id FROM exercises WHERE structure_id=?", new String[]{String.valueOf(structureId)});

            result = rs.moveToFirst();

            rs.close();
            Log.i("DBZenreFen", "structureHasExercise : " + result);
            return result;
        }

        public void insertTips(Tip tip) {
            // A group of -1 is stored as the text "null", which getTipsByExerciseId turns back
            // into -1.
            db.execSQL("INSERT INTO tips (tip_id , exercise_id , text , solution, sort_order, tip_group, tip_group_name) VALUES" +
                    "(?,?,?,?,?,?,?)", new String[]{String.valueOf(tip.id), String.valueOf(tip.exerciseId), tip
                    .text, tip.solution, String.valueOf(tip.sortOrder), tip.group == -1 ? "null" : String
                    .valueOf(tip.group), tip.groupName});
        }

        public void updateTip(Tip tip) {
            // Writes group as a number even when it is -1, so an updated tip holds -1 instead of
            // the text "null"; both read back as -1.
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

        /**
         * Tips of one exercise ordered by sort_order.
         */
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

        /**
         * Returns at most one tip, the first by sort_order for the group name, because only the
         * first cursor row is read.
         */
        public ArrayList<Tip> getTipGroups(String groupName) {
            Log.i("DBZenreFen", "get Tip Group by id : " + groupName);
            ArrayList<Tip> results = new ArrayList<Tip>();
            Tip t;

            Cursor rs = db.rawQuery("SELECT * FROM tips WHERE tip_group_name=? ORDER BY sort_order", new String[]{groupName});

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
            // A topicId of -1 is stored as the text "null"; getAllTags turns that text back into
            // -1.
            db.execSQL("INSERT INTO tags (tag_id , topic_id , name " +
                    ") VALUES(?,?,?)", new String[]{String.valueOf(tag.id), tag.topicId == -1 ? "null" : String.valueOf
                    (tag.topicId), tag.name});
        }

        public void deleteAllTags() {
            db.execSQL("DELETE FROM tags");
        }

        public void updateTag(Tag tag) {
            // Writes topicId as a number even when it is -1; getAllTags reads a stored -1 as -1 as
            // well.
            db.execSQL("UPDATE tags  SET topic_id =?, name =? WHERE tag_id=?", new String[]{String.valueOf(tag.topicId)
                    , tag.name, String.valueOf(tag.id)});
        }

        public boolean tagExists(int tag_id) {
            Cursor rs = db.rawQuery("SELECT tag_id FROM tags WHERE tag_id=? LIMIT 1", new String[]{String.valueOf(tag_id)});
            boolean result = (rs.getCount() > 0);
            rs.close();
            return result;
        }

        /**
         * Returns an empty string for an unknown tag id.
         */
        public String getTagName(int tag_id) {
            Cursor rs = db.rawQuery("SELECT name FROM tags WHERE tag_id=? LIMIT 1", new String[]{String.valueOf(tag_id)});
            String result = "";
            if (rs.moveToFirst()) {
                do {
                    result = rs.getString(rs.getColumnIndex("name"));
                }
                while (rs.moveToNext());
            }
            rs.close();
            return result;
        }

        /**
         * All tags sorted by name; topic_id holding the text "null" becomes -1.
         */
        public ArrayList<Tag> getAllTags() {
            ArrayList<Tag> results = new ArrayList<Tag>();
            Tag t;
            Cursor rs = db.rawQuery("SELECT * FROM tags ORDER BY name", null);

            if (rs.moveToFirst()) {
                do {
                    t = new Tag();
                    t.name = rs.getString(rs.getColumnIndex("name"));
                    t.id = rs.getInt(rs.getColumnIndex("tag_id"));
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

        /**
         * True when the exercise and tag pair is linked at least once.
         */
        public boolean exercisehastagExists(int exerciseId, int tagId) {
            Cursor rs = db.rawQuery("SELECT tag_id FROM exercisehastag WHERE tag_id=? AND exercise_id=? LIMIT 1", new
                    String[]{String.valueOf(tagId), String.valueOf(exerciseId)});
            boolean result = (rs.getCount() > 0);
            rs.close();
            return result;
        }

        /**
         * Returns an empty string for an unknown key, and null when the stored value is NULL.
         */
        public String getSettingsValue(String setting_key) {

            Cursor rs = db.rawQuery("SELECT settings_value FROM settings WHERE settings_key=? LIMIT 1", new String[]{setting_key});

            String result = "";
            if (rs.moveToFirst()) {
                result = rs.getString(0);
            }

            rs.close();
            return result;
        }

        public void updateSettings(String key, String value) {
            // Adds the key or overwrites its value through the UNIQUE key; the log line carries
            // both key and value.
            Log.i("DBZenreFen", "Setting Update : Key - " + key + " Value - " + value);
            db.execSQL("INSERT OR REPLACE INTO settings (settings_key, settings_value) VALUES (?,?)", new String[]{key, value});
        }

        /**
         * Inserts the list and then reads the highest id. With AUTOINCREMENT that is the row just
         * added, provided no other insert runs between the two statements. -1 is returned only
         * when the table is empty after the insert.
         */
        public int insertWatchList(String name) {

            db.execSQL("INSERT INTO watchlist (name) VALUES(?)", new String[]{name});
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

        /**
         * Exact name match; = in SQLite compares case-sensitively by default, so "Math" and "math"
         * are different lists.
         */
        public boolean wathlistWxists(String watchlistName) {

            Cursor rs = db.rawQuery("SELECT * FROM watchlist WHERE name=?", new String[]{watchlistName});

            boolean result = rs.moveToFirst();
            rs.close();
            return result;
        }

        /**
         * Adds the item only when the same list, theory and exercise are not stored yet. -1 is
         * written and compared as the text "null", so an exercise item has theory_id "null" and is
         * found again by the same query.
         */
        public void insertWatchListItem(int watchList_table_id, int theory_id, int exercise_id) {
            Boolean flag = false;
            Cursor rs = db.rawQuery("SELECT * FROM watchlist_item WHERE watchlist_table_id=? AND theory_id=? AND " +
                    "exercise_id=?", new String[]{String.valueOf(watchList_table_id), theory_id == -1 ? "null" : String
                    .valueOf(theory_id), exercise_id == -1 ? "null" : String.valueOf(exercise_id)});
            if (!rs.moveToFirst()) flag = true;
            rs.close();

            if (flag) {
                db.execSQL("INSERT INTO watchlist_item (watchlist_table_id,theory_id,exercise_id) VALUES(?,?,?)", new String[]{String.valueOf(watchList_table_id), theory_id == -1 ? "null" : String.valueOf(theory_id), exercise_id == -1 ? "null" : String.valueOf(exercise_id)});
            }

        }

        /**
         * Removes the list's items before the list itself, so no item is left naming a removed
         * list.
         */
        public void deleteWatchList(int watchlist_id) {
            db.execSQL("DELETE FROM watchlist_item WHERE watchlist_table_id=?", new String[]{String.valueOf(watchlist_id)});
            db.execSQL("DELETE FROM watchlist WHERE watchlist_table_id=?", new String[]{String.valueOf(watchlist_id)});
        }

        /**
         * Matches on the exercise id alone, so the item goes whatever theory_id it holds.
         */
        public void deleteWatchListItemExercise(int watchList_table_id, int exercise_id) {
            Log.i("DBZenreFen", "table : " + watchList_table_id + " ex id : " + exercise_id);
            db.execSQL("DELETE FROM watchlist_item WHERE watchlist_table_id=? AND exercise_id=?", new String[]{String
                    .valueOf(watchList_table_id), String.valueOf(exercise_id)});
        }

        /**
         * Matches on the theory id alone, so the item goes whatever exercise_id it holds.
         */
        public void deleteWatchListItemTheory(int watchList_table_id, int theory_id) {
            Log.i("DBZenreFen", "table : " + watchList_table_id + " th id : " + theory_id);
            db.execSQL("DELETE FROM watchlist_item WHERE watchlist_table_id=? AND theory_id=?", new String[]{String
                    .valueOf(watchList_table_id), String.valueOf(theory_id)});
        }

        /**
         * Same filter as getAllPurchasedStructures, but it returns only the ids.
         */
        public ArrayList<Integer> getPurchasedPackageIds() {
            ArrayList<Integer> results = new ArrayList<Integer>();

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

            // Returns the text of the chosen meta source for the group and exercise, or an empty
            // string when no choice with meta_id above 0 is stored. The join does not filter on
            // content target, so when the same meta id exists under several targets the first row
            // decides.
            Cursor rs = db.rawQuery("" +
                    "SELECT ms.text " +
                    "FROM meta_group_feedback_for_exercise mgf " +
                    "INNER JOIN meta_source ms ON ms.group_id = mgf.group_id " +
                    "WHERE mgf.group_id = ? AND mgf.exercise_id = ? AND ms.meta_id = mgf.meta_id AND mgf.meta_id > 0", new String[]{String.valueOf(groupId), String.valueOf(exerciseId)});

            String metaSourceText = "";
            if (rs.getCount() > 0) {

                rs.moveToFirst();
                metaSourceText = rs.getString(0);
            }
            rs.close();
            return metaSourceText;
        }

        public boolean isFeedbackGivenForExerciseOpened(int exerciseId, int groupId) {

            Boolean found = false;

            // True when a feedback row exists for the exercise whose meta_id equals the second
            // argument.
            Cursor rs = db.rawQuery("" +
                    "SELECT * " +
                    "FROM meta_group_feedback_for_exercise " +
                    "WHERE exercise_id = ? AND meta_id = ?", new String[]{String.valueOf(exerciseId), String.valueOf(groupId)});

            if (rs.getCount() > 0) {
                rs.moveToFirst();
                found = true;
            }
            rs.close();
            return found;
        }

        public void insertMetaGroupFeedBack(int exerciseId, int groupId, int metaCandidateId) {
            // Keyed by (group_id, exercise_id), so a new choice for the same pair replaces the old
            // row and sets is_validation_sent back to its default 0.
            db.execSQL("INSERT OR REPLACE INTO meta_group_feedback_for_exercise (exercise_id, group_id, meta_id) VALUES" +
                    "(?,?,?)", new String[]{String.valueOf(exerciseId), String.valueOf(groupId), String.valueOf
                    (metaCandidateId)});
        }

        public void updateMetaGroupFeedBackValidation(int exerciseId, int groupId, int value) {
            // Sets the sent flag for one group and exercise to the given value as it is.
            db.execSQL("UPDATE meta_group_feedback_for_exercise SET is_validation_sent=? WHERE exercise_id = ? AND " +
                    "group_id = ?", new String[]{String.valueOf(value), String.valueOf(exerciseId), String.valueOf
                    (groupId)});
        }


        public ContentTargets contentTargetForStructure(int structureId) {

            ContentTargets contentTarget = new ContentTargets();

            contentTarget.contentTargetId = 0;
            Log.i("DBZenreFen", "contentTarget.contentTargetId : " + contentTarget.contentTargetId);
            // Returns the activated target linked to the structure. contentTargetId stays 0 when
            // no linked target is active, and with several the last row wins.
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
            // Reads the link table; when the exercise belongs to several structures, the last
            // distinct row wins, and 0 means no link.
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

            // structureIds goes into the SQL text as given and has to be a comma-separated list of
            // numbers.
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

        // Keeps the ids, from the given comma-separated list, that have at least one link to a
        // structure with is_sampled = 0. An id linked only to sampled structures is left out, and
        // the list goes into the SQL text as given.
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

	


	public ArrayList<Integer> getExerciseIDFromTags(ArrayList<Integer> tags)
	{
		// tags must hold at least one id: the IN list is joined with commas and the last one cut,
		// so [3, 8] gives "3,8", while an empty list makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		ArrayList<Integer>exerciseIDs=new ArrayList<Integer>();
		String ids="";
		for(int i=0;i<tags.size();i++)
			ids+=String.valueOf(tags.get(i))+",";
		String sql="SELECT DISTINCT e.exercise_id FROM exercises e" +
				" INNER JOIN exercisehastag etg ON etg.exercise_id = e.exercise_id" +
				" WHERE etg.tag_id IN ("+ids.substring(0,ids.length()-1)+")";
		Cursor rs=db.rawQuery(sql, null);
		if( rs.moveToFirst())
		{
			do
			{
				exerciseIDs.add(Integer.valueOf(rs.getInt(0)));
			}while(rs.moveToNext());
		}
		rs.close();
		return exerciseIDs;
	}
	
	public ArrayList<Exercise> getExerciseFromQuery(String query)
	{
		// Runs caller-built SQL as given. The result must contain every column read below, such as
		// exercise_id, structure_id, parent_id and is_opened; for a missing one getColumnIndex
		// returns -1 and reading it throws. is_loaded, loadedHtml and isUnlocked are not read
		// here.
		ArrayList<Exercise> exercises=new ArrayList<Exercise>();
		Cursor rs=db.rawQuery(query, null);
		if( rs.moveToFirst())
			do{
				Exercise e = new Exercise();
				e.id=rs.getInt(rs.getColumnIndex("exercise_id"));
				e.structure_id=rs.getInt(rs.getColumnIndex("structure_id"));
				e.problem=rs.getString(rs.getColumnIndex("problem"));
				e.solution=rs.getString(rs.getColumnIndex("solution"));
				e.difficulty=rs.getInt(rs.getColumnIndex("difficulty"));
				e.duration=rs.getInt(rs.getColumnIndex("duration"));
				if(rs.getString(rs.getColumnIndex("parent_id"))==null || rs.getString(rs.getColumnIndex("parent_id")).equals("null"))
					e.parent_id=-1;
				else
					e.parent_id=rs.getInt(rs.getColumnIndex("parent_id"));
				e.isSolved=rs.getInt(rs.getColumnIndex("is_solved"))==0?false:true;
				e.isProcessed=rs.getInt(rs.getColumnIndex("is_processed"))==0?false:true;
				e.isOpened=rs.getInt(rs.getColumnIndex("is_opened"))==0?false:true;
				e.hasManySolutions=rs.getInt(rs.getColumnIndex("has_many_solutions"))==0?false:true;
				e.problemSingle=rs.getString(rs.getColumnIndex("text_problem_single"));
				e.problemMultiple=rs.getString(rs.getColumnIndex("text_problem_multiple"));
				e.lastUpdate=rs.getString(rs.getColumnIndex("date_updated"));
				exercises.add(e);
			}while(rs.moveToNext());
		rs.close();
		return exercises;
	}
	
	public void updateIsExerciseUnlocked(int exerciseId, boolean isExerciseUnlocked)
	{
		String s="UPDATE exercises SET isExerciseUnlocked = ? WHERE exercise_id = ?";
		// Stores 1 or 0 for a single exercise; the purchase walk unlocks the exercises of whole
		// structures instead.
		db.execSQL(s,new String[]{String.valueOf(isExerciseUnlocked?1:0),String.valueOf(exerciseId)});
	}
	
	public boolean isExerciseUnlocked(int exerciseId)
	{
		// True only when the exercise exists and its flag is exactly 1.
		String sql = "SELECT exercise_id FROM exercises WHERE exercise_id=? " +
				"AND isExerciseUnlocked == 1 LIMIT 1";
		Cursor rs=db.rawQuery(sql,new String[]{String.valueOf(exerciseId)});
		boolean exists=(rs.getCount() > 0);
		rs.close();
		return exists;
	}
	
	public ArrayList<Theory> getTheoryArticlesForStructureId(int structureId)
	{
		ArrayList<Theory> theoryArticles= new ArrayList<Theory>();
		// Only id, name, content and date are filled, and the other fields keep their defaults.
		// DISTINCT merges repeated link rows for the same theory and structure, and results follow
		// display_order.
		String sql="SELECT DISTINCT t.theory_id, tbts.structure_id, t.content, t.name, t.date_updated " +
					"FROM theory t " +
					"INNER JOIN theory_belongs_to_structure tbts ON t.theory_id = tbts.theory_id " +
					"WHERE tbts.structure_id = ? ORDER BY tbts.display_order";
		Cursor rs=db.rawQuery(sql,new String[]{String.valueOf(structureId)});
		if( rs.moveToFirst())
			do
			{
				Theory t = new Theory();
				t.id=rs.getInt(rs.getColumnIndex("theory_id"));
				t.name=rs.getString(rs.getColumnIndex("name"));
				t.content=rs.getString(rs.getColumnIndex("content"));
				t.lastUpdate=rs.getString(rs.getColumnIndex("date_updated"));
				theoryArticles.add(t);
			}while(rs.moveToNext());
		rs.close();
		return theoryArticles;
	}
	
	public void insertIntoRecentlyOpened(RecentlyOpened data)
	{
		// Plain insert with no key. isExerciseRecentlyOpened, isTheoryRecentlyOpened and
		// updateRecentlyOpened let a caller keep one row per item instead of adding another.
		String query="INSERT INTO recently_opened"
				+" (theory_id, exercise_id, date_last_opened)"
				+" VALUES(?,?,?)";
		// lastOpened is passed as text. The DOUBLE column has REAL affinity, which turns a numeric
		// string back into a number, so ordering by date_last_opened stays numeric.
		db.execSQL(query,new String[]{String.valueOf(data.theoryId),String.valueOf(data.exerciseId),String.valueOf(data.lastOpened)});
		
	}
	
	public boolean isExerciseRecentlyOpened(int id)
	{
		String query="SELECT * FROM recently_opened WHERE exercise_id = ?";
		Cursor rs=db.rawQuery(query, new String[]{String.valueOf(id)});
		boolean exists=rs.getCount() >0 ;
		rs.close();
		return exists;
	}
	
	public boolean isTheoryRecentlyOpened(int id)
	{
		String query="SELECT * FROM recently_opened WHERE theory_id = ?";
		Cursor rs=db.rawQuery(query, new String[]{String.valueOf(id)});
		boolean exists=rs.getCount() >0 ;
		rs.close();
		return exists;
	}
	
	public void updateRecentlyOpened(RecentlyOpened data)
	{
		// Matches the row on both ids and sets them to the same values, so only the time changes;
		// the data must carry the same id pair that was inserted.
		String query = "UPDATE recently_opened"
				+" SET theory_id = ?, "
				+"exercise_id = ?, "
				+"date_last_opened = ?"
				+" WHERE theory_id = ?"
				+" AND exercise_id = ?";
		db.execSQL(query, new String[]{String.valueOf(data.theoryId),String.valueOf(data.exerciseId),String.valueOf(data.lastOpened)
				,String.valueOf(data.theoryId),String.valueOf(data.exerciseId)});
	}
	
	public ArrayList<Theory> getRecentlyOpenedTheories()
	{
		// Newest first. SELECT * over the join returns theory_id from both tables, with equal
		// values.
		String query = "SELECT * FROM theory t "
				+"INNER JOIN recently_opened ro "
				+"ON t.theory_id = ro.theory_id "
				+"ORDER BY date_last_opened DESC";
		Cursor rs = db.rawQuery(query, null);
		ArrayList<Theory> theories= new ArrayList<Theory>();
		if( rs.moveToFirst())
			do
			{
				Theory t = new Theory();
				t.id=rs.getInt(rs.getColumnIndex("theory_id"));
				if(rs.getString(rs.getColumnIndex("topic_id"))==null||rs.getString(rs.getColumnIndex("topic_id")).equalsIgnoreCase("null"))
					t.topic_id=-1;
				else
					t.topic_id=rs.getInt(rs.getColumnIndex("topic_id"));
				t.name=rs.getString(rs.getColumnIndex("name"));
				t.content=rs.getString(rs.getColumnIndex("content"));
				t.is_available=rs.getInt(rs.getColumnIndex("is_available"))==0?false:true;
				t.is_paidContent=rs.getInt(rs.getColumnIndex("is_paid_content")) == 0 ? false : true;
				t.lastUpdate=rs.getString(rs.getColumnIndex("date_updated"));
				t.isOpened=rs.getInt(rs.getColumnIndex("is_opened")) == 0 ? false:true;
				t.is_loaded=rs.getInt(rs.getColumnIndex("is_loaded")) ==1;
				t.loadedHtml=rs.getString(rs.getColumnIndex("loaded_html"));
				theories.add(t);
			}while(rs.moveToNext());
		rs.close();
		return theories;
	}
	
	public ArrayList<Exercise> getRecentlyOpenedExercises()
	{
		// Newest first. The full exercise row is copied, including the unlock flag and cached
		// HTML.
		String query = "SELECT * FROM exercises e "
				+"INNER JOIN recently_opened ro "
				+"ON e.exercise_id = ro.exercise_id "
				+"ORDER BY date_last_opened DESC";
		Cursor rs = db.rawQuery(query, null);
		ArrayList<Exercise> exercises= new ArrayList<Exercise>();
		if( rs.moveToFirst())
			do
			{
				Exercise e = new Exercise();
				e.id=rs.getInt(rs.getColumnIndex("exercise_id"));
				e.structure_id=rs.getInt(rs.getColumnIndex("structure_id"));
				e.problem=rs.getString(rs.getColumnIndex("problem"));
				e.solution=rs.getString(rs.getColumnIndex("solution"));
				e.difficulty=rs.getInt(rs.getColumnIndex("difficulty"));
				if(rs.getString(rs.getColumnIndex("parent_id"))==null || rs.getString(rs.getColumnIndex("parent_id")).equals("null"))
					e.parent_id=-1;
				else
					e.parent_id=rs.getInt(rs.getColumnIndex("parent_id"));
				e.isSolved=rs.getInt(rs.getColumnIndex("is_solved"))==0?false:true;
				e.isProcessed=rs.getInt(rs.getColumnIndex("is_processed"))==0?false:true;
				e.isOpened=rs.getInt(rs.getColumnIndex("is_opened"))==0?false:true;
				e.hasManySolutions=rs.getInt(rs.getColumnIndex("has_many_solutions"))==0?false:true;
				e.problemSingle=rs.getString(rs.getColumnIndex("text_problem_single"));
				e.problemMultiple=rs.getString(rs.getColumnIndex("text_problem_multiple"));
				e.lastUpdate=rs.getString(rs.getColumnIndex("date_updated"));
				e.is_loaded=rs.getInt(rs.getColumnIndex("is_loaded")) == 1;
				e.loadedHtml=rs.getString(rs.getColumnIndex("loaded_html"));
				e.isUnlocked = rs.getInt(rs.getColumnIndex("isExerciseUnlocked")) == 1;
				exercises.add(e);
			}while(rs.moveToNext());
		rs.close();
		return exercises;
	}
	
	public ArrayList<Recents> getAllRecents()
	{
		// Fills exercises first and then appends theories, each part newest first, so the combined
		// list is not in one time order unless a caller sorts it. Exercise entries carry no name,
		// and theory entries carry only id, name and time.
		String query = "SELECT * FROM exercises e "
				+"INNER JOIN recently_opened ro "
				+"ON e.exercise_id = ro.exercise_id "
				+"ORDER BY date_last_opened DESC";
		Cursor rs = db.rawQuery(query, null);
		ArrayList<Recents> recents = new ArrayList<Recents>();
		if( rs.moveToFirst())
			do
			{
				Recents r=new Recents();
				r.id=rs.getInt(rs.getColumnIndex("exercise_id"));
				r.problem=rs.getString(rs.getColumnIndex("problem"));
				r.problemSingle=rs.getString(rs.getColumnIndex("text_problem_single"));
				r.visitedDate=rs.getDouble(rs.getColumnIndex("date_last_opened"));
				r.duration=rs.getInt(rs.getColumnIndex("duration"));
				r.difficulty=rs.getInt(rs.getColumnIndex("difficulty"));
				r.isSolved=rs.getInt(rs.getColumnIndex("is_solved"))==0?false:true;
				r.isProcessed=rs.getInt(rs.getColumnIndex("is_processed"))==0?false:true;
				recents.add(r);
			}while(rs.moveToNext());
		rs.close();
		query = "SELECT * FROM theory t "
				+"INNER JOIN recently_opened ro "
				+"ON t.theory_id = ro.theory_id "
				+"ORDER BY date_last_opened DESC";
		rs = db.rawQuery(query, null);
		if( rs.moveToFirst())
			do
			{
				Recents t=new Recents();
				t.id=rs.getInt(rs.getColumnIndex("theory_id"));
				t.name=rs.getString(rs.getColumnIndex("name"));
				t.isTheory=true;
				t.visitedDate=rs.getDouble(rs.getColumnIndex("date_last_opened"));
				recents.add(t);
			}while(rs.moveToNext());
		rs.close();
		return recents;
	}
		
	public void insertIntoTheoryHasTags(int theoryId, int tagId)
	{
		// Plain insert with no key, so theoryHasTagExists can be checked first to avoid a second
		// row for the pair.
		String sql="INSERT INTO theory_has_tags (theory_id, tag_id) VALUES(?,?)";
		db.execSQL(sql,new String[]{String.valueOf(theoryId),String.valueOf(tagId)});
	}
	
	public boolean theoryHasTagExists(int theoryId,int tagId)
	{
		// True when the theory and tag pair is stored at least once.
		String sql="SELECT tag_id " +
				"FROM theory_has_tags " +
				"WHERE tag_id=? " +
				"AND theory_id=? LIMIT 1";
		Cursor rs=db.rawQuery(sql,new String[]{String.valueOf(tagId),String.valueOf(theoryId)});
		boolean exists=(rs.getCount() > 0);
		rs.close();
		return exists;
	}

	public boolean theoryHasTags(int theoryId)
	{
		// True when the theory has at least one tag.
		String sql="SELECT tag_id " +
				"FROM theory_has_tags " +
				"WHERE theory_id=? LIMIT 1";
		Cursor rs=db.rawQuery(sql,new String[]{String.valueOf(theoryId)});
		boolean exists=(rs.getCount() > 0);
		rs.close();
		return exists;
	}
	
	public void deleteTheoryHasTags()
	{
		String sql = "DELETE FROM theory_has_tags";
		db.execSQL(sql);
	}

	/**
	 * @param theoryId
	 * @return ArrayList<Exercise> in which tagId, Name and ExercisesId are present
	 */
	public ArrayList<Exercise> getExercisesByTheoryId(int theoryId)
	{
		// Links exercises to a theory through shared tags: one row per exercise and tag pair,
		// sorted by tag id. Only id, tagId and tagName are set, and an exercise sharing two tags
		// with the theory appears twice.
		ArrayList<Exercise> exercises= new ArrayList<Exercise>();
		String sql="SELECT t.tag_id, t.name"
				+", eht.exercise_id "
				+"FROM exercisehastag eht "
				+"INNER JOIN theory_has_tags tht "
				+"ON tht.tag_id = eht.tag_id "
				+"INNER JOIN tags t "
				+"ON t.tag_id = eht.tag_id "
				+"WHERE tht.theory_id = ? "
				+"ORDER BY t.tag_id";
		Cursor rs= db.rawQuery(sql, new String[]{String.valueOf(theoryId)});
		Log.i("DBZenreFen","rs.getCount() : " +rs.getCount());
		if( rs.moveToFirst())
			do
			{
				Exercise e =new Exercise();
				e.id=rs.getInt(rs.getColumnIndex("exercise_id"));
				e.tagId=rs.getInt(rs.getColumnIndex("tag_id"));
				e.tagName=rs.getString(rs.getColumnIndex("name"));
				exercises.add(e);
			}while(rs.moveToNext());
		rs.close();
		return exercises;
	}
	
	
	/**
	 * @param theoryId
	 * @return ArrayList<Tag> in which tagId, Name and the number of exercises per tag are present
	 */
	public ArrayList<Tag> getTagsRelatedToTheory(int theoryId)
	{
		ArrayList<Tag> tags= new ArrayList<Tag>();
		// count(*) per tag counts the joined link rows, so a repeated exercisehastag or
		// theory_has_tags row raises the count. The exercise_id column holds one exercise of the
		// group and is not read.
		String sql="SELECT count(*) 'count', t.tag_id, t.name"
				+", eht.exercise_id "
				+"FROM exercisehastag eht "
				+"INNER JOIN theory_has_tags tht "
				+"ON tht.tag_id = eht.tag_id "
				+"INNER JOIN tags t "
				+"ON t.tag_id = eht.tag_id "
				+"WHERE tht.theory_id = ? "
				+"GROUP BY t.tag_id";
		Cursor rs= db.rawQuery(sql, new String[]{String.valueOf(theoryId)});
		Log.i("DBZenreFen","rs.getCount() : " +rs.getCount());
		if( rs.moveToFirst())
			do
			{
				Tag t =new Tag();
				t.id=rs.getInt(rs.getColumnIndex("tag_id"));
				t.name=rs.getString(rs.getColumnIndex("name"));
				t.count=rs.getInt(rs.getColumnIndex("count"));
				tags.add(t);
			}while(rs.moveToNext());
		rs.close();
		return tags;
	}
	
	public void insertIntoPurchasableItems(PurchableItems pi)
	{
		// The only key is the autoincrement id, which this insert leaves out, so OR REPLACE finds
		// no conflict and every call adds a new row, even for a product id already present.
		String sql = "INSERT OR REPLACE INTO purchasable_items"
				+" (product_id, "
				+"product_name, "
				+"product_description, "
				+"product_price) "
				+"VALUES(?,?,?,?)";
		db.execSQL(sql,new String[]{pi.productId,pi.name,pi.description,pi.price});
	}
	
	public void setPurchasableItemsPrice(String productId,String price)
	{
		// Updates every row with that product id, so duplicates added by
		// insertIntoPurchasableItems all get the price.
		String sql = "UPDATE purchasable_items SET product_price = ? WHERE product_id = ?";
		db.execSQL(sql,new String[]{price,productId});
	}
	
	public ArrayList<PurchableItems> getAllPurchasableItems()
	{
		// All stored products in table order, with the price as text; seeded rows have an empty
		// price until it is set.
		ArrayList<PurchableItems> products = new ArrayList<PurchableItems>();
		String sql = "SELECT * FROM purchasable_items";
		Cursor rs = db.rawQuery(sql, null);
		if( rs.moveToFirst())
			do
			{
				PurchableItems pi = new PurchableItems();
				pi.productId = rs.getString(rs.getColumnIndex("product_id"));
				pi.name = rs.getString(rs.getColumnIndex("product_name"));
				pi.description = rs.getString(rs.getColumnIndex("product_description"));
				pi.price = rs.getString(rs.getColumnIndex("product_price"));
				products.add(pi);
			}while(rs.moveToNext());
		rs.close();
		return products;
	}
	
	/**
	 * Adds the four fixed products with empty prices. It is called from onCreate and from the
	 * version 5 step, each time right after the table is created.
	 */
	private void insertPredefinedPurchasableItems(SQLiteDatabase db)
	{
		String sql ="INSERT INTO purchasable_items(product_id, product_name, product_description, product_price) VALUES ('com.zenrefen.de.10credits', '10 Aufgaben freischalten', 'Lernmaterial für ca. 2 Stunden', '')";
		db.execSQL(sql);
		sql = "INSERT INTO purchasable_items(product_id, product_name, product_description, product_price) VALUES ('com.zenrefen.de.25credits', '25 Aufgaben freischalten', 'Lernmaterial für ca. 5 Stunden', '')";
		db.execSQL(sql);
		sql = "INSERT INTO purchasable_items(product_id, product_name, product_description, product_price) VALUES ('com.zenrefen.de.100credits', '100 Aufgaben freischalten', 'Lernmaterial für ca. 20 Stunden', '')";
		db.execSQL(sql);
		sql = "INSERT INTO purchasable_items(product_id, product_name, product_description, product_price) VALUES ('com.zenrefen.de.allcredits', 'Alle Aufgaben freischalten', 'Enthält über 2.000 Aufgaben und alle zukünftigen', '')";
		db.execSQL(sql);
	}
	
	/**
	 * Creates the two full-text tables that the phrase searches query. They hold copies of the
	 * texts, so insertIntoVirtualSearchTables has to fill them after they are created, and they
	 * are only as current as that last fill.
	 */
	public void createVirtualTables()
	{
		String sql="";
		try
		{
			// FTS4 columns take no types; each value, ids included, is kept as text, which is why
			// the searches read the ids with getString.
			sql = "CREATE VIRTUAL TABLE theory_search USING fts4("
					+"theory_id, "
					+"name, "
					+"content)";
			db.execSQL(sql);
			sql = "CREATE VIRTUAL TABLE exercise_search USING fts4("
					+"exercise_id, "
					+"problem, "
					+"text_problem_single, "
					+"solution)";
			db.execSQL(sql);
		}
		catch(SQLiteException ex)
		{
			// the search tables already exist: recreate them
			ex.printStackTrace();
			sql="DROP TABLE theory_search";
			db.execSQL(sql);
			sql="DROP TABLE exercise_search";
			db.execSQL(sql);
			sql = "CREATE VIRTUAL TABLE theory_search USING fts4("
					+"theory_id, "
					+"name, "
					+"content)";
			db.execSQL(sql);
			sql = "CREATE VIRTUAL TABLE exercise_search USING fts4("
					+"exercise_id, "
					+"problem, "
					+"text_problem_single, "
					+"solution)";
			db.execSQL(sql);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void dropVirtualTables()
	{
		// Drops theory_search and then exercise_search. If the first drop throws, the second is
		// not tried, and the error is only printed.
		try
		{
			String sql = "DROP TABLE theory_search";
			db.execSQL(sql);
			sql = "DROP TABLE exercise_search";
			db.execSQL(sql);
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void insertIntoVirtualSearchTables()
	{
		// Copies theory and exercise texts into the search tables. Each tip is then added as an
		// extra exercise_search row under its exercise id, with the tip text in problem and the
		// tip solution in text_problem_single, so a phrase found only in a tip still finds the
		// exercise. An error stops the remaining inserts and is only printed, and a second call
		// without new tables indexes everything twice.
		try
		{
			Log.i("DBZenreFen","thoery search insert start");
			String sql="INSERT INTO theory_search"
					+" SELECT theory_id, name, content"
					+" FROM theory";
			db.execSQL(sql);
			Log.i("DBZenreFen","thoery search insert complete");
			sql = "INSERT INTO exercise_search"
					+ " SELECT exercise_id, problem, "
					+"text_problem_single, solution"
					+ " FROM exercises";
			db.execSQL(sql);
			sql = "INSERT INTO exercise_search"
					+ " (exercise_id, problem, text_problem_single)"
					+ " SELECT exercise_id, text, solution"
					+ " FROM tips";
			db.execSQL(sql);
			Log.i("DBZenreFen","exercise search insert complete");
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public ArrayList<Theory> searchTheoriesForPhrase(String phrase)
	{
		String sql = "SELECT theory_id"
				+" FROM theory_search"
				+" WHERE theory_search MATCH ?"
				+" LIMIT 20";
		// FTS4 prefix query on one quoted phrase, so a quote, minus or colon in it is text and not
		// query syntax. For example, phrase abc gives "abc*". FTS4 here takes no column filter on a
		// quoted phrase, so it is matched in the whole row: name, content (and the id, which a word
		// never matches). At most 20 ids are collected.
		String match = "\""+phrase.replace("\"", " ")+"*\"";
		Cursor rs=db.rawQuery(sql,new String[]{match});
		// Matched ids are joined as "4,9," and the last comma is cut. With no match ids stays
		// empty, and getTheoryByIds returns an empty list for it.
		String ids="";
		if(rs.moveToFirst())
			do
			{
				ids+=rs.getString(rs.getColumnIndex("theory_id"))+",";
			}while(rs.moveToNext());
		rs.close();
		if(ids.length() > 0)
		{
			Log.i("DBZenreFen","Ids: "+ids);
			ids=ids.substring(0, ids.lastIndexOf(","));
			Log.i("DBZenreFen","Ids: "+ids);
		}
		return getTheoryByIds(ids);
	}
	
	
	public ArrayList<Exercise> searchExercisesForPhrase(String phrase)
	{
		String sql = "SELECT exercise_id"
				+" FROM exercise_search"
				+" WHERE exercise_search MATCH ?"
				+" LIMIT 20";
		// The same quoted prefix phrase over the row, whose text columns are the three indexed
		// exercise texts. For example, phrase abc gives "abc*".
		String match = "\""+phrase.replace("\"", " ")+"*\"";
		Cursor rs=db.rawQuery(sql,new String[]{match});
		// An exercise matched both by its own row and by a tip row yields its id twice, and both
		// count toward the 20. getExercisesByIds merges the repeat through DISTINCT *, and an
		// empty id string returns no exercises.
		String ids="";
		if(rs.moveToFirst())
			do
			{
				ids+=rs.getString(rs.getColumnIndex("exercise_id"))+",";
			}while(rs.moveToNext());
		rs.close();
		if(ids.length() > 0)
		{
			Log.i("DBZenreFen","Ids: "+ids);
			ids=ids.substring(0, ids.lastIndexOf(","));
			Log.i("DBZenreFen","Ids: "+ids);
		}
		return getExercisesByIds(ids);
	}

	/**
	 * The same unlock as the end of doMigrationForAPI3, run on the shared handle; running it again
	 * gives the same result, because it only sets the flag to 1.
	 */
	public void migrateToPurchasedExerciseUnlocked()
	{
		String sql="UPDATE exercises "
				+"SET isExerciseUnlocked = 1 "
				+"WHERE exercise_id IN "
				+"(SELECT e.exercise_id FROM exercises e "
				+"INNER JOIN exercise_belongs_to_structure ebts "
				+"ON e.exercise_id = ebts.exercise_id "
				+"WHERE ebts.structure_id"
				+" IN (SELECT s.structure_id FROM structure s "
				+"WHERE s.is_purchased=1))";
		db.execSQL(sql);
	}
}
