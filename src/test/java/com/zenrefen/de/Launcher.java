/*
 * Drives the real start path instead of checking results. It skips AppTest's seeding, so the
 * database starts empty and only the splash sync fills it from the server started here. It waits
 * for SplashActivity to start its next activity and builds MainActivity from that very intent. It
 * then draws each screen's decor view into a bitmap. The server is stopped in finally, so a failed
 * run still frees it.
 */
package com.zenrefen.de;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenrefen.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test; left out of the test run): the app in its host, Robolectric, against the
 * content server replacement on loopback. It starts SplashActivity, follows it into MainActivity
 * and writes a PNG of each screen under target/screens/.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

	@Override
	public void seedApp() {
		app = org.robolectric.RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	@Test
	public void start() throws Exception {
		// Started on the same base_url that StartupSync reads, so the app's requests reach it
		// unchanged.
		ContentServer.start(app.getString(R.string.base_url));
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// Gives the splash time to lay out and start its sync before the first screenshot.
			idle(1500);
			shot(splash, "1-splash");
			Intent[] next = new Intent[1];
			// The lambda stores the started intent in a one-element array, since a lambda cannot
			// assign a local variable.
			waitUntil("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
			idle(1000);
			shot(main, "2-main");
		} finally {
			ContentServer.stop();
		}
	}

	private static void shot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a width or height of 0 makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// The quality value is ignored for PNG, which is lossless.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screens/" + name + ".png");
	}
}
