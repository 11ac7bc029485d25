/*
 * Gives the tests a fixed database state by inserting rows through DBZenreFen's own insert
 * methods. seed opens the database once and writes the content target before the structures that
 * link to it. It then writes the exercises with their structure links, the tips, the tag, and the
 * theories with their links, and closes the database. The helpers structure and theory fill every
 * model field and add the matching link row.
 */
package com.zenrefen.de;

import android.content.Context;

import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.model.Tag;
import com.zenrefen.de.model.Theory;
import com.zenrefen.de.model.Tip;

/**
 * Seeds the app's database through DBZenreFen's own insert methods, as a sync would leave it:
 * content target 1 with the free start package 100 "Mathematik" (child 110 "Analysis" with the
 * display structures 111 "Ableitungen", exercises 1..12, and 112 "Integrale", exercises 13..14)
 * and the buyable, unbought start package 200 "Statistik" (display child 210: links to exercises
 * 21..23 only).
 * Theories 1 "Potenzregel" (tag 1, with an image and a calculation-steps list) and 2 "Kettenregel"
 * belong to 111; tag 1 "Potenzregel" marks exercises 1..5; exercise 1 has two tips.
 */
public class TestData {

	/**
	 * Structure ids that other tests pass as intent extras or assert on.
	 */
	public static final int MATHE = 100, ANALYSIS = 110, ABLEITUNGEN = 111, INTEGRALE = 112, STATISTIK = 200, WAHRSCHEINLICHKEIT = 210;
	/**
	 * Product id of the buyable STATISTIK package, the only structure given a non-empty one.
	 */
	public static final String STATISTIK_SKU = "com.zenrefen.de.statistik";

	public static void seed(Context context) {
		DBZenreFen db = new DBZenreFen(context);
		db.openDB();
		db.insertIntoContentTarget(1, "Mathematik Studium", 0, "");
		structure(db, MATHE, null, "Mathematik", "Grundlagen der Mathematik", true, false, false, "", 0);
		structure(db, ANALYSIS, MATHE, "Mathematik_Analysis", "", false, false, false, "", 0);
		structure(db, ABLEITUNGEN, ANALYSIS, "Mathematik_Analysis_Ableitungen", "Potenz- und Kettenregel", false, false, false, "", 12);
		structure(db, INTEGRALE, ANALYSIS, "Mathematik_Analysis_Integrale", "", false, false, false, "", 2);
		structure(db, STATISTIK, null, "Statistik", "Wahrscheinlichkeit und Verteilungen", true, true, true, STATISTIK_SKU, 0);
		structure(db, WAHRSCHEINLICHKEIT, STATISTIK, "Statistik_Wahrscheinlichkeit", "", false, true, false, "", 3);

		for (int i = 1; i <= 14; i++) {
			Exercise e = new Exercise();
			e.id = i;
			// Exercises 1..12 go to ABLEITUNGEN and 13..14 to INTEGRALE, matching the exercise
			// counts 12 and 2 given to those structures.
			e.structure_id = i <= 12 ? ABLEITUNGEN : INTEGRALE;
			e.parent_id = -1;
			// The exponent is i + 1, so exercise 1 reads x^2 and its solution below becomes f'(x)
			// = 2x^1, the text the exercise tests look for.
			e.problemSingle = "Aufgabe " + i + ": Leite f(x) = x^" + (i + 1) + " ab.";
			// exercise 1 has no multiple-part text at all
			e.problemMultiple = i == 1 ? null : "";
			e.problem = "Bestimme die erste Ableitung.";
			e.solution = "f'(x) = " + (i + 1) + "x^" + i;
			// Gives 2, 3, 1 for i = 1, 2, 3, keeping every difficulty within 1..3.
			e.difficulty = 1 + i % 3;
			e.duration = 5;
			e.lastUpdate = "2026-01-10 10:00:00";
			db.insertExercise(e);
			// The third argument, the display order, is the exercise id itself.
			db.insertExerciseBelongsToStructure(i, e.structure_id, i);
		}
		// the unbought package's exercises are linked, not stored
		for (int i = 21; i <= 23; i++) {
			db.insertExerciseBelongsToStructure(i, WAHRSCHEINLICHKEIT, i);
		}
		for (int t = 1; t <= 2; t++) {
			Tip tip = new Tip();
			tip.id = t;
			tip.exerciseId = 1;
			// Both tips share group 1 named Tipps, and sortOrder puts tip 1 before tip 2.
			tip.group = 1;
			tip.groupName = "Tipps";
			tip.text = t == 1 ? "Nutze die Potenzregel." : "Der Exponent wird zum Faktor.";
			tip.solution = "";
			tip.sortOrder = t;
			db.insertTips(tip);
		}
		Tag tag = new Tag();
		tag.id = 1;
		tag.name = "Potenzregel";
		tag.topicId = -1;
		db.insertTag(tag);
		for (int i = 1; i <= 5; i++) {
			db.insertIntoExercisehastag(i, 1);
		}

		// Theory 1 carries an image tag and a calculation-steps list, which the theory-page test
		// expects to see rewritten on display.
		theory(db, 1, "Potenzregel", "<h2>Potenzregel</h2><p>Für f(x) = x^n gilt f'(x) = n·x^(n-1).</p>"
				+ "<image src=\"http://lernapp.example/img/potenz.png\" />"
				+ "<div class=\"list_header\"><h4>Rechenschritte</h4></div>\n<ol class=\"exercise_list\"><li>Exponent vorziehen</li><li>Exponent um 1 senken</li></ol>");
		theory(db, 2, "Kettenregel", "<h2>Kettenregel</h2><p>Äußere mal innere Ableitung.</p>");
		// Only theory 1 is tagged, and this link backs the related-exercises link the tests tap.
		db.insertIntoTheoryHasTags(1, 1);
		db.closeDB();
	}

	private static void structure(DBZenreFen db, int id, Integer parent, String name, String subtitle, boolean startPackage,
			boolean paid, boolean buyable, String productId, int exerciseCount) {
		Structure s = new Structure();
		s.id = id;
		// The model takes -1 for a top-level structure, while the link row below receives the null
		// parent itself.
		s.parent_id = parent == null ? -1 : parent;
		s.name = name;
		s.subTitle = subtitle;
		s.description = "";
		s.language = "de";
		s.product_id = productId;
		s.is_startPackage = startPackage;
		s.is_paidContent = paid;
		s.is_buyable = buyable;
		s.is_available = true;
		s.exerciseCount = exerciseCount;
		s.lastUpdated = "2026-01-10 10:00:00";
		db.insertStructure(s);
		// The structure's own id doubles as its display order in the content target.
		db.insertIntoStructuresBelongsToContentTarget(id, 1, parent, id);
	}

	private static void theory(DBZenreFen db, int id, String name, String content) {
		Theory t = new Theory();
		t.id = id;
		t.name = name;
		t.content = content;
		t.topic_id = -1;
		t.is_available = true;
		t.lastUpdate = "2026-01-10 10:00:00";
		db.insertTheory(t);
		// Every theory hangs under ABLEITUNGEN, ordered by its id.
		db.insertTheoryBelongsToStructure(id, ABLEITUNGEN, id);
	}
}
