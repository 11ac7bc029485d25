package com.zenrefen.de.database;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.PurchableItems;
import com.zenrefen.de.model.RecentlyOpened;
import com.zenrefen.de.model.Recents;
import com.zenrefen.de.model.Tag;
import com.zenrefen.de.model.Theory;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

public class DBZenreFen extends SQLiteOpenHelper
{

	/**
	 * Every public method runs on this field, so it must refer to an open database before any
	 * call.
	 */
	private SQLiteDatabase db=null;

	public ArrayList<Integer> getExerciseIDFromTags(ArrayList<Integer> tags)
	{
		ArrayList<Integer>exerciseIDs=new ArrayList<Integer>();
		String ids="";
		for(int i=0;i<tags.size();i++)
			ids+=String.valueOf(tags.get(i))+",";
		// tags must not be empty, because the trailing comma is cut with substring(0, length-1),
		// which throws on an empty string. For example, tags [3, 7] build "3,7," and the IN list
		// becomes "3,7".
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
	
	/**
	 * The caller's query must select every column read below, because getColumnIndex gives -1 for
	 * a missing name.
	 */
	public ArrayList<Exercise> getExerciseFromQuery(String query)
	{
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
				// A NULL parent or the literal text "null" both map to -1.
				if(rs.getString(rs.getColumnIndex("parent_id"))==null || rs.getString(rs.getColumnIndex("parent_id")).equals("null"))
					e.parent_id=-1;
				else
					e.parent_id=rs.getInt(rs.getColumnIndex("parent_id"));
				e.isSolved=rs.getInt(rs.getColumnIndex("is_solved"))==0?false:true;
				e.isProcessed=rs.getInt(rs.getColumnIndex("has_many_solutions"))==0?false:true;
				e.isOpened=rs.getInt(rs.getColumnIndex("is_opened"))==0?false:true;
				e.hasManySolutions=rs.getInt(rs.getColumnIndex("is_processed"))==0?false:true;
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
		// The boolean is stored as 1 or 0, matching the "== 1" test in isExerciseUnlocked.
		db.execSQL(s,new String[]{String.valueOf(isExerciseUnlocked?1:0),String.valueOf(exerciseId)});
	}
	
	public boolean isExerciseUnlocked(int exerciseId)
	{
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
		String query="INSERT INTO recently_opened"
				+" (theory_id, exercise_id, date_last_opened)"
				+" VALUES(?,?,?)";
		db.execSQL(query,new String[]{String.valueOf(data.theoryId),String.valueOf(data.exerciseId),String.valueOf(data.lastOpened)});
		
	}
	
	public boolean isExerciseRecentlyOpened(int id)
	{
		String query="SELECT * FROM recently_opened WHERE exercise_id = ?";
		Cursor rs=db.rawQuery(query, new String[]{String.valueOf(id)});
		// True if any row exists for this exercise, regardless of its theory_id.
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
		// Both ids are set to the values they are matched on, so only date_last_opened effectively
		// changes, and only on rows matching both ids.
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
		// Both joined tables have theory_id. The join makes the two values equal, so either one
		// read by name is correct.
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
				// A NULL topic or the text "null" in any letter case maps to -1.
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
		// The list holds all exercise entries first, each sorted newest first, and then all theory
		// entries. It is not ordered by date across both kinds.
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
				// date_last_opened is read as a double here, while insertIntoRecentlyOpened writes
				// it as String.valueOf of the model field.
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
		String sql="INSERT INTO theory_has_tags (theory_id, tag_id) VALUES(?,?)";
		db.execSQL(sql,new String[]{String.valueOf(theoryId),String.valueOf(tagId)});
	}
	
	public boolean theoryHasTagExists(int theoryId,int tagId)
	{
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
		String sql="SELECT tag_id " +
				"FROM theory_has_tags " +
				"WHERE theory_id=? LIMIT 1";
		Cursor rs=db.rawQuery(sql,new String[]{String.valueOf(theoryId)});
		boolean exists=(rs.getCount() > 0);
		rs.close();
		return exists;
	}
	
	/**
	 * Removes every theory-tag link for all theories.
	 */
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
		ArrayList<Exercise> exercises= new ArrayList<Exercise>();
		// One entry per (tag, exercise) pair. An exercise tied to several of the theory's tags
		// appears once per tag, grouped by ascending tag_id.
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
		// The column is aliased 'count' so getColumnIndex can find it. It counts join rows per
		// tag, so a tag listed twice for the same theory in theory_has_tags doubles its count.
		// eht.exercise_id is selected but not read.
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
		// A row that conflicts on a uniqueness constraint is replaced instead of causing a
		// failure.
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
		String sql = "UPDATE purchasable_items SET product_price = ? WHERE product_id = ?";
		db.execSQL(sql,new String[]{price,productId});
	}
	
	public ArrayList<PurchableItems> getAllPurchasableItems()
	{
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
	 * Uses the db argument, which shadows the field. Prices start as '' until
	 * setPurchasableItemsPrice fills them.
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
	
	public void createVirtualTables()
	{
		String sql="";
		try
		{
			// Creating the tables fails with SQLiteException if one already exists. The catch then
			// drops both and creates them again, which leaves both tables empty.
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
			// An exception thrown by these drops or creates is not caught by the sibling catch
			// below, so it reaches the caller.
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
	
	/**
	 * A missing table stops the remaining drop, and the error is only printed. After theory_search
	 * fails, exercise_search is left in place.
	 */
	public void dropVirtualTables()
	{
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
		try
		{
			Log.i("DBZenreFen","thoery search insert start");
			// Rows are added to whatever the tables already hold, so each id is indexed once only
			// when this follows createVirtualTables. If a later statement fails, the earlier
			// inserts stay and the exception is only printed.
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
			// Tips go into the same index as exercises under their exercise_id. text fills
			// problem, the tip's solution fills text_problem_single, and solution stays empty, so
			// a phrase found in a tip returns that exercise's id.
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
		String search = phrase+"*";
		String sql = "SELECT theory_id"
				+" FROM theory_search"
				+" WHERE theory_search MATCH ?"
				+" LIMIT 20";
		// FTS4 prefix query restricted to the named columns. For example, phrase "abc" gives
		// "name:abc* OR content:abc*". At most 20 ids are collected.
		String match = "name:"+search
				+" OR content:"+search;
		Cursor rs=db.rawQuery(sql,new String[]{match});
		String ids="";
		if(rs.moveToFirst())
			do
			{
				ids+=rs.getString(rs.getColumnIndex("theory_id"))+",";
			}while(rs.moveToNext());
		rs.close();
		// With no match, ids stays "" and is passed on as is. Otherwise only the trailing comma is
		// removed, so "4,9," becomes "4,9".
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
		String search = phrase+"*";
		String sql = "SELECT exercise_id"
				+" FROM exercise_search"
				+" WHERE exercise_search MATCH ?"
				+" LIMIT 20";
		// The same prefix pattern over the three indexed exercise text columns. For example, "abc"
		// gives "problem:abc* OR text_problem_single:abc* OR solution:abc*".
		String match = "problem:"+search
				+" OR text_problem_single:"+search
				+" OR solution:"+search;
		Cursor rs=db.rawQuery(sql,new String[]{match});
		String ids="";
		if(rs.moveToFirst())
			do
			{
				ids+=rs.getString(rs.getColumnIndex("exercise_id"))+",";
			}while(rs.moveToNext());
		rs.close();
		// An empty id string is passed on when nothing matched. Otherwise only the final comma is
		// removed.
		if(ids.length() > 0)
		{
			Log.i("DBZenreFen","Ids: "+ids);
			ids=ids.substring(0, ids.lastIndexOf(","));
			Log.i("DBZenreFen","Ids: "+ids);
		}
		return getExercisesByIds(ids);
	}

	/**
	 * Unlocks every exercise belonging to a structure with is_purchased=1. Running it again
	 * changes nothing further.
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
