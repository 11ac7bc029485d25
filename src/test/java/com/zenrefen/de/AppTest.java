/*
 * Sets up each screen test before it runs. It fetches the application, seeds its database through
 * TestData and pauses the Choreographer, so frames advance only as tests move the main looper. The
 * helpers build on that: idle advances the looper in small steps, and waitUntil mixes looper steps
 * with real sleeps so that background threads can finish. startHtmlView launches HtmlViewActivity
 * and lets its posted work run.
 */
package com.zenrefen.de;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up of the screen tests: a seeded database and a paused Choreographer. */
public abstract class AppTest {

	protected Application app;

	@Before
	public void seedApp() {
		app = RuntimeEnvironment.getApplication();
		TestData.seed(app);
		ShadowChoreographer.setPaused(true);
	}

	protected void offline() {
		// Leaves the ConnectivityManager with no active network.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** In steps: with the Choreographer paused, a frame's sync barrier is lifted only by the next frame. */
	protected static void idle(long ms) {
		for (long t = 0; t < ms; t += 20) {
			// Runs one 20 ms step per loop; idle(100) makes five.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Lets background threads and the main looper run until the condition holds (at most ~10 s). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// 200 rounds of 100 ms of looper time give the roughly 10 s limit; the real 50 ms sleep
		// lets real background threads move on.
		for (int i = 0; i < 200; i++) {
			idle(100);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt stops the waiting, and the test falls through to fail.
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	protected HtmlViewActivity startHtmlView(Intent intent) {
		// setClass makes the intent explicit, so callers need supply only extras.
		intent.setClass(app, HtmlViewActivity.class);
		HtmlViewActivity activity = Robolectric.buildActivity(HtmlViewActivity.class, intent).setup().get();
		idle(500);
		return activity;
	}
}
