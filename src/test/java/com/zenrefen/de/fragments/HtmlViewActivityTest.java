/*
 * Exercises HtmlViewActivity and its HtmlViewFragment: structure lists, theory pages, tag links,
 * deep links, search, the JavaScript bridge and lifecycle. Some tests run offline against the
 * seeded database, others online against ContentServer. The server is started before every test
 * and stopped after it, so the offline tests depend on offline() rather than on the server being
 * absent. Screens are driven by setting pager pages, clicking views and calling web view clients
 * directly, and results are read from the last HTML each web view received. Asynchronous loads are
 * awaited with waitUntil or idle before asserting.
 */
package com.zenrefen.de.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrefen.de.AppTest;
import com.zenrefen.de.HtmlViewActivity;
import com.zenrefen.de.JavascriptInterface;
import com.zenrefen.de.R;
import com.zenrefen.de.TestData;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Structure;

import com.zenrefen.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewActivityTest extends AppTest {

	@Before
	public void startServer() {
		ContentServer.start(app.getString(R.string.base_url));
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	static String page(WebView engine) {
		return shadowOf(engine).getLastLoadDataWithBaseURL().data;
	}

	static HtmlViewFragment fragment(HtmlViewActivity a) {
		return a.mHtmlViewFragment;
	}

	/** A tap on the open theory's related-exercises link for tag 1 "Potenzregel" (exercises 1..5). */
	static void openTagExercises(HtmlViewFragment f) {
		// Sent through the theory web view's client, as the page does when its tag link is tapped.
		shadowOf(f.thFragment.engine).getWebViewClient().shouldOverrideUrlLoading(f.thFragment.engine, "openExerciseTag|1_1");
		// Tag 1 marks exercises 1..5, so five results mean the list has arrived; the idle lets it
		// render.
		waitUntil("tag exercises", () -> f.getExercises().size() == 5);
		idle(300);
	}

	@Test
	public void boughtStructureShowsItsExercisesTenAPageAndItsTheoriesFromTheDatabase() {
		offline();
		HtmlViewActivity a = startHtmlView(new Intent().putExtra("StructureId", TestData.ABLEITUNGEN));
		StructureDetailFragment list = fragment(a).structDetailFragment;
		String first = page(list.engine);
		// Ten exercises per page, so the first page shows 1..10.
		assertTrue(first.contains("Aufgabe 1:") && first.contains("Aufgabe 10:"));
		// the row script binds its clicks inside this list, whether the first row has a multiple-part text or not
		assertTrue(first.contains("<ul id=\"exercises\"><li id=\"exercise_1\""));
		assertFalse(first.contains("Aufgabe 11:"));
		// Twelve exercises make two pages of 10 and 2, so the next-page control shows on the first
		// page and turns invisible on the second.
		assertEquals(View.VISIBLE, list.rrNextPage.getVisibility());
		list.rrNextPage.performClick();
		String second = page(list.engine);
		assertTrue(second.contains("Aufgabe 11:") && second.contains("Aufgabe 12:") && !second.contains("Aufgabe 1:"));
		assertEquals(View.INVISIBLE, list.rrNextPage.getVisibility());

		fragment(a).pager.setCurrentItem(1);
		idle(300);
		TheoryArticlesListFragment theories = fragment(a).thArticleFragment;
		// Both seeded theories belong to ABLEITUNGEN.
		assertEquals(2, theories.adapter.getCount());
		assertEquals("Potenzregel", theories.adapter.getItem(0).name);
	}

	@Test
	public void unboughtStructureOfflineShowsTheNoConnectionMessage() {
		offline();
		HtmlViewActivity a = startHtmlView(new Intent().putExtra("StructureId", TestData.WAHRSCHEINLICHKEIT));
		// Offline, a structure whose exercises are not stored cannot be shown, so the message
		// appears.
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_message_no_internet_connect).getVisibility());
	}

	@Test
	public void theoryOpenedFromTheListShowsItsPageImagesAndTags() {
		offline();
		HtmlViewActivity a = startHtmlView(new Intent().putExtra("StructureId", TestData.ABLEITUNGEN));
		fragment(a).pager.setCurrentItem(1);
		idle(300);
		ListView list = fragment(a).thArticleFragment.listTheoryArticles;
		// position 0 is the "download all" header row
		list.performItemClick(null, 1, 1);
		idle(500);
		String html = page(fragment(a).thFragment.engine);
		assertTrue(html.contains("<h2>Potenzregel</h2>"));
		// The image source is rewritten to its file name under ZenreFen.sdPath.
		assertTrue(html.contains("src=\"file://" + ZenreFen.sdPath + "/potenz.png\""));
		// The steps list is hidden behind a show link, and tag 1 adds a related-exercises link.
		assertTrue(html.contains("Rechenschritte anzeigen") && html.contains("class=\"exercise_list hidden\""));
		assertTrue(html.contains("Verwandte Aufgaben") && html.contains("openExerciseTag(1,1)"));
		assertEquals("Potenzregel", ((TextView) a.findViewById(R.id.txt_action_title)).getText().toString());
	}

	@Test
	public void offlineSearchFindsPhrasesAndNumbersInTheStoredContent() {
		offline();
		HtmlViewActivity a = startHtmlView(new Intent());
		HtmlViewFragment f = fragment(a);
		// Offline, the offline-search notice is shown and the result area prompts for a term.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_search_offline_message).getVisibility());
		assertEquals(app.getString(R.string.enter_search_term), ((TextView) f.structDetailFragment.mainView.findViewById(R.id.exercise_txt_not_available)).getText().toString());

		f.txtSearch.setText("Kettenregel");
		waitUntil("theory results", () -> f.getTheories().size() == 1);
		assertEquals("Kettenregel", f.getTheories().get(0).name);

		f.txtSearch.setText("Ableitung");
		// Every exercise's problem contains Ableitung, so all 14 match.
		waitUntil("exercise results", () -> f.getExercises().size() == 14);

		f.txtSearch.setText("3");
		// A term made only of digits matches exercise ids: exercise 2's text contains x^3, yet
		// only exercise 3 is returned.
		waitUntil("exercise by number", () -> f.getExercises().size() == 1 && f.getExercises().get(0).id == 3);

		f.txtSearch.setText("Zahnrad");
		// An empty result changes no list size, so the wait is on the phrase; the idle then lets
		// the empty state render.
		waitUntil("no results", () -> "Zahnrad".equals(f.searchPhrase));
		idle(300);
		assertTrue(f.getExercises().isEmpty() && f.getTheories().isEmpty());
		TextView none = (TextView) f.structDetailFragment.mainView.findViewById(R.id.exercise_txt_not_available);
		assertEquals(app.getString(R.string.no_search_results_available_exercise), none.getText().toString());
	}

	@Test
	public void deepLinkOpensTheTheoryAndItsMenuSharesAndReportsErrors() {
		offline();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lernapp.example/merkzettel/#!2:Kettenregel"));
		HtmlViewActivity a = startHtmlView(link);
		HtmlViewFragment f = fragment(a);
		// The id after #! selects theory 2, and the pager shows the theory page.
		assertEquals(1, f.pager.getCurrentItem());
		assertTrue(page(f.thFragment.engine).contains("<h2>Kettenregel</h2>"));

		f.btnMore.performClick();
		assertEquals(View.VISIBLE, f.listShareMenu.getVisibility());
		// Menu item 0 shares the deep link as an ACTION_SEND wrapped in a chooser.
		f.listShareMenu.performItemClick(null, 0, 0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://lernapp.example/merkzettel/#!2:Kettenregel", share.getStringExtra(Intent.EXTRA_TEXT));

		// Item 1 opens a mail draft whose error report names the theory id.
		f.listShareMenu.performItemClick(null, 1, 1);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getData().toString().contains("Fehler in Theorieblock 2"));

		// a link without "#!<id>" opens the search instead of a theory
		HtmlViewActivity search = startHtmlView(new Intent(Intent.ACTION_VIEW, Uri.parse("https://lernapp.example/merkzettel/")));
		assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_wrapper).getVisibility());
	}

	@Test
	public void renderedStructurePageIsStoredThroughTheJavascriptInterface() throws Exception {
		offline();
		HtmlViewActivity a = startHtmlView(new Intent().putExtra("StructureId", TestData.ABLEITUNGEN));
		// The bridge registered under loadingdone on the structure web view.
		Object bridge = shadowOf(fragment(a).structDetailFragment.engine).getJavascriptInterface("loadingdone");
		// pages reach only annotated methods
		assertTrue(JavascriptInterface.class.getMethod("sendToAndroid", String.class).isAnnotationPresent(android.webkit.JavascriptInterface.class));
		((JavascriptInterface) bridge).sendToAndroid("<ul id=\"exercises\">gerendert</ul>");
		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		// The HTML the page sends back is stored as the structure's loadedHtml.
		assertEquals("<ul id=\"exercises\">gerendert</ul>", db.getStructureByid(TestData.ABLEITUNGEN).loadedHtml);
		db.closeDB();
	}

	@Test
	public void unboughtStructureOnlineShowsTheServersPreview() {
		HtmlViewActivity a = startHtmlView(new Intent().putExtra("StructureId", TestData.WAHRSCHEINLICHKEIT));
		HtmlViewFragment f = fragment(a);
		// The fragment and its web view are created asynchronously, so both are awaited before the
		// loaded page is read.
		waitUntil("preview", () -> f.structDetailFragment != null && f.structDetailFragment.engine != null
				&& shadowOf(f.structDetailFragment.engine).getLastLoadDataWithBaseURL() != null);
		String html = page(f.structDetailFragment.engine);
		// The preview comes from the server: exercises 21..23 and a theory that is not in the
		// database.
		assertTrue(html.contains("Aufgabe 21:") && html.contains("Aufgabe 23:"));
		assertEquals("Normalverteilung", f.getTheories().get(0).name);
	}

	@Test
	public void theoryShowsTheUpdateBannerAndItsTagOpensTheTagsExercises() {
		HtmlViewActivity a = startHtmlView(new Intent(Intent.ACTION_VIEW, Uri.parse("https://lernapp.example/merkzettel/#!1:Potenzregel")));
		HtmlViewFragment f = fragment(a);
		TheoryFragment theory = f.thFragment;
		// theory 1 is newer on the server than in the database
		waitUntil("update banner", () -> theory.rlUpdate.getVisibility() == View.VISIBLE);
		theory.rlUpdate.performClick();
		// Tapping the banner hides it.
		assertEquals(View.GONE, theory.rlUpdate.getVisibility());

		openTagExercises(f);
		// The tag's exercises open on pager page 0, showing only 1..5, with the tag in the title.
		assertEquals(0, f.pager.getCurrentItem());
		String html = page(f.structDetailFragment.engine);
		assertTrue(html.contains("Aufgabe 5:") && !html.contains("Aufgabe 6:"));
		assertEquals(app.getString(R.string.exercises_for_tag) + " : \"Potenzregel\"", ((TextView) a.findViewById(R.id.txt_action_title)).getText().toString());
	}

	@Test
	public void tagLinkInABoughtStructureShowsTheTaggedExercisesAndBackItsOwnList() {
		HtmlViewActivity a = startHtmlView(new Intent().putExtra("StructureId", TestData.ABLEITUNGEN));
		HtmlViewFragment f = fragment(a);
		f.pager.setCurrentItem(1);
		idle(300);
		f.thArticleFragment.listTheoryArticles.performItemClick(null, 1, 1);
		idle(500);
		openTagExercises(f);
		String html = page(f.structDetailFragment.engine);
		assertTrue(html.contains("Aufgabe 5:") && !html.contains("Aufgabe 6:"));

		// Back leaves the tag list for the structure's own first page instead of closing the
		// screen.
		a.onBackPressed();
		idle(300);
		assertFalse(a.isFinishing());
		html = page(f.structDetailFragment.engine);
		assertTrue(html.contains("Aufgabe 10:") && !html.contains("Aufgabe 11:"));
		assertEquals("Ableitungen", ((TextView) a.findViewById(R.id.txt_action_title)).getText().toString());
	}

	@Test
	public void downloadAllTheoriesFromTheHeaderRowStoresThemAndRemovesTheRow() {
		HtmlViewActivity a = startHtmlView(new Intent().putExtra("StructureId", TestData.ABLEITUNGEN));
		HtmlViewFragment f = fragment(a);
		f.pager.setCurrentItem(1);
		idle(300);
		TheoryArticlesListFragment list = f.thArticleFragment;
		assertEquals(1, list.listTheoryArticles.getHeaderViewsCount());
		list.rrHeaderDownloadAll.performClick();
		// A progress dialog shows while the download runs, and the header row is removed when it
		// ends.
		assertTrue(list.pd.isShowing());
		waitUntil("download", () -> list.listTheoryArticles.getHeaderViewsCount() == 0);
		assertTrue(ZenreFen.getIsTheoryDownloaded(app));
		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		// Theory 3 is not seeded, so its presence shows it came from the server.
		assertTrue(db.theoryExistsByData(3));
		db.closeDB();
	}

	@Test
	public void structureOfAPackageThatIsNoStartPackageOpensFromTheDatabase() throws Exception {
		offline();
		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		Structure mathe = db.getStructureByid(TestData.MATHE);
		// With MATHE no longer a start package, isStructureBought must walk the parent chain 111,
		// 110, 100 and stop at the top.
		mathe.is_startPackage = false;
		db.updateStructure(mathe);
		// the climb ends at the top of the chain; on a thread of its own, so that an endless climb fails here
		Thread climb = new Thread(() -> db.isStructureBought(TestData.ABLEITUNGEN));
		climb.start();
		// join waits at most ten seconds; a thread still alive after that means the climb did not
		// end.
		climb.join(10000);
		db.closeDB();
		assertFalse(climb.isAlive());
		HtmlViewActivity a = startHtmlView(new Intent().putExtra("StructureId", TestData.ABLEITUNGEN));
		assertTrue(page(fragment(a).structDetailFragment.engine).contains("Aufgabe 1:"));
	}

	@Test
	public void recreatedStructureScreenKeepsOneScreen() {
		offline();
		ActivityController<HtmlViewActivity> c = Robolectric.buildActivity(HtmlViewActivity.class,
				new Intent(app, HtmlViewActivity.class).putExtra("StructureId", TestData.ABLEITUNGEN)).setup();
		idle(500);
		try {
			c.recreate();
		} catch (NullPointerException e) {
			// Robolectric finds no view root for its closing window-focus step; the new activity is up by then
		}
		idle(500);
		HtmlViewActivity a = c.get();
		List<Fragment> screens = a.getSupportFragmentManager().getFragments();
		// After recreation there is exactly one fragment, the one the activity holds.
		assertEquals(1, screens.size());
		assertSame(screens.get(0), a.mHtmlViewFragment);
		assertTrue(page(fragment(a).structDetailFragment.engine).contains("Aufgabe 1:"));
		a.onBackPressed();
		// With no inner history to go back through, back closes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void tagListAnsweredAfterTheScreenIsLeftIsDropped() throws Exception {
		ActivityController<HtmlViewActivity> c = Robolectric.buildActivity(HtmlViewActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://lernapp.example/merkzettel/#!1:Potenzregel"))).setup();
		idle(500);
		HtmlViewFragment f = fragment(c.get());
		shadowOf(f.thFragment.engine).getWebViewClient().shouldOverrideUrlLoading(f.thFragment.engine, "openExerciseTag|1_1");
		// The screen is torn down while the tag-list request is still pending.
		c.pause().stop().destroy();
		// Idle steps and real sleeps give both the main looper and background threads time to
		// deliver a late answer.
		for (int i = 0; i < 20; i++) {
			idle(100);
			Thread.sleep(50);
		}
		// The late answer is dropped, so the fragment's list stays empty.
		assertTrue(f.getExercises().isEmpty());
	}

	@Test
	public void onlineSearchAsksTheServer() {
		HtmlViewActivity a = startHtmlView(new Intent());
		HtmlViewFragment f = fragment(a);
		// Online, the offline-search notice is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.rl_search_offline_message).getVisibility());
		f.txtSearch.setText("Würfel");
		waitUntil("server results", () -> f.getExercises().size() == 1);
		// The match is exercise 21, which is not stored locally and so came from the server.
		assertEquals(21, f.getExercises().get(0).id);
		idle(300);
		assertTrue(page(f.structDetailFragment.engine).contains("Aufgabe 21:"));
	}
}
