/*
 * Shows one exercise in a WebView inside HtmlViewFragment's pager. onCreateView finds the exercise
 * in the database or in HtmlViewFragment's preview list, and spends a free exercise if it is still
 * locked. It then builds HTML from the exercise and its tips, merges that into the template.html
 * asset and loads it, marks the exercise opened and records it in the history. Links clicked in
 * the page come back through myWebViewClient, which reports loading done to mHandler, switches the
 * pager to a theory or a tag list, or marks the exercise processed or solved. mActivity is set in
 * onAttach, which runs before onCreateView uses it.
 */
package com.zenrefen.de.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.RecentlyOpened;
import com.zenrefen.de.model.Tip;
import com.zenrefen.de.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One exercise in the exercise tab of HtmlViewFragment: problem, tips by tip group and solution,
 * built from template.html like TheoryFragment builds a theory.
 */
public class ExerciseFragment extends FragmentWrapper {

	public static final String TAG = "ExerciseFragment";

	/* constants */
	public static final int LOADING_DONE = 740;

	/* UI elements */
	WebView engine;
	View mainView;
	ViewPager pager;

	/* non-UI elements */
	DBZenreFen db;
	Exercise exercise;
	/**
	 * Stays 0 when the fragment was given no arguments.
	 */
	int exerciseId = 0;
	/**
	 * Set only by the one-argument constructor.
	 */
	int structureId;
	private AppCompatActivity mActivity;
	String sdPath = ZenreFen.sdPath;

	/**
	 * mHandler must exist before the page reports that it has loaded.
	 */
	public ExerciseFragment() {
		setHandler();
	}

	public ExerciseFragment(int structureId) {
		this();
		this.structureId = structureId;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Hosted in HtmlViewFragment's ViewPager, like TheoryFragment.
		pager = (ViewPager) container;
		// Reuses the theory layout. It is inflated without a parent, so the pager attaches the
		// returned view itself.
		mainView = inflater.inflate(R.layout.fragment_theory, null);

		Bundle args = getArguments();
		if (args != null)
			exerciseId = args.getInt("ExerciseId");

		db = new DBZenreFen(mActivity);
		initViews();

		// An exercise that is not found, or that the purchase rules keep locked, is not shown,
		// opened or recorded.
		exercise = findExercise();
		// Short-circuit: unlockExercise runs, and may spend a credit, only for an exercise that
		// was found.
		boolean isShown = exercise != null && unlockExercise();
		if (isShown) {
			loadExercise();
			db.openDB();
			db.setExerciseOpened(exerciseId);
			db.closeDB();
		}
		// Called even when the exercise is not shown, so that HtmlViewFragment's "Th" flag is
		// still reset.
		manageRecentlyOpened(isShown);

		return mainView;
	}

	private HtmlViewFragment getHtmlViewFragment() {
		// The tag must match the one used when HtmlViewFragment was added.
		return (HtmlViewFragment) mActivity.getSupportFragmentManager().findFragmentByTag("HtmlViewFragment");
	}

	private void initViews() {
		engine = (WebView) mainView.findViewById(R.id.web_structure_detail);
		engine.setWebViewClient(new myWebViewClient());
		// JavaScript is needed for the template's helper script and for the loadComplete call sent
		// by mHandler.
		engine.getSettings().setJavaScriptEnabled(true);
		engine.getSettings().setBuiltInZoomControls(true);
		engine.getSettings().setDisplayZoomControls(false);
		engine.getSettings().setUseWideViewPort(true);
		engine.getSettings().setLoadWithOverviewMode(true);
		// Disabling the cache means each load uses the freshly built HTML.
		engine.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		engine.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * A stored exercise comes from the database; one of an unbought structure from the preview
	 * list of HtmlViewFragment. Null when it is in neither.
	 */
	private Exercise findExercise() {
		db.openDB();
		boolean isStored = db.exerciseExists(exerciseId);
		Exercise ex = isStored ? db.getExerciseById(exerciseId) : null;
		db.closeDB();
		// If the preview list holds the same id more than once, the last match wins. When there is
		// no match at all, the result stays null.
		if (!isStored) {
			for (Exercise e : getHtmlViewFragment().getExercises()) {
				if (e.id == exerciseId)
					ex = e;
			}
		}
		return ex;
	}

	/**
	 * A locked exercise costs one free exercise unless everything is bought. With none left it
	 * stays locked and the buy dialog is shown instead.
	 */
	private boolean unlockExercise() {
		db.openDB();
		boolean isUnlocked = db.isExerciseUnlocked(exerciseId);
		db.closeDB();
		// An exercise that is already unlocked, or an "all exercises" purchase, costs nothing.
		if (isUnlocked || ZenreFen.getHasAllExercisesPurchased(mActivity))
			return true;

		// Example: with 3 left, 2 are stored and the exercise is unlocked in the database, so
		// opening it again costs nothing.
		int counter = ZenreFen.getFreeExerciseCounter(mActivity);
		if (counter <= 0) {
			showDialogWhetherToOpenBuyExercise();
			return false;
		}
		ZenreFen.setFreeExerciseCounter(mActivity, counter - 1);
		db.openDB();
		db.updateIsExerciseUnlocked(exerciseId, true);
		db.closeDB();
		Log.i(TAG, "Free exercise used for " + exerciseId + ", left: " + (counter - 1));
		return true;
	}

	private void loadExercise() {
		String htmlData = createExercise();

		String templateStr = "";
		try {
			InputStream is = getResources().getAssets().open("template.html");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies the asset byte by byte. bos.toString() then decodes the bytes with the
			// platform's default charset.
			int next = is.read();
			while (next != -1) {
				bos.write(next);
				next = is.read();
			}
			// If reading fails, templateStr stays empty, the placeholder replacements below find
			// nothing, and an empty page is loaded.
			templateStr = bos.toString();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Error in readFile : " + e.getMessage());
		}

		// Onclick anchors become "name|args" hrefs for shouldOverrideUrlLoading, as in
		// TheoryFragment.
		htmlData = htmlData.replaceAll(
				"<a class=\"(.*?)\" href=\"#\" onclick=\"javascript:(.*?)\\((.*?)\\)\">", "<a class=\"$1\" href=\"$2|$3\">");

		// Point <image> tags and gallery links to the local copies in sdPath.
		Matcher imageMatcher = Pattern.compile("<image[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*/>").matcher(htmlData);
		while (imageMatcher.find()) {
			String url = imageMatcher.group(1);
			String imageTagStr = imageMatcher.group(0).replace(url, "file://" + sdPath + "/" + url.substring(url.lastIndexOf("/") + 1));
			// Every copy of the tag text is replaced. The matcher keeps scanning the string it was
			// created on, so reassigning htmlData does not disturb the loop.
			htmlData = htmlData.replace(imageMatcher.group(0), imageTagStr);
		}
		Matcher galleryMatcher = Pattern.compile("<a class=\"img_gallery\" href=\"([^\"]*)\"[^>]*>").matcher(htmlData);
		while (galleryMatcher.find()) {
			String url = galleryMatcher.group(1);
			htmlData = htmlData.replace(galleryMatcher.group(0),
					"<a class=\"img_gallery\" href=\"file://" + sdPath + "/" + url.substring(url.lastIndexOf("/") + 1) + "\" >");
		}

		// Fills the loading text, opens the commented-out content block and inserts the exercise
		// HTML at __PLACEHOLDER__.
		String htmlfinal = templateStr.replace("__LOADING_TEXT__", getString(R.string.Loading_Exercise_Text));
		// replaceAll treats its first argument as a regular expression. These markers contain no
		// special characters, so they match literally.
		htmlfinal = htmlfinal.replaceAll("<!--content", "");
		htmlfinal = htmlfinal.replaceAll("content-->", "");
		htmlfinal = htmlfinal.replace("__PLACEHOLDER__", htmlData);

		// openLink() handlers become plain hrefs, opened in the external browser.
		htmlfinal = htmlfinal.replaceAll("href=\"#\" onclick=\"openLink\\('(.*?)'\\);\"", "href=\"$1\"");

		// Only the marked block for the running platform is uncommented, and the matching helper
		// script name is filled in.
		if (ZenreFen.isFroyoAbove) {
			htmlfinal = htmlfinal.replaceAll("<!--ics", "");
			htmlfinal = htmlfinal.replaceAll("ics-->", "");
			htmlfinal = htmlfinal.replaceAll("__Helper_File__", "helper_g3.js");
		} else {
			htmlfinal = htmlfinal.replaceAll("<!--froyo", "");
			htmlfinal = htmlfinal.replaceAll("froyo-->", "");
			htmlfinal = htmlfinal.replaceAll("__Helper_File__", "helper_l3.js");
		}
		// Exercises have no evaluations, so the marker is removed.
		htmlfinal = htmlfinal.replace("__EVALUATIONS__", "");

		engine.loadDataWithBaseURL(ZenreFen.isICSAbove ? "http://bar" : "about:blank", htmlfinal, "text/html", "utf-8", "");
	}

	/**
	 * Problem, then one collapsible block per tip group, then the collapsible solution. Opening a
	 * tip block calls openTip, opening the solution calls openSolution.
	 */
	private String createExercise() {
		db.openDB();
		ArrayList<Tip> tips = db.getTipsByExerciseId(exerciseId);
		db.closeDB();

		// LinkedHashMap keeps the groups in the order their first tip arrives from the database.
		Map<Integer, ArrayList<Tip>> groups = new LinkedHashMap<Integer, ArrayList<Tip>>();
		for (Tip t : tips) {
			if (!groups.containsKey(t.group))
				groups.put(t.group, new ArrayList<Tip>());
			groups.get(t.group).add(t);
		}

		String htmlData = "<div id=\"exercise_all\">";
		htmlData += "<div class=\"exercise\">" + exercise.problemSingle + "<br/>" + exercise.problem + "</div>";
		for (ArrayList<Tip> group : groups.values()) {
			// The group takes its title from its first tip. A null or empty name, or the text
			// "null", falls back to "Tipp".
			String name = group.get(0).groupName;
			// Every group's summary passes the same "tip_" + exerciseId, so opening any tip marks
			// this exercise processed.
			htmlData += "<details class=\"tip\"><summary onclick=\"openTip('tip_" + exerciseId + "')\">"
					+ (name == null || name.equals("") || name.equalsIgnoreCase("null") ? "Tipp" : name) + "</summary><ol>";
			for (Tip t : group) {
				htmlData += "<li>" + t.text;
				// A tip's own solution is appended under its text only when it is non-empty.
				if (t.solution != null && !t.solution.equals(""))
					htmlData += "<br/>" + t.solution;
				htmlData += "</li>";
			}
			htmlData += "</ol></details>";
		}
		// The argument "solution:" + exerciseId is split at ":" in shouldOverrideUrlLoading to
		// recover the id.
		htmlData += "<details class=\"solution\"><summary onclick=\"openSolution('solution:" + exerciseId + "')\">Lösung</summary>"
				+ exercise.solution + "</details>";
		htmlData += "</div><br /><br /><br />";
		return htmlData;
	}

	/**
	 * Messages are handled on the main thread. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	public void setHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LOADING_DONE:
					// Hides the template's loading text.
					if (engine != null)
						engine.loadUrl("javascript:loadComplete();void(0)");
					break;
				}
				return false;
			}
		});
	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// An outside link is handed on as it came.
			String link = url;
			// link keeps the raw URL for an outside link. The decoded form is split below.
			url = URLDecoder.decode(url);
			Log.i(TAG, "URL : " + url);

			// The first "|" token chooses the action and the rest are its arguments.
			StringTokenizer tokenizer = new StringTokenizer(url, "|");
			String function = tokenizer.nextToken();

			// contains rather than equals, so a prefix that the WebView puts before the href still
			// matches.
			if (function.contains("loadingDone")) {
				mHandler.sendEmptyMessage(LOADING_DONE);
				return true;
			}
			else if (function.contains("openTheory")) {
				int theoryId = Integer.parseInt(tokenizer.nextToken().trim());
				getHtmlViewFragment().setIsOpenTheory(true);
				getHtmlViewFragment().openTheory(theoryId);
				// Page 1 is the theory tab. notifyDataSetChanged makes the pager rebuild its pages
				// so the chosen theory is shown.
				pager.setCurrentItem(1);
				pager.getAdapter().notifyDataSetChanged();
				return true;
			}
			else if (function.contains("openExerciseTag")) {
				String tagName = tokenizer.nextToken();
				int tagId = 0;
				// Expects "id_rest"; the id is the part before the first "_".
				if (tagName.contains("_")) tagId = Integer.parseInt(tagName.split("_")[0].trim());

				db.openDB();
				tagName = db.getTagName(tagId);
				db.closeDB();

				// Page 0, the exercise tab, then shows the exercise list for that tag.
				pager.setCurrentItem(0);
				getHtmlViewFragment().openExerciseListFromTagId(tagId, tagName);
				return true;
			}
			else if (function.contains("openTip")) {
				// Example: "tip_42" gives 42.
				int id = Integer.parseInt(tokenizer.nextToken().split("_")[1].split("%")[0].trim());
				// Marked once: setExerciseProcessed counts up the structures on every call.
				if (!exercise.isProcessed) {
					db.openDB();
					db.setExerciseProcessed(id);
					db.closeDB();
					exercise.isProcessed = true;
					updateExerciseList();
				}
				return true;
			}
			else if (function.contains("openSolution")) {
				// Example: "solution:17" gives 17.
				int id = Integer.parseInt(tokenizer.nextToken().split(":")[1].trim());
				// isSolved comes from the loaded exercise, so an exercise already solved before is
				// not marked again.
				if (!exercise.isSolved) {
					db.openDB();
					db.setExerciseSolved(id);
					db.closeDB();
					exercise.isSolved = true;
					updateExerciseList();
				}
				return true;
			}
			// Any other link is opened outside the app.
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uses the undecoded URL as the page gave it.
				intent.setData(Uri.parse(link));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "No app opens " + link);
				}
				// Every branch returns true, so the WebView itself never navigates away from the
				// built page.
				return true;
			}
		}
	}

	/**
	 * Refreshes the solved and processed marks of the exercise list. The list has a database only
	 * once its view was created (not when the screen was opened from the history).
	 */
	private void updateExerciseList() {
		// The list is HtmlViewFragment's structDetailFragment. It is updated through its own
		// handler.
		StructureDetailFragment list = getHtmlViewFragment().structDetailFragment;
		if (list != null && list.db != null)
			list.mHandler.sendEmptyMessage(StructureDetailFragment.UpdateFragment);
	}

	private void showDialogWhetherToOpenBuyExercise() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(R.string.open_exercise_buy_dialog_message)
		.setPositiveButton(R.string.open_exercise_buy_dialog_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// The buy screen is added over the content frame and popped by the back key, as in
				// MainActivity.
				FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.content_frame, new FragmentBuyMoreExercise(), "BuyMoreExerciseFragment");
				transaction.addToBackStack("BuyMoreExerciseFragment");
				transaction.commit();
			}
		})
		.setNegativeButton(R.string.open_exercise_buy_dialog_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Mirrors TheoryFragment.manageRecentlyOpened: records the exercise when "Ex" or nothing was
	 * opened from the history; when a theory was ("Th"), only resets the flag.
	 */
	private void manageRecentlyOpened(boolean isShown) {
		HtmlViewFragment htmlViewFragment = getHtmlViewFragment();
		String recentlyUpdate = htmlViewFragment.recentlyUpdate;

		// Recorded only when the exercise is shown and the history flag is "Ex" or empty.
		if (isShown && (recentlyUpdate.equals("Ex") || recentlyUpdate.equals(""))) {
			db.openDB();
			// An exercise already in the history gets a new timestamp; otherwise a new row is
			// inserted.
			if (db.isExerciseRecentlyOpened(exerciseId))
				db.updateRecentlyOpened(new RecentlyOpened(0, exerciseId, new Date().getTime()));
			else
				db.insertIntoRecentlyOpened(new RecentlyOpened(0, exerciseId, new Date().getTime()));
			db.closeDB();
		}
		if (recentlyUpdate.equals("Th")) {
			htmlViewFragment.recentlyUpdate = "";
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (AppCompatActivity) context;
	}
}
