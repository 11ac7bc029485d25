/*
 * Application subclass that captures the app context and the external files folder at process
 * start, so its static helpers need no context argument. Purchase, download and restore state live
 * in one private SharedPreferences file, with a getter and a setter for each value. isOnline and
 * dpToPx rely on onCreate having already stored the context.
 */
package com.zenrefen.de;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * The Application class: the app context, the folder for downloaded images, the platform flags
 * and the purchase state kept in SharedPreferences.
 */
public class ZenreFen extends Application {

	public static final String TAG = "ZenreFen";

	/**
	 * Computed once at class load from the running device. ExerciseFragment uses the two flags
	 * below to choose its template variant and base URL.
	 */
	public static final int API_VERSION = Build.VERSION.SDK_INT;
	public static final boolean isFroyoAbove = API_VERSION >= Build.VERSION_CODES.FROYO;
	public static final boolean isICSAbove = API_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	/** Exercises a new user may open before buying credits. */
	public static final int FREE_EXERCISES_AT_START = 10;

	private static final String PREFERENCES = "zenrefenSharedPreference";

	/**
	 * Holds the application context, so a static reference does not keep an activity alive.
	 */
	private static Context context;

	/** The app's scoped-storage folder; the images of the content live here. */
	public static String sdPath;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Set in Application.onCreate, which runs before any activity. This is why
		// ExerciseFragment can copy it in a field initializer.
		sdPath = getExternalFilesDir(null).getAbsolutePath();
	}

	public static Context getAppContext() {
		return context;
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dpToPx(int dp) {
		// Example: 8 dp at density 2.0 gives 16 px. This rounds, whereas SlidingTabLayout's own dp
		// truncates.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean getHasAllExercisesPurchased(Context ctx) {
		return prefs(ctx).getBoolean("hasAllExercisesPurchased", false);
	}

	public static void setHasAllExercisesPurchased(Context ctx, boolean value) {
		// commit writes synchronously, so a read that follows at once sees the new value.
		prefs(ctx).edit().putBoolean("hasAllExercisesPurchased", value).commit();
	}

	public static boolean getHasAnyExercisesPurchased(Context ctx) {
		return prefs(ctx).getBoolean("hasAnyExercisesPurchased", false);
	}

	public static void setHasAnyExercisesPurchased(Context ctx, boolean value) {
		prefs(ctx).edit().putBoolean("hasAnyExercisesPurchased", value).commit();
	}

	public static int getFreeExerciseCounter(Context ctx) {
		// A user with no stored value starts at FREE_EXERCISES_AT_START, which is 10.
		return prefs(ctx).getInt("freeExerciseCounter", FREE_EXERCISES_AT_START);
	}

	public static void setFreeExerciseCounter(Context ctx, int value) {
		prefs(ctx).edit().putInt("freeExerciseCounter", value).commit();
	}

	public static boolean getIsTheoryDownloaded(Context ctx) {
		return prefs(ctx).getBoolean("isTheoryDownloaded", false);
	}

	public static void setIsTheoryDownloaded(Context ctx, boolean value) {
		prefs(ctx).edit().putBoolean("isTheoryDownloaded", value).commit();
	}

	public static boolean isPurchasedPackagesRestored(Context ctx) {
		return prefs(ctx).getBoolean("isPurchasedPackagesRestored", false);
	}

	public static void setPurchasedPackagesRestored(Context ctx, boolean value) {
		prefs(ctx).edit().putBoolean("isPurchasedPackagesRestored", value).commit();
	}
}
