package com.zenrefen.de.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrefen.de.SplashActivity;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

public class DBZenreFen extends SQLiteOpenHelper 
{
	private static final String DB_NAME = "ZenreFenDB.sqlite";
	
	public static final String TAG = "DBZenreFen";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, so onUpgrade needs
	 * a branch for the new number.
	 */
	private static final int DB_VERSION = 5;
        
    /**
     * Resolves to "/data/data/com.zenrefen.de/databases/ZenreFenDB.sqlite", with the package
     * name taken from SplashActivity.
     */
    public static final String   DB_PATH   = "/data/data/" 
        + SplashActivity.class.getPackage().getName() + "/databases/" + DB_NAME;
	
	public Context mContext;
	
	private SQLiteDatabase db;

	/**
	 * mContext stays null when this constructor is used.
	 */
	public DBZenreFen(Context ctx, String name, SQLiteDatabase.CursorFactory cursor, int version) 
	{
		super(ctx, name, cursor, version);
	}
	public DBZenreFen(Context ctx) 
	{
		super(ctx, DB_NAME, null, DB_VERSION);
		mContext = ctx;

	}
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.i(TAG, "Start TAble Create");
		db.execSQL("CREATE TABLE IF NOT EXISTS exercisehastag (exercise_id INTEGER,tag_id INTEGER)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS exercises (exercise_id INTEGER PRIMARY KEY  NOT NULL , structure_id INTEGER, text_problem_single TEXT, text_problem_multiple TEXT," +
					"problem TEXT, solution TEXT, difficulty INTEGER, duration INTEGER, parent_id INTEGER, is_solved BOOL, is_processed BOOL," +
					"has_many_solutions BOOL, date_updated DATETIME,is_loaded BOOL,loaded_html TEXT, isExerciseUnlocked BOOL DEFAULT 0, is_opened BOOL DEFAULT 0)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS mc_answer (mc_answer_id INTEGER PRIMARY KEY  NOT NULL , mc_question_id INTEGER, answer TEXT, explanation TEXT, is_correct BOOL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mc_question (mc_question_id INTEGER PRIMARY KEY  NOT NULL , exercise_id INTEGER, theory_id INTEGER, question TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS structure (structure_id INTEGER PRIMARY KEY  NOT NULL , parent_id INTEGER, multi_problem_blob BLOB," +
					" name VARCHAR, is_purchased BOOL, subtitle VARCHAR, processed_count INTEGER, solved_count INTEGER, exercise_count INTEGER, " +
					"is_promotion BOOL, is_buyable BOOL, description TEXT, product_id VARCHAR,package_size INTEGER,is_available BOOL," +
					"is_start_package BOOL, is_paid_content BOOL, language VARCHAR, date_updated DATETIME," +
					"is_loaded BOOL,loaded_html TEXT,is_sampled BOOL,price VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tags (tag_id INTEGER PRIMARY KEY  NOT NULL , topic_id INTEGER, name VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS theory (theory_id INTEGER PRIMARY KEY  NOT NULL , topic_id INTEGER, content TEXT, name VARCHAR, is_paid_content BOOL, is_available BOOL,date_updated DATETIME,is_loaded BOOL,loaded_html TEXT, is_opened BOOL DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tips (tip_id INTEGER PRIMARY KEY  NOT NULL , exercise_id INTEGER, text TEXT, solution TEXT, sort_order INTEGER, tip_group INTEGER, tip_group_name VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS watchlist (watchlist_table_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , name VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS watchlist_item (watchlist_item_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , theory_id INTEGER, exercise_id INTEGER, watchlist_table_id INTEGER NOT NULL )");
		db.execSQL("CREATE TABLE IF NOT EXISTS settings (settings_key VARCHAR NOT NULL  UNIQUE , settings_value VARCHAR)");
		// settings_key is UNIQUE, so INSERT OR REPLACE overwrites an existing key instead of
		// adding a second row. firstsync starts at '0'.
		db.execSQL("INSERT OR REPLACE INTO settings (settings_key,settings_value) VALUES ('lastUpdate','2012-04-19 12:22:53')");
		db.execSQL("INSERT OR REPLACE INTO settings (settings_key,settings_value) VALUES ('firstsync','0')");
		Log.i(TAG, "Table Created");
		
		// From here on, plain CREATE TABLE is used. onCreate runs only when the database is first
		// created, so these tables cannot already exist.
		db.execSQL("CREATE TABLE exercise_belongs_to_structure (" +
				"exercise_id INTEGER, " +
				"structure_id INTEGER, " +
				"display_order INTEGER" +
		 ")");
		
		db.execSQL("CREATE TABLE structure_belongs_to_content_target (" +
				"structure_id INTEGER, " +
				"content_target_id INTEGER," +
				"parent_structure_id INTEGER DEFAULT NULL," +
				"display_order INTEGER" +
				")");
		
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
		
		db.execSQL("CREATE TABLE bulk_purchase_packages (bulk_purchase_id INTEGER , structure_id INTEGER)");
		
		//RECENTLY OPENED
		db.execSQL("CREATE TABLE recently_opened (theory_id INTEGER DEFAULT 0, exercise_id INTEGER DEFAULT 0, date_last_opened DOUBLE)");
	
		//THEORY HAS TAGS
		db.execSQL("CREATE TABLE theory_has_tags (theory_id INTEGER,tag_id INTEGER)");
		
		//PURCHASABLE ITEMS
		db.execSQL("CREATE TABLE purchasable_items (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, product_id VARCHAR, product_name VARCHAR, product_description TEXT, product_price VARCHAR)");
		insertPredefinedPurchasableItems(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(TAG, "OLD VERSION: " + oldVersion + " NEW VERSION: " + newVersion);			
		
		// Each branch tests newVersion, not oldVersion, so only the block for the target version
		// runs. With DB_VERSION 5 that block is doMigrationForAPI3, whatever oldVersion was.
		if (newVersion == 2) 
		{
			db.execSQL("ALTER TABLE structure ADD COLUMN price VARCHAR");
		}
		
		Log.i(TAG, "< < < < < < < < < < < < < < < Database Version Upgrade Called. > > > > > > > > > > > > > > >");
		if (newVersion == 3) 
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
		if (newVersion == 5) 
		{
			Log.i(TAG, "< < < < < < < < < < < < < < < Inside If. > > > > > > > > > > > > > > >");
			doMigrationForAPI3(db);
			Log.i(TAG, "< < < < < < < < < < < < < < < After doMigration. > > > > > > > > > > > > > > >");
		}

	}
	
	/**
	 * These plain CREATE TABLE statements require the tables to be absent; if one already exists,
	 * execSQL throws SQLException.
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
		insertPredefinedPurchasableItems(db);
		
		// These columns give structure_belongs_to_content_target the same shape that onCreate
		// creates.
		db.execSQL("ALTER TABLE structure_belongs_to_content_target ADD COLUMN parent_structure_id DEFAULT NULL");
		db.execSQL("ALTER TABLE structure_belongs_to_content_target ADD COLUMN display_order INTEGER");
		db.execSQL("ALTER TABLE exercises ADD COLUMN isExerciseUnlocked BOOL DEFAULT 0");
		db.execSQL("ALTER TABLE exercises ADD COLUMN is_opened BOOL DEFAULT 0");
		db.execSQL("ALTER TABLE theory ADD COLUMN is_opened BOOL DEFAULT 0");
		db.execSQL("CREATE TABLE recently_opened (theory_id INTEGER DEFAULT 0, exercise_id INTEGER DEFAULT 0, date_last_opened DOUBLE)");
		
		// Exercises in already purchased structures start out unlocked. This must run after
		// isExerciseUnlocked is added above, and it reads exercise_belongs_to_structure, which the
		// API 2 migration creates.
		String query = "UPDATE exercises SET isExerciseUnlocked = 1 WHERE exercise_id IN (SELECT e.exercise_id FROM exercises e INNER JOIN exercise_belongs_to_structure ebts ON e.exercise_id = ebts.exercise_id WHERE ebts.structure_id IN (SELECT s.structure_id FROM structure s WHERE s.is_purchased=1))";
		db.execSQL(query);
	}
	
	private void doMigrationForPurchasedPackage(SQLiteDatabase db)
	{
		ArrayList<Structure> structures = getAllPurchasedStructures(db);
		
		// A null or empty list leaves the database unchanged.
		if(structures != null && structures.size() > 0)
		{
			Log.i(TAG, "< < < < < < < < < < < < < < < Inside For purchased Package If. > > > > > > > > > > > > > > >");
			
			for(int i = 0; i < structures.size(); i++)
			{
				
				setStructurePurchase(structures.get(i).id,db);
			}
		}
	}
	private void doMigrationForSample(SQLiteDatabase db)
	{
		Log.i(TAG, "< < < < < < < < < < < < < < < Inside Do Mrigration Sample. > > > > > > > > > > > > > > >");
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
		
		db.execSQL("CREATE TABLE meta_group_feedback_for_exercise (group_id INTEGER, exercise_id INTEGER, meta_id INTEGER, is_validation_sent INTEGER DEFAULT(0), PRIMARY KEY(group_id, exercise_id))");
		db.execSQL("CREATE TABLE meta_group (group_id INTEGER, content_target_id INTEGER, group_text VARCHAR, group_position INTEGER, PRIMARY KEY(group_id, content_target_id))");
		db.execSQL("CREATE TABLE meta_source (meta_id INTEGER, content_target_id INTEGER, text VARCHAR, position INTEGER, group_id INTEGER, PRIMARY KEY(meta_id, content_target_id))");
		
		// The link tables must exist before these copies run. Every exercise gets one link to its
		// old structure_id with display_order 0. Every structure is assigned to content target 1,
		// and that target's row is added afterwards.
		migrateExerciseBelongsToStructureTable(db);
		migrateStructuresToContentTargetTable(db);
		insertIntoContentTarget(1, "ZenreFen App German", 0, "", db);
		
	}
	
	private void insertIntoContentTarget(int p_contentTargetId, String p_contentName, int p_allowValidations, String p_iconUrl, SQLiteDatabase db)
	{
		// is_activated is left at its default of 0.
		db.execSQL("INSERT INTO content_target (content_target_id, name, allows_validations, icon_url) VALUES(?,?,?,?)",
				new String[]
				{
					String.valueOf(p_contentTargetId), p_contentName, String.valueOf(p_allowValidations), p_iconUrl	
				});
	}
	
	
	private void migrateExerciseBelongsToStructureTable(SQLiteDatabase db)
	{
    	String query = "SELECT * FROM exercises";
    	Cursor cursor = db.rawQuery(query, null);
    	int exerciseId = 0;
    	int structure_id = 0;
    	int display_order = 0;
    	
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
	
	public void insertIntoStructuresBelongsToContentTarget(int p_structureId, int p_contentTargetId, SQLiteDatabase db)
	{
		db.execSQL("INSERT INTO structure_belongs_to_content_target (structure_id, content_target_id) VALUES(?,?)",
				new String[]
				{
					String.valueOf(p_structureId), String.valueOf(p_contentTargetId)	
				});
	}
	
	public void insertExerciseBelongsToStructure(int p_exerciseId, int p_structureId, int p_display_order, SQLiteDatabase db)
	{
		db.execSQL("INSERT INTO exercise_belongs_to_structure (exercise_id, structure_id, display_order) VALUES(?,?,?)",
				new String[]
				{
					String.valueOf(p_exerciseId), String.valueOf(p_structureId), String.valueOf(p_display_order)	
				});
	}
	
	public String getStructureNameOfExercise(int p_exerciseId)
	{
		String query = "SELECT s.name FROM structure s INNER JOIN exercise_belongs_to_structure ebs ON s.structure_id = ebs.structure_id WHERE exercise_id = ?";

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(p_exerciseId)});
		String structureName = "";
		// If an exercise is linked to several structures, the name from the last row is returned.
		// With no link, the result is "".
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
		// Every query method here uses the db field, and only this method assigns it, so openDB
		// must run first. A closed handle is replaced with a new one.
		if(db == null || !isDBOpen())
			db = getWritableDatabase();
		Log.i(TAG, "DB Open");
	}
	
	public void closeDB()
	{
		if(db != null && isDBOpen())
			db.close();
		Log.i(TAG, "DB Close");
	}
	
	public boolean isDBOpen()
	{
		// Throws NullPointerException if openDB has not run. openDB and closeDB check for null
		// before calling this.
		return db.isOpen();
	}
	
	public void startTransaction()
	{
		// Unlike the other two transaction methods, this one does no null check.
		db.beginTransaction();
		
		
	}
	
	public void successfullTransaction()
	{
		if(db != null)
			db.setTransactionSuccessful();
	}
	
	public void completeTransaction()
	{
		// endTransaction commits only if setTransactionSuccessful was called after
		// beginTransaction; otherwise the work is rolled back.
		if(db != null)
			db.endTransaction();
	}
	
	
	//============================DATABASE STRUCTURES==========================
	public void insertStructure(Structure struct)
	{	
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
		// is_purchased, is_sampled, price and multi_problem_blob are left unchanged, so a purchase
		// survives a content update. is_loaded and loaded_html are reset, so the content is loaded
		// again.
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
		// LIMIT 1 keeps the count at 0 or 1.
		String query = "SELECT structure_id FROM structure WHERE structure_id=? LIMIT 1";
		
		
		Cursor c=db.rawQuery(query,new String[]
		{String.valueOf(structureId)});
		int count = c.getCount();
		if(count > 0)
			exists =true;
		c.close();
		
		return exists;
	}
	
	public ArrayList<Integer> getChildStructures()
	{
		ArrayList<Integer> childIds = new ArrayList<Integer>();
		// parent_id is compared with the text 'null' because insertStructure and updateStructure
		// bind the string "null" for a missing parent rather than SQL NULL. The query returns leaf
		// structures: those that have a parent and that no other row names as its parent.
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
		// The selected columns are never read. Only whether the join with
		// exercise_belongs_to_structure yields a row matters.
		String query = "SELECT s.structure_id, s.name, s.description, s.is_start_package, s.is_paid_content, " +
				"s.parent_id, s.is_purchased, s.is_buyable, s.exercise_count, s.product_id, s.solved_count, " +
				"s.processed_count, s.subtitle, s.is_promotion, s.is_sampled, s.price " +
				"FROM structure s " +
				"INNER JOIN exercise_belongs_to_structure ebs ON s.structure_id = ebs.structure_id " +
				"WHERE s.structure_id = ?";
		
		Cursor c=db.rawQuery(query,new String[]{String.valueOf(structureId)});
		
		int count = c.getCount();
		if(count > 0)
			exists =true;
		c.close();

		
		return exists;
	}
	
	/**
	 * Marks the structure purchased, then recurses into every structure whose parent_structure_id
	 * is this id. The links must form a tree; a cycle would recurse without end. Requires openDB
	 * first.
	 */
	public void setStructurePurchase(int structureId)
	{
		db.execSQL("UPDATE structure SET is_purchased = 1 WHERE structure_id = ?", new String[]{String.valueOf(structureId)});
		
		//THEN CHECK FOR CHILD STRUCTURES
		String query = "SELECT structure_id FROM structure_belongs_to_content_target WHERE parent_structure_id = ?";
		  		
  		Cursor c= db.rawQuery(query,new String[]{String.valueOf(structureId)});
  		
  		ArrayList<Integer> structures = new ArrayList<Integer>();
  		if(c.getCount() > 0)
  		{
  			if(c.moveToFirst())
			{
				do
				{
					int childStructure = c.getInt(c.getColumnIndex("structure_id"));
					
					structures.add(childStructure);
				}
				while(c.moveToNext());
			}
  		}
  		
  		// The cursor is closed before recursing, so each level holds no open cursor while its
  		// children are handled.
  		c.close();
  		
  		if(structures.size() > 0)
  		{
  			for(int i = 0; i < structures.size(); i++)
  			{
  	  			setStructurePurchase(structures.get(i));
  	  		}
  		}
		
		// This unlocks the exercises of every purchased structure, not only this one. Running it
		// again at each level of the recursion therefore gives the same end state.
		String query2 = "UPDATE exercises SET isExerciseUnlocked = 1 WHERE exercise_id IN " +
				"(SELECT e.exercise_id FROM exercises e " +
				"INNER JOIN exercise_belongs_to_structure ebts ON e.exercise_id = ebts.exercise_id " +
				"WHERE ebts.structure_id IN (SELECT s.structure_id FROM structure s WHERE s.is_purchased=1))";
		db.execSQL(query2);
	}
	
	/**
	 * Same walk over child structures, but on the given database and without unlocking exercises.
	 * The upgrade path uses it because the db field is only set by openDB.
	 */
	public void setStructurePurchase(int structureId, SQLiteDatabase db)
	{
		db.execSQL("UPDATE structure SET is_purchased = 1 WHERE structure_id = ?", new String[]{String.valueOf(structureId)});
		
		//THEN CHECK FOR CHILD STRUCTURES
		String query = "SELECT structure_id FROM structure_belongs_to_content_target WHERE parent_structure_id = ?";
  		
  		Cursor c= db.rawQuery(query,new String[]{String.valueOf(structureId)});
  		
  		ArrayList<Integer> structures = new ArrayList<Integer>();
  		if(c.getCount() > 0)
  		{
  			if(c.moveToFirst())
			{
				do
				{
					int childStructure = c.getInt(c.getColumnIndex("structure_id"));
					
					structures.add(childStructure);
				}
				while(c.moveToNext());
			}
  		}
  		
  		c.close();
  		
  		if(structures.size() > 0)
  		{
  			for(int i = 0; i < structures.size(); i++)
  			{
  	  			setStructurePurchase(structures.get(i), db);
  	  		}
  		}
	}
}
