package com.zenrefen.de;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void structureShowsExercises() {
		TestData.seed(RuntimeEnvironment.getApplication());
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowChoreographer.setPaused(true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HtmlViewActivity.class).putExtra("StructureId", TestData.ABLEITUNGEN);
		HtmlViewActivity a = Robolectric.buildActivity(HtmlViewActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		WebView w = a.findViewById(R.id.web_structure_detail);
		String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Aufgabe 1:"));
	}
}
