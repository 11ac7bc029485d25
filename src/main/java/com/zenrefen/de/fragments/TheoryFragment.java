/*
 * Shows one theory page inside a ViewPager. On view creation it checks the local database for the
 * theory and builds HTML from the stored content and the bundled template.html. It rewrites links,
 * image paths and step lists, then loads the result into a WebView. Taps in the page reach the
 * WebView client as "function|argument" URLs and are routed to the fragment registered as
 * "HtmlViewFragment", to the database or to an outside app. A handler created in the constructor
 * runs a delayed update check on a worker thread and reacts to its result. One database helper is
 * shared by all these paths and is opened and closed around each use.
 */
package com.zenrefen.de.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.RecentlyOpened;
import com.zenrefen.de.model.Tag;
import com.zenrefen.de.model.Theory;
import com.zenrefen.de.synchronize.StartupSync;
import com.zenrefen.de.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TheoryFragment extends FragmentWrapper {

	public static final String TAG = "TheoryFragment";

	/* constants */
	public static final int UpdateFragment = 100;
	/**
	 * Message codes handled by mHandler: UpdateTheory starts the update check, START_ANIMATION
	 * slides in the update banner, and LOAD_THEORY_FROM_DATABASE loads a theory whose data has
	 * just arrived.
	 */
	public static final int UpdateTheory = 700;
	public static final int SHOW_SHARE = 500;
	public static final int SHOW_MORE = 600;
	public static final int START_ANIMATION = 720;
	public static final int LOAD_THEORY_FROM_DATABASE = 721;
	
	/* UI elements */
	WebView engine;
	View mainView;
	ViewPager pager;
	RelativeLayout rlUpdate;
	RelativeLayout rlProgressIndicatorContainer;

	CircularProgressView progressView;
	
	/* non-UI elements */
	Theory theory;
	private ArrayList<Tag> tagList;
	DBZenreFen db;
	Thread updateThread;
	/**
	 * Defaults to 1 and is replaced by the "TheoryId" argument when arguments are present.
	 */
	int theoryID = 1;
	String htmlData = "";
	/**
	 * Set by init from whether the database already holds this theory's data; it chooses between
	 * loading at once and waiting for a download.
	 */
	boolean isTheoryExist = true;
	boolean checkUpdate = true;
	private AppCompatActivity mActivity;
	String sdPath = ZenreFen.sdPath;


	/**
	 * mHandler must exist before onCreateView posts UpdateTheory to it.
	 */
	public TheoryFragment()
	{
		setHandler();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Calls the page's loadComplete() script before state is saved; the trailing void(0) keeps
		// the javascript: URL from replacing the loaded document with a result value.
		engine.loadUrl("javascript:loadComplete();void(0)");
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onPause() {
		Log.i(TAG, "ON PAUSE.............");
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Together with LOAD_NO_CACHE, this keeps the page from being served from a stale cache,
		// so every load renders freshly built HTML.
		engine.clearCache(true);
		super.onDestroyView();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The container is cast to ViewPager, so this fragment must be added directly to a pager;
		// the pager is used later to switch pages and refresh the adapter.
		pager = (ViewPager) container;
		mainView = inflater.inflate(R.layout.fragment_theory, null);

        Bundle args = getArguments();

		if (args != null)
			theoryID = args.getInt("TheoryId");

		// Order matters: init needs mActivity from onAttach and sets isTheoryExist, and initViews
		// must create engine before any load writes into it.
		init();
		initViews();
		viewEventListeners();


		Log.i(TAG," - - - - - - - - - - - - - -  ");
		Log.i(TAG," - - - . . . updaa. . . . - - - - - - - -  " + savedInstanceState + "");
		Log.i(TAG," - - - - - - - - - - - - - -  ");

		// With stored data the page is built at once. Otherwise, when online, only the spinner is
		// shown until the update check posts LOAD_THEORY_FROM_DATABASE. When offline an alert is
		// shown and the page stays empty.
		if (isTheoryExist) {			
			loadTheoryFromDatabase();
		} else {
			if(ZenreFen.isOnline())
			{
				rlProgressIndicatorContainer.setVisibility(View.VISIBLE);				
			}
			else
			{
				showAlertForThoeryNotDownloadedAndNoInternet();
			}
		}
		// The update check starts one second later even on the offline path; the handler tests the
		// connection again before doing any work.
		mHandler.sendEmptyMessageDelayed(UpdateTheory, 1000);
		
		manageRecentlyOpened(this.theoryID);

		return mainView;
	}

	/**
	 * The helper is kept in db for later use, but it is opened here only long enough to test
	 * whether the theory's data exists.
	 */
	private void init() {
		db = new DBZenreFen(mActivity);
		db.openDB();
		isTheoryExist = db.theoryExistsByData(theoryID);
		db.closeDB();
	}

	// ---------------------- UI BINDING RELATED STUFF ----------------------------------//
	private void initViews() {

		engine = (WebView) mainView.findViewById(R.id.web_structure_detail);

		engine.setWebViewClient(new myWebViewClient());

		engine.getSettings().setJavaScriptEnabled(true);
		engine.getSettings().setBuiltInZoomControls(true);
		// From Honeycomb on, the on-screen zoom buttons are hidden while pinch zoom stays on;
		// older versions hide them through reflection in setZoomControlGone.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			engine.getSettings().setDisplayZoomControls(false);
		else
			setZoomControlGone(engine);
		// A wide viewport with overview mode shows the page zoomed out to fit the screen width
		// when it first loads.
		engine.getSettings().setUseWideViewPort(true);
		engine.getSettings().setLoadWithOverviewMode(true);
		engine.getSettings().setAppCacheEnabled(false);
		engine.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);			
		engine.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Scripts in the page reach this bridge object as window.HtmlViewer.
		engine.addJavascriptInterface(new MyJavaScriptInterface(mActivity), "HtmlViewer");
		rlUpdate = (RelativeLayout) mainView.findViewById(R.id.rl_update_wrapper);
		rlProgressIndicatorContainer = (RelativeLayout) mainView.findViewById(R.id.progress_indicator_container);
		progressView = (CircularProgressView) mainView.findViewById(R.id.progress_view);
		// Starts the loading spinner after 100 ms; see startAnimationThreadStuff.
		startAnimationThreadStuff(100);



	}

	private void viewEventListeners() {

		RelativeLayout updateWrapper = (RelativeLayout) mainView
				.findViewById(R.id.rl_update_wrapper);

		// Tapping the update banner hides it and rebuilds the page from the database, which by
		// then holds the content stored by the update check.
		updateWrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				engine.clearCache(true);
				rlUpdate.setVisibility(View.GONE);
				loadTheoryFromDatabase();
			}
		});
	}

	// ---------------------- UI BINDING RELATED STUFF ENDS ----------------------------//

	private void loadTheoryFromDatabase() {
		
		// Reads the theory and its tags in one database session and passes the theory name to
		// HtmlViewFragment for the header. A fragment must be registered under the tag
		// "HtmlViewFragment", and theory must be found, or the casts and field reads below fail.
		Log.i(TAG, "theoryID : " + theoryID);
		db.openDB();
		theory = db.getTheoryByID(theoryID);
		tagList = db.getTagsRelatedToTheory(theoryID);
		
		db.closeDB();
		if (mActivity.getSupportFragmentManager() != null) {

			((HtmlViewFragment) mActivity.getSupportFragmentManager()
					.findFragmentByTag("HtmlViewFragment")).setTheoryName(theory.name);
			((HtmlViewFragment) mActivity.getSupportFragmentManager()
					.findFragmentByTag("HtmlViewFragment")).setHeaderTitle();

			Log.i(TAG, "tagList: " + tagList.size());
			loadTheory();
		}

	}

	private void loadTheory() {

		// Returns early when the fragment is detached, since getResources and getString below need
		// a host activity.
		if(getActivity()==null){ return; }

		db.openDB();
		htmlData = "";
		htmlData = createTheory();
		
		db.closeDB();


		String templateStr = "";
		try {
			// Reads the template one byte at a time, and toString decodes it with the platform
			// charset. On an IOException templateStr stays empty, and so the final page is empty
			// too.
			InputStream is = getResources().getAssets().open("template.html");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int next = is.read();
			while (next!= -1) 
			{
				bos.write(next);
				next = is.read(); 
			}
			templateStr = bos.toString();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Error in readFile : " + e.getMessage());
		}


		// Turns script anchors into plain URLs: <a class="x" href="#"
		// onclick="javascript:openTheory(12)"> becomes <a class="x" href="openTheory|12">. A tap
		// then becomes a navigation that shouldOverrideUrlLoading splits on "|".
		htmlData = htmlData.replaceAll(
				"<a class=\"(.*?)\" href=\"#\" onclick=\"javascript:(.*?)\\((.*?)\\)\">", "<a class=\"$1\" href=\"$2|$3\">");

		// Point all html images to the local copies on the SD card.

		// Rewrite the src of every <image> tag to the local file path.
		Matcher imageMatcher = Pattern.compile("<image[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*/>").matcher(htmlData);
		while (imageMatcher.find()) {

			String imageTagStr = imageMatcher.group(0);
			String tagRest =  imageTagStr.substring(imageTagStr.indexOf("src=\"")+5);
			// The rest of the tag after the src value, with its other attributes.
			tagRest =  tagRest.substring(tagRest.indexOf("\"")+1);
			String Url = imageTagStr.substring(imageTagStr.indexOf("src=\"")+5);
			Url = Url.substring(0, Url.indexOf("\""));
			// imgName keeps its leading slash, which serves as the separator after sdPath.
			String imgName = Url.substring(Url.lastIndexOf("/"));
			Url = "file://" + sdPath + imgName;
			String tagStart=imageTagStr.substring(0, imageTagStr.indexOf("src=\"")+5);
			imageTagStr = tagStart+Url+"\""+tagRest;

			String originalTagStr = imageMatcher.group(0);

			htmlData = htmlData.replace(originalTagStr,imageTagStr);
		}


		while (htmlData.contains("<a class=\"img_gallery\" href=\"")) 
		{

			//find <a class="img_gallery" href="">  tag.
			int aStartIndex =  htmlData.indexOf("<a class=\"img_gallery\"");
			String aTag =  htmlData.substring(aStartIndex);
			aTag = aTag.substring(0, aTag.indexOf(">")+1);

			/* find href="" */
			String url = aTag.substring(aTag.indexOf("href=\""));
			url = url.substring(url.indexOf("\""), url.lastIndexOf("\""));
			String imgName = url.substring(url.lastIndexOf("/"));
			url = "file://" + sdPath + imgName;

			/* build the replacement <a href tag */
			String aTagFirstPart = aTag.substring(0, aTag.indexOf("href=\""));
			// The rebuilt tag keeps the text before href and closes right after the new href, so
			// attributes that followed href are dropped.
			String replacedTag = aTagFirstPart+"href=\""+url+"\" >";
			replacedTag = replacedTag.replace("img_gallery", "temp_img_gallery");

			htmlData = htmlData.replace(aTag, replacedTag);
		}
		// Restores the original class name once every gallery anchor has been rewritten.
		htmlData = htmlData.replaceAll("temp_img_gallery", "img_gallery");


		// find Rechenschritte <ol class="exercise_list"> lists and make them collapsible
		int exerciseListIndex = 0; 
		// Each "Rechenschritte" step list gets a numbered id, starting from exercise_list_0 and
		// exercise_list_header_0, plus the class "hidden". Its header gets an onclick that calls
		// the page's show() with both ids, and its text becomes "Rechenschritte anzeigen".
		Matcher st = Pattern.compile("<div class=\"list_header\"><h4>Rechenschritte</h4></div>\n<ol class=\"exercise_list\">(.|\n)*?</ol>").matcher(htmlData);
		while(st.find())
		{
			String tempExList = st.group(0);

			tempExList = tempExList.replace("<div class=\"list_header\"><h4>Rechenschritte", "<div class=\"list_header\"><h4 id=\"exercise_list_header_"+
					exerciseListIndex +
					"\" onclick=\"show('exercise_list_"+
					exerciseListIndex+
					"', 'exercise_list_header_"+
					exerciseListIndex+
					"');\">Rechenschritte anzeigen");
			tempExList = tempExList.replace("<ol class=\"exercise_list\">", "<ol id=\"exercise_list_"+
					exerciseListIndex+"\" class=\"exercise_list hidden\">");

			exerciseListIndex++;
			htmlData = htmlData.replace(st.group(0), tempExList);
		}


		// replace loading Text.
		String loadingText = getString(R.string.Loading_Theory_Text);
		// The content comment markers are removed before the body is inserted, so theory text that
		// contains those markers is left untouched.
		String htmlfinal = templateStr.replace("__LOADING_TEXT__", loadingText);		
		htmlfinal = htmlfinal.replaceAll("<!--content", "");
		htmlfinal = htmlfinal.replaceAll("content-->", "");
		// A literal replace is used here, so "$" or "\" in the theory content is not read as a
		// group reference, as it would be with replaceAll.
		htmlfinal = htmlfinal.replace("__PLACEHOLDER__", htmlData);

		String tagContent = "";
		// Builds the related-exercises list: one entry per tag, labelled with its count, a
		// localized word and the quoted tag name. Each entry's onclick calls the page's
		// openExerciseTag with the tag id as both arguments.
		tagContent += "<h1 style=\"padding:10px;\">Verwandte Aufgaben:</h1>";
		tagContent += "<ul class=\"fullWidthList\">";
		for (int i=0; i<tagList.size(); i++) 
		{			
			final Tag tag = tagList.get(i);
			final String tagName = tag.id +"_"+tag.name; 
			tagContent += "<li id=\""+"exercise_"+tag.id+"\">";
			tagContent += "<a onclick=\"javascript:openExerciseTag("+tag.id+","+tag.id+")\" >"+tag.count+" "+this.getString(R.string.exercises_for_tag) + " \""+ tag.name+"\"<span>›</span></a>";
			tagContent += "</li>";
		}

		tagContent += "</ul>";


		htmlfinal = htmlfinal.replace("<!--THEORY_TAGS-->", tagContent);


		// Turn openLink() handlers into plain hrefs so they are opened in the external browser.
		Pattern externalLinkPattern = Pattern.compile("href=\"#\" onclick=\"openLink\\('(.*?)'\\);\"");
		Matcher matchLinks = externalLinkPattern.matcher(htmlfinal);
		htmlfinal = matchLinks.replaceAll("href=\"$1\"");


		// Enable the template section and helper script matching the platform level.
		if (ZenreFen.isFroyoAbove) {
			htmlfinal = htmlfinal.replaceAll("<!--ics", "");
			htmlfinal = htmlfinal.replaceAll("ics-->", "");
			htmlfinal = htmlfinal.replaceAll("__Helper_File__", "helper_g3.js");

		} else {
			htmlfinal = htmlfinal.replaceAll("<!--froyo", "");
			htmlfinal = htmlfinal.replaceAll("froyo-->", "");
			htmlfinal = htmlfinal.replaceAll("__Helper_File__", "helper_l3.js");

		}

		htmlfinal = htmlfinal.replace("__EVALUATIONS__","");

		// Chooses the base URL against which relative links in the page are resolved; the empty
		// last argument leaves the history URL blank.
		if(ZenreFen.isICSAbove)
		{
			engine.loadDataWithBaseURL("http://bar",htmlfinal, "text/html",
					"utf-8", "");
		}
		else
		{
			engine.loadDataWithBaseURL("about:blank",htmlfinal, "text/html",
					"utf-8", "");
		}
	}

	/**
	 * Trims the name, turns each space into a hyphen, then applies the character substitutions in
	 * the order listed. Example: "  Lineare Algebra " becomes "Lineare-Algebra".
	 */
	public String fixStringForURL(String nameStr) {
		nameStr = nameStr.trim();
		nameStr = nameStr.replaceAll(" ", "-");
		nameStr = nameStr.replaceAll("\ufffd", "ae");
		nameStr = nameStr.replaceAll("\ufffd", "Ae");
		nameStr = nameStr.replaceAll("\ufffd", "ue");
		nameStr = nameStr.replaceAll("\ufffd", "Ue");
		nameStr = nameStr.replaceAll("\ufffd", "oe");
		nameStr = nameStr.replaceAll("\ufffd", "Oe");
		nameStr = nameStr.replaceAll("\ufffd", "ss");

		return nameStr;
	}

	public void setHandler() {
		// A Handler built without a Looper binds to the thread that constructs the fragment.
		// Messages sent from the worker thread below are therefore handled on that thread, where
		// the views are touched.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_THEORY_FROM_DATABASE:
					// Reached once a theory missing at start has arrived: hides the spinner,
					// builds the page and marks the theory as opened.
					rlProgressIndicatorContainer.setVisibility(View.GONE);
					loadTheoryFromDatabase();					
					db.openDB();
					db.setTheoryOpened(theoryID);
					db.closeDB();
					break;
				case START_ANIMATION:
					// The guard covers a message that arrives after the fragment was detached or
					// before its views exist.
					if (mActivity != null && rlUpdate != null) {
						Animation a = AnimationUtils.loadAnimation(mActivity,
								R.anim.slide_top);
						rlUpdate.startAnimation(a);

						Animation b = AnimationUtils.loadAnimation(mActivity,
								R.anim.slide_top_partial);
						engine.startAnimation(b);

						rlUpdate.setVisibility(View.VISIBLE);
					}
					break;
				case UpdateTheory:
					Log.i(TAG," . . . . . . . . . . . . . . . . . . . . . . . . ");
					Log.i(TAG," . . . . Update Theory Called . . . . ");
					Log.i(TAG," . . . . . . . . . . . . . . . . . . . . . . . . ");
					
					// The check runs on a new thread and reports back only through mHandler
					// messages. If the page is already shown, the update banner slides in; if it
					// is not, the newly stored theory is loaded.
					if (checkUpdate && ZenreFen.isOnline()) {

						new Thread() {
							public void run() {
								StartupSync sync = new StartupSync(mActivity, mHandler);
								if(sync.theoryUpdated(theoryID))	// Only send message if theory is updated. 
								{
									Log.i(TAG,"Start Animation . . . . ");



									if(isTheoryExist)
									{
										/* send a message start animation.*/
										mHandler.sendEmptyMessage(START_ANIMATION);


										/* mark the theory as opened.*/										
										db.openDB();
										// This runs on the worker thread and uses the same db
										// helper as the UI thread.
										db.setTheoryOpened(theoryID);
										db.closeDB();

									}
									else
									{							
										mHandler.sendEmptyMessage(LOAD_THEORY_FROM_DATABASE);
									}

								}
							}
						}.start();
					}
					break;
				}

				// Returning false lets the Handler also pass the message to its own handleMessage,
				// which does nothing by default.
				return false;
			}
		});
	}
	// Wraps the theory content and marks up its calculation-step lists.
	public String createTheory() {

		// Wraps theory.content in a div with id theory_all and adds three line breaks after it;
		// theory must already be set by loadTheoryFromDatabase.
		String htmlData = "";
		String header = "<div id=\"theory_all\">";		
		htmlData += header + theory.content;
		htmlData += "</div><br /><br /><br />";

		Pattern st = Pattern.compile("<div class=\"list_header\"><h4>Rechenschritte</h4></div>\n<ol class=\"exercise_list\">(.|\n)*?</ol>/g\0");

		int exerciseListIndex = 0;
		Matcher matcher = st.matcher(htmlData);

		while(matcher.find())
		{
			String tempExList = matcher.group(0);

			tempExList = tempExList.replace("<div class=\"list_header\"><h4>Rechenschritte\"", 
					"<div class=\"list_header\"><h4 id=\"exercise_list_header_"+
							exerciseListIndex +
							"\" onclick=\"show('exercise_list_"+
							exerciseListIndex+
							"', 'exercise_list_header_"+
							exerciseListIndex+
							"');\">Rechenschritte anzeigen");
			tempExList = tempExList.replace("<ol class=\"exercise_list\">/", "<ol id=\"exercise_list_"+
					exerciseListIndex+"\" class=\"exercise_list hidden\">");

			htmlData = htmlData.replace(matcher.group(0), tempExList);

			exerciseListIndex++;
		}
		return htmlData;
	}

	/**
	 * Example: manufacturer "HTC" with model "HTC One" gives "HTC One"; manufacturer "samsung"
	 * with model "SM-G900F" gives "Samsung SM-G900F".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private String capitalize(String s) {
		// Null or empty input gives "", and only the first character is ever changed.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public void setZoomControlGone(View view) {
		Class classType;
		Field field;
		try {
			classType = WebView.class;
			// Used before Honeycomb: replaces WebView's private mZoomButtonsController with a new
			// controller whose zoom controls are hidden. If the field is missing or not
			// accessible, the stack trace is printed and the default buttons stay.
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public void saveToFile(String data) {

		try {
			// Writes to a fixed file at the root of external storage and overwrites any earlier
			// content. The bytes use the platform charset, and any exception is only printed.
			File myFile = new File(Environment.getExternalStorageDirectory(),
					"LoadingHtml269.txt");
			if (!myFile.exists()) {
				myFile.createNewFile();
			}

			byte[] bytes = data.getBytes();
			FileOutputStream fos = new FileOutputStream(myFile);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyJavaScriptInterface {

		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void showHTML(String html) {
		}

	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.i(TAG, "URL : " + url);
			// An outside link is handed on as it came.
			String link = url;
			// Decoding turns escapes such as %7C back into "|" before the URL is split; link keeps
			// the raw form for the fallback branch.
			url = URLDecoder.decode(url);
			Log.i(TAG, "URL : " + url);

			Log.i("WEBVIEW:::", "RECEIVED FOLLOWING URL" + url);

			String function = "";
			// GET FUNCTION TO CALL
			StringTokenizer tokenizer = new StringTokenizer(url, "|");
			// Example: "openTheory|12" gives function "openTheory", and the next token "12" is the
			// argument. An empty URL has no token, so nextToken throws.
			function = tokenizer.nextToken();


			// The tests use contains, so a prefix such as the base URL may come before the name.
			// openExerciseTag must be tested before openExercise, because any URL containing the
			// first also contains the second.
			if (function.contains("loadingDone")) {
				Log.i(TAG, "Loading Done");
				return true;
			}
			else if (function.contains("openTheory")) {

				// The argument must be an int, or parseInt throws. HtmlViewFragment opens the
				// theory and the pager adapter is told to rebuild its pages.
				String theoryName = tokenizer.nextToken();
				Log.i(TAG, "android call openTheory value received: " + theoryName);
				int theoryId =Integer.parseInt(theoryName.trim());

				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("Theory id", String.valueOf(theoryId)); 

				Log.i(TAG, "Flurry Track : User opens theory: " + theoryId);

				((HtmlViewFragment) mActivity.getSupportFragmentManager()
						.findFragmentByTag("HtmlViewFragment")).setIsOpenTheory(true);
				((HtmlViewFragment) mActivity.getSupportFragmentManager()
						.findFragmentByTag("HtmlViewFragment")).openTheory(theoryId);

				pager.getAdapter().notifyDataSetChanged();

				Log.i(TAG, "Open Theory : "+ theoryId);
				return true;
			}
			else if(function.contains("openExerciseTag"))
			{
				Log.i(TAG, "string : "  + tokenizer.toString());
				String tagName = tokenizer.nextToken();
				Log.i(TAG, "params : " + tagName);
				int tagId = 0;
				// The id is the part before the first "_", so "7_Algebra" gives 7. Without "_" the
				// id stays 0, and the name then comes from the database.
				if (tagName.contains("_")) tagId =Integer.parseInt(tagName.split("_")[0].trim());


				db.openDB();
				tagName = db.getTagName(tagId);
				db.closeDB();


				openExercisesListWithTag(tagId, tagName);

				return true;
			}
			else if (function.contains("openExercise")) {

				Log.i(TAG, "string : "  + tokenizer.toString());
				String exerciseName = tokenizer.nextToken();
				Log.i(TAG, "params : " + exerciseName);
				int exerciseId = 0;

				// "3_45" gives 45, the part after the first "_"; a plain "45" is parsed as it is.
				if (exerciseName.contains("_")) 
					exerciseId = Integer.parseInt(exerciseName.split("_")[1].trim());					
				else
					exerciseId =Integer.parseInt(exerciseName.trim());

						openExercise(exerciseId);
						return true;

					}
					else if(function.contains("openTip"))
			{
				String tipName = tokenizer.nextToken();
				Log.i(TAG, "android call openTip value received: " + tipName);
				// Takes the text after the first "_" and cuts it at the first "%". For example,
				// "t_12%x" gives 12, and that exercise is marked as processed.
				int tipId = Integer.parseInt(tipName.split("_")[1].split("%")[0].trim());


				/* Mark the exercise as processed.*/
				db.openDB();
				db.setExerciseProcessed(tipId);
				db.closeDB();

				return true;
			}
			else if(function.contains("openSolution"))
			{
				String solutionName = tokenizer.nextToken();
				Log.i(TAG, "android call openSolution value received: " + solutionName);
				// The text after the first ":" must be an int, so "sol:33" marks exercise 33 as
				// solved.
				int solId = Integer.parseInt(solutionName.split(":")[1]);

				db.openDB();
				db.setExerciseSolved(solId);
				db.closeDB();

				return true;
			}

			// Any other link is opened outside the app.
			else {
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				try {
					// If no installed app handles the link, the failure is only logged, and true
					// is still returned so the WebView does not load it itself.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "No app opens " + link);
				}

				return true;
			}


		}
	}

	private void openExercise(int exerciseId) {

		db.openDB();
		boolean isUnlocked = db.isExerciseUnlocked(exerciseId);
		int mainStrureId = db.getStructureIdForExercise(exerciseId);

		db.closeDB();

		// An unlocked exercise, or a full purchase, opens at once. Otherwise a counter of 0 or
		// less shows the buy dialog. A counter of 10 or less, after some purchase, asks first. All
		// other cases open at once. Example: locked, nothing bought and counter 5 opens directly,
		// while counter 0 offers the purchase.
		if(isUnlocked||ZenreFen.getHasAllExercisesPurchased(mActivity)){
			((HtmlViewFragment) mActivity.getSupportFragmentManager()
					.findFragmentByTag("HtmlViewFragment")).setIsOpenExercise(true);
			((HtmlViewFragment) mActivity.getSupportFragmentManager()
					.findFragmentByTag("HtmlViewFragment")).openExercise(exerciseId, mainStrureId);

			// Moves to the first pager page and refreshes the adapter so that page shows the
			// opened exercise.
			pager.setCurrentItem(0);
			pager.getAdapter().notifyDataSetChanged();
			return;
		}

		if(ZenreFen.getFreeExerciseCounter(mActivity)<=0&&!ZenreFen.getHasAllExercisesPurchased(mActivity))
		{
			showDialogWhetherToOpenBuyExercise();
		}

		else if(!isUnlocked&&!ZenreFen.getHasAllExercisesPurchased(mActivity)&&ZenreFen.getFreeExerciseCounter(mActivity)<=10&&ZenreFen.getHasAnyExercisesPurchased(mActivity))
		{

			showDialogWhetherToOpenExercise(exerciseId, mainStrureId);
		}
		else
		{
			((HtmlViewFragment) mActivity.getSupportFragmentManager()
					.findFragmentByTag("HtmlViewFragment")).setIsOpenExercise(true);
			((HtmlViewFragment) mActivity.getSupportFragmentManager()
					.findFragmentByTag("HtmlViewFragment")).openExercise(exerciseId, mainStrureId);

			pager.setCurrentItem(0);
			pager.getAdapter().notifyDataSetChanged();
			return;
		}
	}

	private void showDialogWhetherToOpenExercise(final int exerciseId, final int mainStructureId)
	{
		String message = "";

		// A counter above 1 uses the plural message and 1 or less uses the singular one; "@" is
		// replaced with the counter, so 3 gives the plural text with "3".
		if(ZenreFen.getFreeExerciseCounter(mActivity)>1)
		{
			message = mActivity.getResources().getString(R.string.open_exercise_dialog_message_multiple);
		}
		else
		{
			message = mActivity.getResources().getString(R.string.open_exercise_dialog_message_single);
		}

		message = message.replace("@", ZenreFen.getFreeExerciseCounter(mActivity)+"");

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(message)
		.setPositiveButton(R.string.open_exercise_dialog_yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();

				((HtmlViewFragment) mActivity.getSupportFragmentManager()
						.findFragmentByTag("HtmlViewFragment")).setIsOpenExercise(true);
				((HtmlViewFragment) mActivity.getSupportFragmentManager()
						.findFragmentByTag("HtmlViewFragment")).openExercise(exerciseId, mainStructureId);

				pager.setCurrentItem(0);
				pager.getAdapter().notifyDataSetChanged();

			}
		})
		.setNegativeButton(R.string.open_exercise_dialog_no, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// User cancelled the dialog
				dialog.dismiss();
			}
		});
		// Create the AlertDialog object and show it
		builder.create().show();
	}

	private void showDialogWhetherToOpenBuyExercise()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(R.string.open_exercise_buy_dialog_message)
		.setPositiveButton(R.string.open_exercise_buy_dialog_yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();	
				// Adds the purchase screen over content_frame and puts it on the back stack, so
				// Back returns to this page.
				FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.content_frame,new FragmentBuyMoreExercise() ,"BuyMoreExerciseFragment");
				transaction.addToBackStack("BuyMoreExerciseFragment");
				transaction.commit();

			}
		})
		.setNegativeButton(R.string.open_exercise_buy_dialog_no, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// User cancelled the dialog
				dialog.dismiss();
			}
		});

		// Create the AlertDialog object and show it
		builder.create().show();
	}

	private void openExercisesListWithTag(int tagId, String tagName) {
		// Switches to the first page, then has HtmlViewFragment show the exercises for the tag.
		pager.setCurrentItem(0);
		((HtmlViewFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag("HtmlViewFragment")).openExerciseListFromTagId(tagId, tagName);
	}


	private void manageRecentlyOpened(int theoryId) {


		// recentlyUpdate must not be null, or equals below throws.
		String recentlyUpdate = ((HtmlViewFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag("HtmlViewFragment")).recentlyUpdate;

		Log.i(TAG, "recentUpdate: " + recentlyUpdate);

		// Record this theory in the recently opened list.
		if (recentlyUpdate.equals("Th")||recentlyUpdate.equals("")) {

			Log.i(TAG, "Inside recentUpdate: " + recentlyUpdate);
			db.openDB();
			boolean opened = db.isTheoryRecentlyOpened(theoryId);

			if (opened) {
				db.updateRecentlyOpened(new RecentlyOpened(theoryId,0, new Date().getTime()));
			} else		
				db.insertIntoRecentlyOpened(new RecentlyOpened(theoryId , 0,new Date().getTime()));
			db.closeDB();
		}
		if (recentlyUpdate.equals("Ex")){
			((HtmlViewFragment) mActivity.getSupportFragmentManager()
					.findFragmentByTag("HtmlViewFragment")).recentlyUpdate = "";		
		}
	}

	private void startAnimationThreadStuff(long delay)
	{
		// Stops a progress thread left over from an earlier call before starting a new one.
		if (updateThread != null && updateThread.isAlive())
			updateThread.interrupt();

		final Handler handler = new Handler();

		Handler startUpdateHandler = new Handler();

		startUpdateHandler.postDelayed(new Runnable() {

			public void run() {
				// In determinate mode a worker raises progress by 10 every 250 ms through a
				// handler on the calling thread, until it reaches the maximum or is interrupted.
				// With a maximum of 100 that takes about ten steps, or 2.5 s. The view's animation
				// starts in either mode.
				if (!progressView.isIndeterminate()) {
					progressView.setProgress(0);

					updateThread = new Thread(new Runnable() {

						public void run() {
							while (progressView.getProgress() < progressView
									.getMaxProgress() && !Thread.interrupted()) {

								handler.post(new Runnable() {
									public void run() {
										progressView.setProgress(progressView
												.getProgress() + 10);
									}
								});

								SystemClock.sleep(250);
							}
						}
					});
					updateThread.start();
				}


				progressView.startAnimation();
			}

		}, delay);
	}
	private void showAlertForThoeryNotDownloadedAndNoInternet()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("Dafür wird eine Internetverbindung benötigt")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();	


			}
		});


		// Create the AlertDialog object and show it
		builder.create().show();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an AppCompatActivity or the cast throws; mActivity must be set here
		// before onCreateView, which init and initViews rely on.
		mActivity = (AppCompatActivity) context;
	}
}
