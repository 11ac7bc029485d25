/*
 * Runs SplashActivity through its three exits: an offline start, an online sync, and the
 * tutorial's start button, each ending with MainActivity being started. nextStarted polls the
 * shadow until the splash has started its next screen and returns that intent. The online test
 * also checks that files in the old external folder are moved into ZenreFen.sdPath during setup,
 * before the sync runs.
 */
package com.zenrefen.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenrefen.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

	private Intent nextStarted(SplashActivity splash) {
		// A one-element array lets the lambda hand back the intent; getNextStartedActivity removes
		// what it returns, so the polled value is the only copy.
		Intent[] next = new Intent[1];
		waitUntil("the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void startsOfflineIntoMainActivityWithItsStructures() {
		offline();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent main = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The captured intent is reused to build MainActivity as the app would start it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		idle(500);
		ListView list = activity.findViewById(R.id.list_parent_structure);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void syncsOnlineWithItsProgressAfterMovingTheOldFiles() throws Exception {
		ContentServer.start(app.getString(R.string.base_url));
		try {
			// Granting the write permission lets the move of the old folder run.
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			File old = new File(Environment.getExternalStorageDirectory(), "ZenreFen");
			old.mkdirs();
			assertTrue(new File(old, "alt.png").createNewFile());
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// The move has already happened when setup returns, before any waiting.
			assertTrue(new File(ZenreFen.sdPath, "alt.png").exists());
			assertTrue(app.getSharedPreferences("SDPathMovedToScopedStorage", 0).getBoolean("MovePerformedSuccessful", false));
			waitUntil("first sync progress", () -> splash.singleSyncProgress.getVisibility() == View.VISIBLE);
			assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
			// This image is downloaded by the sync from the content server.
			assertTrue(new File(ZenreFen.sdPath, "potenz.png").exists());
			assertEquals(app.getString(R.string.downloadCompleted), splash.lblTotalSyncMessage.getText().toString());
		} finally {
			ContentServer.stop();
		}
	}

	@Test
	public void tutorialSwipesCloseAndStartTheApp() {
		offline();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.img_start_tutorial).performClick();
		assertEquals(View.VISIBLE, splash.rlTutorialWrapper.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A swipe from x 600 to x 100 at the same height, 500 pixels leftwards, advances the
		// flipper from child 0 to child 1 and fills the second dot.
		splash.onGestureStarted(splash.gesture, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		splash.onGestureEnded(splash.gesture, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(1, splash.mFlipper.getDisplayedChild());
		assertEquals(R.drawable.filled_dot, shadowOf(splash.imgDot2.getDrawable()).getCreatedFromResId());
		splash.btnCloseTutorial.performClick();
		assertEquals(View.GONE, splash.rlTutorialWrapper.getVisibility());

		splash.findViewById(R.id.img_start_tutorial).performClick();
		// The start button is polled until it becomes visible rather than clicked at once.
		waitUntil("the start button", () -> splash.btnStartApp.getVisibility() == View.VISIBLE);
		splash.btnStartApp.performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
