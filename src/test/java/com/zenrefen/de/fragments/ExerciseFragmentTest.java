package com.zenrefen.de.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zenrefen.de.HtmlViewActivity;
import com.zenrefen.de.TestData;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.RecentlyOpened;
import com.zenrefen.de.model.Recents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFragmentTest {

	Context app = RuntimeEnvironment.getApplication();
	DBZenreFen db = new DBZenreFen(app);
	HtmlViewActivity activity;

	@Before
	public void setUp() {
		TestData.seed(app);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ShadowChoreographer.setPaused(true);
	}

	private HtmlViewFragment start(String key, int id) {
		Intent i = new Intent(app, HtmlViewActivity.class).putExtra(key, id);
		activity = Robolectric.buildActivity(HtmlViewActivity.class, i).setup().get();
		idle();
		return activity.mHtmlViewFragment;
	}

	/**
	 * Robolectric's SystemClock.sleep returns at once, so a determinate progress view's filler
	 * thread would flood the main queue; indeterminate views start none.
	 */
	private void idle() {
		calm(activity.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void calm(View v) {
		if (v instanceof CircularProgressView)
			((CircularProgressView) v).setIndeterminate(true);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				calm(((ViewGroup) v).getChildAt(i));
	}

	private void click(WebView w, String link) {
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link);
		idle();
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

		assertEquals(9, ZenreFen.getFreeExerciseCounter(app));
		assertTrue(exercise(1).isUnlocked && exercise(1).isOpened);
		String html = page(hv.exFragment.engine);
		for (String s : new String[] {"Aufgabe 1:", "Bestimme die erste Ableitung.", "Tipps", "Nutze die Potenzregel.",
				"Der Exponent wird zum Faktor.", "f'(x) = 2x^1", "openTip('tip_1')", "openSolution('solution:1')"})
			assertTrue(s, html.contains(s));
		assertEquals(1, recents().get(0).id);

		// As the page's helper sends them from the base URL.
		click(hv.exFragment.engine, "http://bar/openTip%7Ctip_1");
		click(hv.exFragment.engine, "http://bar/openSolution%7Csolution:1");
		assertTrue(exercise(1).isProcessed && exercise(1).isSolved);

		// Back to the list and open it again: it is unlocked now, nothing more is spent.
		hv.backPressed();
		idle();
		click(hv.structDetailFragment.engine, "openExercise|exercise_1");
		assertEquals(9, ZenreFen.getFreeExerciseCounter(app));
		assertTrue(page(hv.exFragment.engine).contains("Aufgabe 1:"));

		click(hv.exFragment.engine, "openTheory|2");
		assertEquals(1, hv.pager.getCurrentItem());
		assertTrue(page(hv.thFragment.engine).contains("Kettenregel"));
	}

	@Test
	public void lockedExerciseWithNoFreeExerciseLeftIsNotShownUnlessAllIsBought() {
		ZenreFen.setFreeExerciseCounter(app, 0);
		HtmlViewFragment hv = start("ExerciseId", 2);
		assertFalse(exercise(2).isUnlocked);
		assertNull(shadowOf(hv.exFragment.engine).getLastLoadDataWithBaseURL());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(recents().isEmpty());

		ZenreFen.setHasAllExercisesPurchased(app, true);
		hv = start("ExerciseId", 2);
		assertEquals(0, ZenreFen.getFreeExerciseCounter(app));
		assertTrue(page(hv.exFragment.engine).contains("Aufgabe 2:"));
		assertEquals(2, recents().get(0).id);
	}

	@Test
	public void theoryFromTheHistoryDoesNotRecordTheExerciseBesideIt() {
		db.openDB();
		db.updateIsExerciseUnlocked(3, true);
		db.insertIntoRecentlyOpened(new RecentlyOpened(0, 3, 1));
		db.closeDB();
		HtmlViewFragment hv = start("TheoryId", 1);

		assertTrue(page(hv.exFragment.engine).contains("Aufgabe 3:"));
		assertEquals("", hv.recentlyUpdate);
		ArrayList<Recents> r = recents();
		assertEquals(1.0, r.get(0).visitedDate, 0);
		assertTrue(r.get(1).isTheory && r.get(1).id == 1);
	}
}
