/*
 * Robolectric tests run StartupSync against the loopback ContentServer, which is started before
 * every test and stopped after it. They then check the rows left in DBZenreFen, the image files
 * under ZenreFen.sdPath and the messages posted to a main-looper Handler, which records each one
 * as "what:obj". The helper sync() clears that record, starts one sync and idles the looper, so
 * the assertions see only that sync's messages. Each test opens and closes db around its own
 * reads.
 */
package com.zenrefen.de.synchronize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenrefen.de.R;
import com.zenrefen.de.SplashActivity;
import com.zenrefen.de.TestData;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DBZenreFen db = new DBZenreFen(context);
	/** "what:obj" of every message the handler got, in order. */
	private final List<String> messages = new ArrayList<>();
	/**
	 * The callback returns the result of ArrayList.add, which is always true, so every message
	 * counts as handled here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(m.what + ":" + m.obj));

	@Before
	public void startServer() {
		ContentServer.start(context.getString(R.string.base_url));
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private void sync() {
		messages.clear();
		new StartupSync(context, handler, db).startSync();
		// Runs every task queued on the main looper, so the messages posted during the sync are
		// recorded before the assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String last() {
		return messages.get(messages.size() - 1);
	}

	@Test
	public void firstSyncStoresFreeContentAndImages() throws Exception {
		sync();
		// The obj of message 100 matches the firstsync setting from before the sync: 0 on a fresh
		// database here, and 1 in laterSyncsTakeOnlyWhatChanged after a successful sync.
		assertEquals("100:0", messages.get(0));
		assertTrue(messages.containsAll(Arrays.asList("101:null", "201:100", "202:100", "105:null", "2051:100", "2052:100",
				"206:100", "107:null", "208:100")));
		assertEquals(SplashActivity.SyncFinish + ":null", last());

		db.openDB();
		assertEquals(2, db.getParentStructures(1).size());
		assertEquals(12, db.getExerciseByStructureId(TestData.ABLEITUNGEN).size());
		assertEquals(2, db.getTipsByExerciseId(1).size());
		assertEquals(5, db.getTagsRelatedToTheory(1).get(0).count);
		assertEquals(2, db.getTheoryArticlesForStructureId(TestData.ABLEITUNGEN).size());
		assertEquals(Arrays.asList(TestData.STATISTIK), db.getBulkPurchases(TestData.STATISTIK).get(0).structureIdsList);
		// the unbought package: its structure rows and exercise links only
		assertTrue(db.structureExists(TestData.WAHRSCHEINLICHKEIT));
		assertFalse(db.isStructureBought(TestData.WAHRSCHEINLICHKEIT));
		// Exercise 21 lies in WAHRSCHEINLICHKEIT, as purchasePackageStoresItsContent shows.
		// Without the purchase its row is absent, although the structure itself is stored and
		// displayed.
		assertFalse(db.exerciseExists(21));
		assertTrue(db.isDisplayStructure(TestData.WAHRSCHEINLICHKEIT));
		assertFalse(db.theoryExistsByCount(3));
		assertEquals("1", db.getSettingsValue("firstsync"));
		// Dates are compared as strings. This orders them correctly because the yyyy-MM-dd
		// HH:mm:ss form puts the largest unit first.
		assertTrue(db.getSettingsValue("lastUpdate").compareTo("2026-02-10 09:00:00") > 0);
		db.closeDB();

		for (String image : new String[] { "potenz.png", "ableitung.png" }) {
			byte[] png = Files.readAllBytes(new File(ZenreFen.sdPath, image).toPath());
			// The first four bytes must be the PNG signature, so each file holds the unpacked
			// image rather than the archive.
			assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		}
	}

	@Test
	public void laterSyncsTakeOnlyWhatChanged() {
		sync();
		db.openDB();
		db.setExerciseLoaded(1, "<p>1</p>");
		db.setExerciseLoaded(12, "<p>12</p>");
		db.closeDB();
		File image = new File(ZenreFen.sdPath, "potenz.png");
		// The file must still be absent after the last sync, so syncs fetch images by change date,
		// not by what is on disk.
		assertTrue(image.delete());

		sync();
		assertEquals("100:1", messages.get(0));
		assertEquals(SplashActivity.SyncFinish + ":null", last());
		db.openDB();
		assertTrue(db.getExerciseById(1).is_loaded);
		assertTrue(db.getExerciseById(12).is_loaded);
		// exercise 12 changed on 2026-02-10, everything else before
		db.updateSettings("lastUpdate", "2026-02-01 00:00:00");
		db.closeDB();

		// With lastUpdate moved back, this sync asks for changes since that date. Only exercise 12
		// comes again and loses its loaded content, while exercise 1 keeps its content.
		sync();
		db.openDB();
		assertTrue(db.getExerciseById(1).is_loaded);
		assertFalse(db.getExerciseById(12).is_loaded);
		db.closeDB();
		assertFalse(image.exists());
	}

	@Test
	public void serverDownEndsWithoutCrash() {
		// Stopping the server early makes every request fail; the stop in @After then does nothing
		// because server is already null.
		ContentServer.stop();
		sync();
		assertEquals("1200:null", last());
		assertFalse(messages.contains(SplashActivity.SyncFinish + ":null"));
		db.openDB();
		assertEquals("0", db.getSettingsValue("firstsync"));
		db.closeDB();

		StartupSync sync = new StartupSync(context, handler);
		// With no server, httpGetRequest returns null instead of throwing, and theoryUpdated
		// reports false.
		assertNull(sync.httpGetRequest(context.getString(R.string.base_url) + "search.php?t=Potenz"));
		assertFalse(sync.theoryUpdated(1));
	}

	@Test
	public void theoryUpdatedOnlyWhenNewerOrMissing() {
		TestData.seed(context);
		StartupSync sync = new StartupSync(context, handler);
		// The first call stores the server's newer theory 1, whose lastUpdate is checked below, so
		// an immediate second call finds nothing newer.
		assertTrue(sync.theoryUpdated(1));
		assertFalse(sync.theoryUpdated(1));
		assertFalse(sync.theoryUpdated(2));
		// Theory 3 is then stored under WAHRSCHEINLICHKEIT, as the name lookup below shows.
		assertTrue(sync.theoryUpdated(3));

		db.openDB();
		assertEquals("2026-02-05 08:00:00", db.getTheoryByID(1).lastUpdate);
		assertEquals("Normalverteilung", db.getTheoryArticlesForStructureId(TestData.WAHRSCHEINLICHKEIT).get(0).name);
		db.closeDB();
	}

	@Test
	public void downloadAllTheoriesStoresEveryTheory() {
		messages.clear();
		new StartupSync(context, handler).downloadAllTheories();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messages.containsAll(Arrays.asList("2001:null", "2002:100", "2003:null", "2004:null", "2005:100", "2006:null")));
		assertTrue(ZenreFen.getIsTheoryDownloaded(context));

		db.openDB();
		for (int id = 1; id <= 3; id++) {
			assertTrue(db.theoryExistsByData(id));
		}
		assertEquals(2, db.getTheoryArticlesForStructureId(TestData.ABLEITUNGEN).size());
		assertTrue(db.theoryHasTagExists(1, 1));
		db.closeDB();
	}

	@Test
	public void purchasePackageStoresItsContent() {
		TestData.seed(context);
		messages.clear();
		new StartupSync(context, handler, db).purchasePackage(TestData.STATISTIK_SKU);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(SplashActivity.setPackageName + ":Statistik"), messages);

		db.openDB();
		// Buying STATISTIK_SKU marks WAHRSCHEINLICHKEIT bought and loads its three exercises with
		// their tips, tags and theory.
		assertTrue(db.isStructureBought(TestData.WAHRSCHEINLICHKEIT));
		ArrayList<Exercise> exercises = db.getExerciseByStructureId(TestData.WAHRSCHEINLICHKEIT);
		assertEquals(3, exercises.size());
		assertTrue(exercises.get(0).isUnlocked);
		assertEquals(1, db.getTipsByExerciseId(21).size());
		assertTrue(db.exercisehastagExists(22, 2));
		assertEquals("Normalverteilung", db.getTheoryArticlesForStructureId(TestData.WAHRSCHEINLICHKEIT).get(0).name);
		db.closeDB();
	}
}
