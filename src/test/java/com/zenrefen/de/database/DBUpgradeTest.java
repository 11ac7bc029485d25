/*
 * Checks that DBZenreFen opens databases left by older installs and brings them to its current
 * schema without losing purchases. oldInstall writes a hand-made schema and rows to the app's
 * database file and stamps a version number. Each test then opens the file through DBZenreFen,
 * which sees the old version. It asserts on reads and writes that need the newer tables and
 * columns.
 */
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

	/** Leaves the app's database as an install of the given version that ran these statements. */
	private static Application oldInstall(int version, String... statements) {
		Application app = RuntimeEnvironment.getApplication();
		// Opening a file in a folder that does not exist fails, so the databases folder is created
		// first, reached through a path inside it.
		app.getDatabasePath("x").getParentFile().mkdirs();
		// The file name must be the one DBZenreFen opens, or the test would start from an empty
		// database.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ZenreFenDB.sqlite"), null);
		for (String statement : statements) {
			old.execSQL(statement);
		}
		// The stored version is what the helper compares with its own when it opens the file.
		old.setVersion(version);
		old.close();
		return app;
	}

	@Test
	public void anInstallOfVersion4IsUpgradedAndKeepsItsPurchases() {
		Application app = oldInstall(4,
				"CREATE TABLE structure (structure_id INTEGER PRIMARY KEY, name VARCHAR, is_purchased BOOL, is_buyable BOOL)",
				"CREATE TABLE exercises (exercise_id INTEGER PRIMARY KEY, structure_id INTEGER, problem TEXT)",
				"CREATE TABLE theory (theory_id INTEGER PRIMARY KEY, name VARCHAR)",
				"CREATE TABLE exercise_belongs_to_structure (exercise_id INTEGER, structure_id INTEGER, display_order INTEGER)",
				"CREATE TABLE structure_belongs_to_content_target (structure_id INTEGER, content_target_id INTEGER)",
				"INSERT INTO structure VALUES (5, 'Gekauft', 1, 1), (6, 'Offen', 0, 1)",
				"INSERT INTO exercises VALUES (7, 5, 'a'), (8, 6, 'b')",
				"INSERT INTO exercise_belongs_to_structure VALUES (7, 5, 0), (8, 6, 0)",
				"INSERT INTO theory VALUES (3, 'Merkzettel')");

		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		// Exercise 7 belongs to purchased structure 5 and is unlocked; exercise 8 of unpurchased
		// structure 6 is not, so the purchase flag survives the upgrade.
		assertTrue(db.isExerciseUnlocked(7));
		assertFalse(db.isExerciseUnlocked(8));
		// The old database held no purchasable items, yet four are present after opening.
		assertEquals(4, db.getAllPurchasableItems().size());
		// These calls need the opened flag and the recently-opened table of the current schema.
		db.setTheoryOpened(3);
		db.insertIntoRecentlyOpened(new RecentlyOpened(3, 0, 1000));
		assertTrue(db.isTheoryRecentlyOpened(3));
		db.closeDB();
	}

	@Test
	public void anInstallOfVersion2GetsTheLinkTablesOfVersion3Too() {
		Application app = oldInstall(2,
				"CREATE TABLE structure (structure_id INTEGER PRIMARY KEY, name VARCHAR, is_purchased BOOL, is_buyable BOOL, price VARCHAR)",
				"CREATE TABLE exercises (exercise_id INTEGER PRIMARY KEY, structure_id INTEGER, problem TEXT)",
				"CREATE TABLE theory (theory_id INTEGER PRIMARY KEY, name VARCHAR)",
				"INSERT INTO structure VALUES (5, 'Gekauft', 1, 1, ''), (6, 'Offen', 0, 1, '')",
				"INSERT INTO exercises VALUES (7, 5, 'a'), (8, 6, 'b')");

		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		// This version has no exercise-to-structure link table, yet the name lookup still finds
		// Gekauft for exercise 7.
		assertEquals("Gekauft", db.getStructureNameOfExercise(7));
		assertTrue(db.isExerciseUnlocked(7));
		assertFalse(db.isExerciseUnlocked(8));
		db.closeDB();
	}
}
