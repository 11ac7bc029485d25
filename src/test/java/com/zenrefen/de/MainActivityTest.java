/*
 * Checks MainActivity on seeded data with no network. It covers the content tab's drill-down and
 * way back, rebuilding that tab's view, paging and links in the history tab, the header buttons,
 * the refresh after an opened screen returns, and HtmlViewActivity's tab titles. The helpers read
 * list rows by building them through the adapter rather than from the laid-out list. They find the
 * deepest open list by scanning the fragments from the end, and reach a tab through the strip's
 * first child.
 */
package com.zenrefen.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.fragments.ChildStructureFragment;
import com.zenrefen.de.fragments.FragmentAppFeatures;
import com.zenrefen.de.fragments.FragmentBuyMoreExercise;
import com.zenrefen.de.fragments.MainPagerViewFragment;
import com.zenrefen.de.fragments.StructureContainerFragment;
import com.zenrefen.de.model.RecentlyOpened;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	MainActivity activity;
	MainPagerViewFragment pager;

	@Before
	public void setUp() {
		offline();
	}

	private void start() {
		// setup drives the activity through create, start and resume; the extra 500 ms lets posted
		// work run under the paused Choreographer.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(500);
		pager = (MainPagerViewFragment) activity.getSupportFragmentManager().findFragmentByTag("MainViewPagerFragment");
	}

	private static void click(ListView list, int pos) {
		// Clicks with a freshly built row view, using the position as the id as well.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle(1000);
	}

	/** The list of the deepest open child structure. */
	private ListView topChildList() {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// Scans from the end, taking the last ChildStructureFragment in the manager's list.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (fragments.get(i) instanceof ChildStructureFragment) {
				return fragments.get(i).getView().findViewById(R.id.list_child_structure);
			}
		}
		return null;
	}

	private static String rowText(ListView list, int pos, int id) {
		// Builds the row with no view to recycle, so it shows only the adapter's data for that
		// position.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private View tab(int i) {
		// The strip's first child holds one view per tab; index 0 is the content tab and index 1
		// the history tab.
		return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(i);
	}

	private String header() {
		return ((TextView) activity.findViewById(R.id.txt_action_title)).getText().toString();
	}

	@Test
	public void contentTabDrillsDownOpensDisplayStructureAndGoesBackUp() {
		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		// Two solved exercises give the 2 of 14 that the progress colour below depends on.
		db.setExerciseSolved(1);
		db.setExerciseSolved(2);
		db.closeDB();
		start();

		assertTrue(((TextView) tab(0)).getText().toString().contains("Inhalt"));
		ListView parents = activity.findViewById(R.id.list_parent_structure);
		assertEquals(2, parents.getAdapter().getCount());
		assertEquals("Mathematik", rowText(parents, 0, R.id.lbl_structure_title));
		assertEquals("14\nAufgaben", rowText(parents, 0, R.id.lbl_progress));
		// the unbought package counts its linked exercises too
		assertEquals("3\nAufgaben", rowText(parents, 1, R.id.lbl_progress));
		// 2 of 14 solved: the first progress line turns red.
		View row = parents.getAdapter().getView(0, null, parents);
		assertEquals(activity.getResources().getColor(R.color.red), ((ColorDrawable) row.findViewById(R.id.view_line_1).getBackground()).getColor());

		View back = activity.findViewById(R.id.btn_action_back);
		assertEquals(View.GONE, back.getVisibility());
		click(parents, 0);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals("Mathematik", header());
		click(topChildList(), 0);
		assertEquals("Analysis", header());
		// Three on the stack: the root list, Mathematik and Analysis.
		assertEquals(3, pager.structureContainerFragment.fragmentStackSize());
		ListView leaves = topChildList();
		assertEquals("Ableitungen", rowText(leaves, 0, R.id.lbl_structure_title));
		// a row recycled from "Integrale" (no subtitle) shows the subtitle of "Ableitungen"
		View recycled = leaves.getAdapter().getView(0, leaves.getAdapter().getView(1, null, leaves), leaves);
		TextView subtitle = recycled.findViewById(R.id.lbl_structure_subtitle);
		assertEquals(View.VISIBLE, subtitle.getVisibility());
		assertEquals("Potenz- und Kettenregel", subtitle.getText().toString());

		click(leaves, 0);
		// A leaf row starts HtmlViewActivity with the structure id instead of pushing another
		// list.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(HtmlViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(TestData.ABLEITUNGEN, opened.getIntExtra("StructureId", 0));

		// The header back button and the system back each pop one level. At the root, back leaves
		// the activity running, and only the logo click finishes it.
		back.performClick();
		idle(1000);
		assertEquals(2, pager.structureContainerFragment.fragmentStackSize());
		activity.onBackPressed();
		idle(1000);
		assertEquals(1, pager.structureContainerFragment.fragmentStackSize());
		assertEquals(View.GONE, back.getVisibility());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.img_action_logo).performClick();
		idle(500);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contentTabWhoseViewIsMadeAnewStartsAtItsRoot() {
		start();
		click(activity.findViewById(R.id.list_parent_structure), 0);
		StructureContainerFragment container = pager.structureContainerFragment;
		assertEquals(2, container.fragmentStackSize());
		// Detach and attach rebuild the container's view while keeping the same fragment object;
		// the stack must fall back to one.
		activity.getSupportFragmentManager().beginTransaction().detach(container).attach(container).commitNow();
		idle(500);
		assertEquals(1, container.fragmentStackSize());
		// the new root sits in the first frame
		assertNotNull(container.getView().findViewById(100).findViewById(R.id.list_parent_structure));
	}

	@Test
	public void historyTabPagesByTenOpensOneAndHidesCounter() {
		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		// Twelve entries with a rising last number, plus one built with 2 as its first argument
		// and the largest last number. That makes 13 in all: page one must show 10 of them and
		// page two the other 3.
		for (int i = 1; i <= 12; i++) {
			db.insertIntoRecentlyOpened(new RecentlyOpened(0, i, 1000 + i));
		}
		db.insertIntoRecentlyOpened(new RecentlyOpened(2, 0, 2000));
		db.closeDB();
		start();
		View counter = activity.findViewById(R.id.rl_free_exercise_counter);
		assertEquals(View.VISIBLE, counter.getVisibility());
		// The counter text comes from the seeded data, since nothing here changes it.
		assertEquals("Noch 10 freie Aufgaben", activity.mTxtFreeExerciseCounter.getText().toString());

		assertTrue(((TextView) tab(1)).getText().toString().contains("Verlauf"));
		tab(1).performClick();
		idle(500);
		assertEquals(1, pager.getPager().getCurrentItem());
		// The counter strip is hidden while the history tab shows and comes back on the content
		// tab.
		assertEquals(View.GONE, counter.getVisibility());

		WebView web = activity.findViewById(R.id.web_recent_visited);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Splitting on the marker gives one more piece than there are matches, hence the minus
		// one.
		assertEquals(10, page.split("class=\"list_item\"").length - 1);
		assertTrue(page.contains("id=\"theory_2\"") && page.contains("Aufgabe 12:"));
		activity.findViewById(R.id.rl_next_page).performClick();
		page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertEquals(3, page.split("class=\"list_item\"").length - 1);
		assertTrue(page.contains("id=\"exercise_1\""));

		// Calls the page's WebViewClient directly with the link text. The number after exercise_
		// must arrive as ExerciseId, and the request code must be REFERS_RECENTS.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "openExercise|exercise_3");
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, opened.intent.getIntExtra("ExerciseId", 0));
		assertEquals(Constants.RequestCode.REFERS_RECENTS, opened.requestCode);
		// a link that no installed app opens is dropped
		shadowOf(app).checkActivities(true);
		// true means the WebView does not load the link itself, even though nothing could open it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zzz://nirgends"));

		tab(0).performClick();
		idle(500);
		assertEquals(View.VISIBLE, counter.getVisibility());
	}

	@Test
	public void headerButtonsOpenSearchFeaturesAndBuyScreen() {
		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		// Gives the first buyable item a stored price, which its row must show.
		db.setPurchasableItemsPrice(Constants.purchasePackgeNameOf.PURCHASE_10_EXERCISES, "1,99 €");
		db.closeDB();
		start();

		activity.findViewById(R.id.img_action_search).performClick();
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(HtmlViewActivity.class.getName(), search.intent.getComponent().getClassName());
		// The search is HtmlViewActivity started with no extras.
		assertTrue(search.intent.getExtras() == null || search.intent.getExtras().isEmpty());

		activity.findViewById(R.id.img_action_question_mark).performClick();
		idle(500);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AppFeaturesFragment") instanceof FragmentAppFeatures);
		WebView features = activity.findViewById(R.id.web_app_features);
		assertTrue(shadowOf(features).getLastLoadDataWithBaseURL().data.contains("<h2>Freie Aufgaben</h2>"));
		activity.onBackPressed();
		idle(500);
		// Back removes the features fragment without finishing the activity.
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("AppFeaturesFragment"));
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.img_action_package_purchase).performClick();
		idle(500);
		Fragment buy = activity.getSupportFragmentManager().findFragmentByTag("BuyMoreExerciseFragment");
		assertTrue(buy instanceof FragmentBuyMoreExercise);
		ListView items = buy.getView().findViewById(R.id.list_buyable_items);
		// Four buyable rows, the first being the 10-exercise item priced above.
		assertEquals(4, items.getAdapter().getCount());
		assertEquals("10 Aufgaben freischalten", rowText(items, 0, R.id.lbl_structure_title));
		assertEquals("1,99 €", rowText(items, 0, R.id.lbl_structure_price));
		activity.onBackPressed();
		idle(500);

		// The counter strip opens the same buy screen.
		activity.mTxtFreeExerciseCounter.performClick();
		idle(500);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BuyMoreExerciseFragment"));
	}

	@Test
	public void resultOfAnOpenedItemRefreshesHistoryAndCounter() {
		start();
		activity.findViewById(R.id.img_action_search).performClick();
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();

		DBZenreFen db = new DBZenreFen(activity);
		db.openDB();
		db.insertIntoRecentlyOpened(new RecentlyOpened(1, 0, 3000));
		db.closeDB();
		ZenreFen.setFreeExerciseCounter(activity, 7);
		shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, null);
		idle(500);

		assertEquals("Noch 7 freie Aufgaben", activity.mTxtFreeExerciseCounter.getText().toString());
		ListView parents = activity.findViewById(R.id.list_parent_structure);
		// Unchanged at 14, because the entry added above is not an exercise.
		assertEquals("14\nAufgaben", rowText(parents, 0, R.id.lbl_progress));
		WebView web = activity.findViewById(R.id.web_recent_visited);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("id=\"theory_1\""));
	}

	@Test
	public void structureTabsShowExerciseTitleFirstAndTheoryTitleSecond() {
		HtmlViewActivity html = Robolectric.buildActivity(HtmlViewActivity.class,
				new Intent(app, HtmlViewActivity.class).putExtra("StructureId", TestData.ABLEITUNGEN)).setup().get();
		// No clock advance: the progress filler thread (posted 100 ms ahead) must not start, as
		// its SystemClock.sleep does not sleep under Robolectric.
		ViewGroup strip = (ViewGroup) ((ViewGroup) html.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// The leading spaces are part of the expected titles; 12 and 2 come from the seed for
		// ABLEITUNGEN.
		assertEquals("    Aufgaben (12)", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("    Merkzettel (2)", ((TextView) strip.getChildAt(1)).getText().toString());
	}
}
