/*
 * Tests how HtmlViewFragment opens exercises, spends free exercises and records history, offline
 * against the seeded database. start opens HtmlViewActivity with one id extra, and click calls the
 * web view client as a tapped page link would, then idles so the resulting load completes. page
 * reads the last HTML loaded into a web view. The exercise and recents helpers open and close the
 * database around a single read, so each assertion sees what the screen has written.
 */
package com.zenrefen.de.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zenrefen.de.AppTest;
import com.zenrefen.de.TestData;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.RecentlyOpened;
import com.zenrefen.de.model.Recents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFragmentTest extends AppTest {

	/**
	 * Created per test and opened only inside the helpers.
	 */
	DBZenreFen db;

	@Before
	public void setUp() {
		db = new DBZenreFen(app);
		offline();
	}

	private HtmlViewFragment start(String key, int id) {
		return startHtmlView(new Intent().putExtra(key, id)).mHtmlViewFragment;
	}

	private void click(WebView w, String link) {
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link);
		idle(500);
	}

	private String page(WebView w) {
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	private Exercise exercise(int id) {
		db.openDB();
		Exercise e = db.getExerciseById(id);
		db.closeDB();
		return e;
	}

	private ArrayList<Recents> recents() {
		db.openDB();
		ArrayList<Recents> r = db.getAllRecents();
		db.closeDB();
		return r;
	}

	@Test
	public void exerciseFromTheListSpendsOneFreeExerciseOnceShowsItAndMarksIt() {
		HtmlViewFragment hv = start("StructureId", TestData.ABLEITUNGEN);
		click(hv.structDetailFragment.engine, "openExercise|exercise_1");

		// Opening locked exercise 1 spends one free exercise, taking the counter from 10 to 9.
		assertEquals(9, ZenreFen.getFreeExerciseCounter(app));
		assertTrue(exercise(1).isUnlocked && exercise(1).isOpened);
		String html = page(hv.exFragment.engine);
		// The page holds the problem, tips and solution of exercise 1 and the handlers for its tip
		// and solution links.
		for (String s : new String[] {"Aufgabe 1:", "Bestimme die erste Ableitung.", "Tipps", "Nutze die Potenzregel.",
				"Der Exponent wird zum Faktor.", "f'(x) = 2x^1", "openTip('tip_1')", "openSolution('solution:1')"})
			assertTrue(s, html.contains(s));
		assertEquals(1, recents().get(0).id);

		// As the page's helper sends them from the base URL.
		click(hv.exFragment.engine, "http://bar/openTip%7Ctip_1");
		click(hv.exFragment.engine, "http://bar/openSolution%7Csolution:1");
		// After the tip and the solution are opened, the exercise counts as processed and solved.
		assertTrue(exercise(1).isProcessed && exercise(1).isSolved);

		// Back to the list and open it again: it is unlocked now, nothing more is spent.
		hv.backPressed();
		idle(500);
		click(hv.structDetailFragment.engine, "openExercise|exercise_1");
		assertEquals(9, ZenreFen.getFreeExerciseCounter(app));
		assertTrue(page(hv.exFragment.engine).contains("Aufgabe 1:"));

		click(hv.exFragment.engine, "openTheory|2");
		// The theory link switches the pager to its second page, the theory page.
		assertEquals(1, hv.pager.getCurrentItem());
		assertTrue(page(hv.thFragment.engine).contains("Kettenregel"));
	}

	@Test
	public void lockedExerciseWithNoFreeExerciseLeftIsNotShownUnlessAllIsBought() {
		ZenreFen.setFreeExerciseCounter(app, 0);
		HtmlViewFragment hv = start("ExerciseId", 2);
		assertFalse(exercise(2).isUnlocked);
		// With no free exercise left, nothing is loaded, a dialog is shown and no history entry is
		// made.
		assertNull(shadowOf(hv.exFragment.engine).getLastLoadDataWithBaseURL());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(recents().isEmpty());

		ZenreFen.setHasAllExercisesPurchased(app, true);
		hv = start("ExerciseId", 2);
		// With everything bought, the locked exercise opens without touching the counter.
		assertEquals(0, ZenreFen.getFreeExerciseCounter(app));
		assertTrue(page(hv.exFragment.engine).contains("Aufgabe 2:"));
		assertEquals(2, recents().get(0).id);
	}

	@Test
	public void theoryFromTheHistoryDoesNotRecordTheExerciseBesideIt() {
		db.openDB();
		// Exercise 3 is unlocked and recorded with visited time 1, as if it had been opened
		// earlier.
		db.updateIsExerciseUnlocked(3, true);
		db.insertIntoRecentlyOpened(new RecentlyOpened(0, 3, 1));
		db.closeDB();
		HtmlViewFragment hv = start("TheoryId", 1);

		assertTrue(page(hv.exFragment.engine).contains("Aufgabe 3:"));
		// Opening a theory from history loads exercise 3 beside it but leaves recentlyUpdate
		// empty. The exercise keeps visited time 1, while the theory gets an entry of its own.
		assertEquals("", hv.recentlyUpdate);
		ArrayList<Recents> r = recents();
		assertEquals(1.0, r.get(0).visitedDate, 0);
		assertTrue(r.get(1).isTheory && r.get(1).id == 1);
	}
}
