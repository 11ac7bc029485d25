package com.zenrefen.de.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.zenrefen.de.model.RecentlyOpened;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUpgradeTest {

	@Test
	public void anInstallOfVersion4IsUpgradedAndKeepsItsPurchases() {
		Application app = RuntimeEnvironment.getApplication();
		app.getDatabasePath("x").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ZenreFenDB.sqlite"), null);
		old.execSQL("CREATE TABLE structure (structure_id INTEGER PRIMARY KEY, name VARCHAR, is_purchased BOOL, is_buyable BOOL)");
		old.execSQL("CREATE TABLE exercises (exercise_id INTEGER PRIMARY KEY, structure_id INTEGER, problem TEXT)");
		old.execSQL("CREATE TABLE theory (theory_id INTEGER PRIMARY KEY, name VARCHAR)");
		old.execSQL("CREATE TABLE exercise_belongs_to_structure (exercise_id INTEGER, structure_id INTEGER, display_order INTEGER)");
		old.execSQL("CREATE TABLE structure_belongs_to_content_target (structure_id INTEGER, content_target_id INTEGER)");
		old.execSQL("INSERT INTO structure VALUES (5, 'Gekauft', 1, 1), (6, 'Offen', 0, 1)");
		old.execSQL("INSERT INTO exercises VALUES (7, 5, 'a'), (8, 6, 'b')");
		old.execSQL("INSERT INTO exercise_belongs_to_structure VALUES (7, 5, 0), (8, 6, 0)");
		old.execSQL("INSERT INTO theory VALUES (3, 'Merkzettel')");
		old.setVersion(4);
		old.close();

		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		assertTrue(db.isExerciseUnlocked(7));
		assertFalse(db.isExerciseUnlocked(8));
		assertEquals(4, db.getAllPurchasableItems().size());
		db.setTheoryOpened(3);
		db.insertIntoRecentlyOpened(new RecentlyOpened(3, 0, 1000));
		assertTrue(db.isTheoryRecentlyOpened(3));
		db.closeDB();
	}
}
