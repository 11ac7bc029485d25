/*
 * Shows the user's recently visited theory pages and exercises as an HTML list in a WebView, ten
 * entries per page, newest visit first. onCreateView runs init, initViews and eventListeners
 * before loadRecentsFromDatabase, because loading needs the database helper and the views those
 * set. Loading sorts the list, works out the page count and calls loadPage, which updates the
 * paging buttons and hands a begin/end range to loadRecentsPage. That method fills an asset
 * template with list items and a script, and taps in the page come back as URLs to
 * myWebViewClient, which opens the content in HtmlViewActivity. The paging listeners and the page
 * builder share the page fields and the recents list.
 */
package com.zenrefen.de.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import androidx.viewpager.widget.ViewPager;

import com.zenrefen.de.Constants;
import com.zenrefen.de.HtmlViewActivity;
import com.zenrefen.de.JavascriptInterface;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Recents;
import com.zenrefen.de.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class RecentVisitedListFragment extends FragmentWrapper
{
	View						mainView;
	DBZenreFen				db;
	WebView						engine;
	ViewPager					pager;
	RelativeLayout				rrPrevPage;
	RelativeLayout				rrNextPage;
	LinearLayout				llPagingContainer;
	/**
	 * The tag reads StructureDetailFragment, so log lines from this class appear under that name.
	 */
	public final static String	TAG							= "StructureDetailFragment";

	/**
	 * Holds every recent entry, not only the current page; loadRecentsPage indexes into it and
	 * createExerciseArray walks all of it.
	 */
	List<Recents>				recents;

	public final static int		UpdateFragment				= 100;
	public final static int		SHOW_BUY_FRAGMENT			= 730;

	TextView					txtRecentNotAvailable;
	String						htmlData					= "";

	/**
	 * Paging state: currentPageNumber is zero-based, and totalNumberOfPages is totalItems divided
	 * by totalItemsPerPage, rounded up, so 23 items give pages 0 to 2.
	 */
	int							totalItemsPerPage			= 10;
	int							currentPageNumber			= 0;
	int							totalItems					= 0;
	int							totalNumberOfPages			= 0;

	/**
	 * The handler is created at construction, so mHandler exists before any view is made.
	 */
	public RecentVisitedListFragment()
	{
		setHandler();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause()
	{
		Log.i(TAG, "ON PAUSE.............");
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// Passing true also removes the WebView's disk cache files, not only the in-memory cache;
		// engine is still null if initViews never ran.
		if (engine != null)
		{
			engine.clearCache(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		Log.i(TAG, "ON Resume RECENT.............");
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.fragment_recent_visited, null);
		// The container is cast to ViewPager outside the try block, so this fragment expects a
		// ViewPager as its parent.
		pager = (ViewPager) container;
		try
		{
			// Order matters: loading needs db from init and the views from initViews. Any
			// exception in these steps is only printed, and the inflated layout is still returned.
			init();
			initViews();
			eventListeners();

			loadRecentsFromDatabase();

			// With no recents, totalNumberOfPages is 0 and the built list is empty, so the WebView
			// is hidden instead of showing it.
			if (recents.size() <= 0)
			{
				engine.setVisibility(View.GONE);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mainView;
	}

	/*************************** Handler ******************************************/
	/**
	 *         <code>setHandler()</code>. Sets up the handler for this fragment's message queue; no messages are handled yet.
	 * 
	 */
	public void setHandler()
	{
		// Returning false lets the Handler go on to its own handleMessage for every message.
		mHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
				}
				return false;
			}
		});
	}

	/**
	 *         <code>public void init()</code>. Initialization of all the global references are done in this method.
	 */
	private void init()
	{
		// A fresh empty list keeps recents non-null until the database read replaces it.
		db = new DBZenreFen(getActivity());
		recents = new ArrayList<Recents>();
	}

	/**
	 *         <code>private void initViews()</code>. All the Views objects used in this fragment are initialized in this method.
	 */
	private void initViews()
	{
		engine = (WebView) mainView.findViewById(R.id.web_recent_visited);
		rrPrevPage = (RelativeLayout) mainView.findViewById(R.id.rl_prev_page);
		rrNextPage = (RelativeLayout) mainView.findViewById(R.id.rl_next_page);
		llPagingContainer = (LinearLayout) mainView.findViewById(R.id.ll_recent_paging_container);
		txtRecentNotAvailable = (TextView) mainView.findViewById(R.id.recent_txt_not_available);
	}

	/**
	 *         <code>private void loadRecentsFromDatabase()</code>. Reads the recents from the database, sorts them and loads the first page.
	 */
	private void loadRecentsFromDatabase()
	{
		// The database is opened just for this read and closed after the sort, which puts the
		// newest visit first through RecentsVisitedComparator.
		db.openDB();
		recents = db.getAllRecents();
		Collections.sort(recents, new RecentsVisitedComparator());
		db.closeDB();
		// Each reload goes back to page 0. Example: 23 recents give ceil(23 / 10.0) = 3 pages; the
		// double division matters because int division would give 2.
		currentPageNumber = 0;
		totalItems = recents.size();
		totalNumberOfPages = (int) Math.ceil(totalItems / (double) totalItemsPerPage);
		loadPage();
	}

	private void loadPage()
	{
		handlePagingConrtolVisibility();
		// Example with 23 items: page 2 gives begin 20 and end 30, which is cut back to 23, so
		// items 20 to 22 are shown; end is exclusive in loadRecentsPage.
		int begin = currentPageNumber * totalItemsPerPage;
		int end = begin + totalItemsPerPage;
		if (end >= totalItems) end = totalItems;
		loadRecentsPage(begin, end);
	}

	/**
	 * Handles paging control visibility
	 */
	private void handlePagingConrtolVisibility()
	{
		// The container is only made visible here, when there are at least two pages; with one
		// page its visibility is left as it was, and the last check hides both buttons.
		if (totalNumberOfPages > 1) llPagingContainer.setVisibility(View.VISIBLE);
		if (currentPageNumber == 0)
		{
			rrPrevPage.setVisibility(View.INVISIBLE);
		}
		else
		{
			rrPrevPage.setVisibility(View.VISIBLE);
		}
		if (currentPageNumber > 0)
		{
			rrPrevPage.setVisibility(View.VISIBLE);
		}
		// Next is hidden on the last page, which is page 2 when there are 3 pages; on a middle
		// page both buttons show.
		if (currentPageNumber == totalNumberOfPages - 1)
		{
			rrNextPage.setVisibility(View.INVISIBLE);
		}
		else
		{
			rrNextPage.setVisibility(View.VISIBLE);
		}
		// A single page is both first and last, and this check hides both buttons explicitly.
		if (totalNumberOfPages == 1)
		{
			rrNextPage.setVisibility(View.INVISIBLE);
			rrPrevPage.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * This methos loads HTML code in web view
	 * 
	 * @param begin
	 *            Starting postion of the list from database
	 * @param end
	 *            Ending position of the list from database
	 */

	private void loadRecentsPage(int begin, int end)
	{
		try
		{
			// The client, settings and script bridge are set again on every page change; the
			// bridge is always registered under the name loadingdone.
			engine.setWebViewClient(new myWebViewClient());
			engine.getSettings().setUseWideViewPort(true);
			engine.getSettings().setJavaScriptEnabled(true);
			engine.getSettings().setBuiltInZoomControls(false);
			// Below HONEYCOMB, setDisplayZoomControls is not available, so the zoom buttons are
			// hidden through setZoomControlGone instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				engine.getSettings().setDisplayZoomControls(false);
			else
			{
				setZoomControlGone(engine);
			}

			engine.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			engine.getSettings().setAppCacheEnabled(false);
			engine.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			engine.addJavascriptInterface(new JavascriptInterface(getActivity(), JavascriptInterface.renderType.Structure, 0), "loadingdone");

			// The template asset is copied byte by byte into memory and converted with the
			// platform default charset. If it cannot be read, templateString stays empty and every
			// replacement below leaves an empty page.
			InputStream in;
			String templateString = "";
			try
			{
				in = getResources().getAssets().open("template.html");
				ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();

				int next = in.read();
				while (next != -1)
				{
					arrayOut.write(next);
					next = in.read();
				}
				templateString = arrayOut.toString();
				in.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.e(TAG, "Error in readFile : " + e.getMessage());
			}

			htmlData = "";
			htmlData += "<ul id=\"exercises\">";
			// Only indexes begin up to end - 1 are read, so the range from loadPage must lie
			// within recents.
			for (int i = begin; i < end; i++)
			{
				Recents recent = recents.get(i);

				if (!recent.isTheory)
				{
					// Anchor tags in exercise text are unwrapped to their inner text plus a space,
					// so an anchor around text becomes "text ". This writes back into the shared
					// Recents objects, so returning to the page reprocesses text that is already
					// stripped.
					recent.problemSingle = recent.problemSingle.replaceAll("<a .*?>(.*?)</a>", "$1 ");
					recent.problem = recent.problem.replaceAll("<a .*?>(.*?)</a>", "$1 ");
				}

				if (recent.isTheory)
				{
					// Theory items get the id theory_<id>. The generated script checks the id for
					// theory to call openTheory, and the URL handler reads the number after the
					// underscore.
					htmlData += "<li id=\"theory_" + recent.id + "\" class=\"list_item\">";
					htmlData += "<div class=\"meta\">";
					htmlData += "<span class=\"type-t\">&nbsp;</span>";
					htmlData += "<div class=\"t_text\">" + recent.name + "</div>";
					htmlData += "</div>";
					htmlData += "</li>";
				}
				else
				{
					// Difficulty 1 maps to leicht, 2 to mittel, and any other value, such as 0 or
					// 3, to schwer.
					String level = "leicht";
					if (recent.difficulty == 1)
						level = "leicht";
					else if (recent.difficulty == 2)
						level = "mittel";
					else
						level = "schwer";

					// A solved exercise shows as solved even if it is also processed, and one that
					// is neither shows as opened; the state becomes the CSS class of an empty
					// span.
					String state = "";
					if (recent.isSolved)
						state = "solved";
					else if (recent.isProcessed)
						state = "processed";
					else
						state = "opened";
					Log.i(TAG, "Exercise State: " + state);
					// Exercise items use the id exercise_<id>, which routes taps to openExercise.
					htmlData += "<li id=\"exercise_" + recent.id + "\" class=\"list_item\">";
					htmlData += "<div class=\"meta\">";
					htmlData += "<span class=\"type-a\">&nbsp;</span>&nbsp;";
					htmlData += "<span class=\"duration\">Dauer<br/>" + recent.duration + " Minuten</span><span class=\"level\">Schwierigkeit<br/>" + level
							+ "</span>";
					htmlData += "<span class=\"" + state + "\"></span>";
					htmlData += "</div>";
					htmlData += "<div class=\"exercise\">";
					htmlData += recent.problemSingle + "<br/>" + recent.problem;
					htmlData += "</div>";
					htmlData += "</li>";

				}

			}
			htmlData += "</ul>";
			// The script is appended after the list, so the elements it looks up are already
			// parsed when it runs.
			htmlData += createJavascript(true);

			// __LOADING_TEXT__ and __PLACEHOLDER__ are replaced literally. The removals that
			// follow use regex replaceAll, but none of these patterns holds a metacharacter, so
			// they act as plain text. Deleting the list markers uncomments the template blocks
			// meant for this list.
			String html = templateString.replace("__LOADING_TEXT__", getString(R.string.Loading_History_Text)).replace("__PLACEHOLDER__", htmlData);
			html = html.replaceAll("<!--list", "");
			html = html.replaceAll(" list-->", "");
			// isFroyoAbove chooses which commented block is opened, ics or froyo, and which helper
			// script fills __Helper_File__.
			if (ZenreFen.isFroyoAbove)
			{
				html = html.replaceAll("<!--ics", "");
				html = html.replaceAll("ics-->", "");
				html = html.replaceAll("__Helper_File__", "helper_g3.js");

			}
			else
			{
				html = html.replaceAll("<!--froyo", "");
				html = html.replaceAll("froyo-->", "");
				html = html.replaceAll("__Helper_File__", "helper_l3.js");

			}
			// Links written as javascript:openLink('u') become plain hrefs to u. A tap then
			// reaches shouldOverrideUrlLoading as u and, since u is no known action, goes to an
			// external viewer.
			html = html.replaceAll("<a href=\"javascript:openLink\\('(.*?)'\\)\">", "<a href=\"$1\" >");
			// __EVALUATIONS__ is emptied; this page puts nothing in that slot.
			html = html.replace("__EVALUATIONS__", "");
			if (ZenreFen.isICSAbove)
			{
				engine.loadDataWithBaseURL("http://bar", html, "text/html", "utf-8", "");
			}
			else
			{
				engine.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", "");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/********************** Event Listener Start Here ************************/

	private void eventListeners()
	{

		// Neither listener checks bounds. Paging stays within 0 to totalNumberOfPages - 1 only
		// because the button at each end is hidden, and invisible views receive no taps.
		rrNextPage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				currentPageNumber = currentPageNumber + 1;
				loadPage();
			}
		});

		rrPrevPage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				currentPageNumber = currentPageNumber - 1;
				loadPage();
			}
		});

	}

	/********************************************* Utility Methods **********************************************/

	private class myWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.i(TAG, "URL : " + url);
			// Expected form is "action|element id", e.g. "openExercise|exercise_42", which gives
			// 42. The single-argument decode uses the platform default charset. An outside link
			// is handed on as it came.
			String link = url;
			url = URLDecoder.decode(url);
			Log.i(TAG, "URL : " + url);
			StringTokenizer st = new StringTokenizer(url, "|");
			// Only the first token is the action, matched with contains, and loadingDone is tested
			// first; a URL with no bar makes the whole decoded URL the action.
			String action = st.nextToken();
			if (action.contains("loadingDone"))
			{
				// On the page's loadingDone signal, the page's own loadComplete function is run;
				// returning true keeps the WebView from navigating.
				engine.loadUrl("javascript:loadComplete();void(0)");
				return true;
			}
			else if (action.contains("openExercise"))
			{
				String problemId = st.nextToken();
				// The number after the first underscore is the id, so exercise_42 gives 42; a
				// token with no underscore or a non-numeric tail throws here.
				int contentIdInt = Integer.parseInt(problemId.split("_")[1].trim());

				db.openDB();
				db.isExerciseUnlocked(contentIdInt);
				db.closeDB();
				Intent viewProblemIntent = new Intent(getActivity(), HtmlViewActivity.class);
				viewProblemIntent.putExtra("ExerciseId", contentIdInt);
				// Started from the activity with request code REFERS_RECENTS, so the result goes to
				// the activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(viewProblemIntent, Constants.RequestCode.REFERS_RECENTS);
				Log.i(TAG, " ----------------- Start for result --------------- ");

				Log.i(TAG, "Open Exercise View");
				Log.i(TAG, "User opens exercise : " + contentIdInt);

				return true;
			}
			else if (action.contains("openTheory"))
			{
				String theoryId = st.nextToken();
				Log.i(TAG, "android call openTheory value received: " + theoryId);
				// Parsed the same way as exercises, so theory_7 gives 7; no database call is made
				// before a theory opens.
				int contentIdInt = Integer.parseInt(theoryId.split("_")[1].trim());

				Intent viewTheoryIntent = new Intent(getActivity(), HtmlViewActivity.class);
				viewTheoryIntent.putExtra("TheoryId", contentIdInt);
				getActivity().startActivityForResult(viewTheoryIntent, Constants.RequestCode.REFERS_RECENTS);
				Log.i(TAG, " ----------------- Start for result --------------- ");

				Log.i(TAG, "Open Theory : " + contentIdInt);
				return true;
			}
			else
			{
				// Any URL that is not a known action is handed to an external viewer, if one is
				// installed.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				// The link is passed on as received, before decoding.
				i.setData(Uri.parse(link));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "No app opens " + link);
				}
				return true;
			}

		}
	}

	public class RecentsVisitedComparator implements Comparator<Recents>
	{

		@Override
		public int compare(Recents lhs, Recents rhs)
		{
			// Sorts by visitedDate, highest first: lhs 100 and rhs 200 give 100, so lhs sorts
			// after rhs and the newer visit comes first. The difference is cast to int before it
			// is returned.
			return ((int) (rhs.visitedDate - lhs.visitedDate));
		}

	}

	/**
	 * Builds a JavaScript array literal over every recent, not just the current page, with one
	 * {id:N} per exercise and none for theory entries; exercises 5 and 9 give [{id:5},{id:9}];.
	 * The comma test looks at the next index of the full list, not at the next exercise.
	 */
	public String createExerciseArray()
	{
		String toReturn = "[";
		for (int i = 0; i < recents.size(); i++)
		{
			if(!recents.get(i).isTheory)
			{
				toReturn += "{id:" + recents.get(i).id + "}";
				if (i + 1 < recents.size())
					toReturn += ",";
			}
		}
		toReturn += "];";
		return toReturn;
	}
	
	/**
	 * Returns script text that sets the list's top margin to the outer height of #assignment plus
	 * 5, assigns exerciseArray, and defines and runs updateRows; outputTags wraps the text in a
	 * script element. For each li, updateRows drops earlier click handlers, binds a tap to
	 * openTheory for ids containing theory and to openExercise otherwise, and sets done or
	 * processed on the first child from the isSolved and isProcessed fields of the matching
	 * exerciseArray entry.
	 */
	public String createJavascript(boolean outputTags){
		String toReturn = "";
		if(outputTags)
			toReturn += "<script type=\"text/Javascript\">\n";
		toReturn += "var height = jQuery(\"#assignment\").outerHeight();\n"
			+"jQuery(\"#exercises\").css(\"margin-top\",height+5);";
		toReturn += "exerciseArray = "+createExerciseArray();
		toReturn += "\nfunction updateRows(){\n"
			+"jQuery('li').each(function(i)\t{\n";
		toReturn += "jQuery(this).unbind('click');";
		// Reassigning innerHTML to itself rebuilds the item's children, which also drops any
		// handlers bound on them.
		toReturn += "\nthis.innerHTML = this.innerHTML;\n";
		toReturn += "jQuery(this).click(function(e){\n"
			+"if(this.id.indexOf(\"theory\") >= 0){\n"
			+"openTheory(this.id);\n"
			+"} else {\n"
			+"openExercise(this.id);\n"
			+"}\n"
			+"});\n";
		toReturn += "jQuery(this).children(':first').removeClass(\"done processed\")\n"
				+"for (var i = 0; i < exerciseArray.length; i++)\t{\n"
				+"if (this.id.split(\"_\")[1] == exerciseArray[i].id && exerciseArray[i].isSolved == 1)\t{\n"
					+"jQuery(this).children(':first').addClass(\"done\");\n"
					+"}\n"
				+"if (this.id.split(\"_\")[1] == exerciseArray[i].id && exerciseArray[i].isSolved == 0 && exerciseArray[i].isProcessed == 1)\t{\n"
					+"jQuery(this).children(':first').addClass(\"processed\");\n"
					+"}\n"

			+"}\n"; 
		toReturn += "});\n"
			+"}\n updateRows();\n";

		if(outputTags)
			toReturn += "</script>\n";
		return toReturn;
	}

	/**
	 * Used only below HONEYCOMB: it swaps WebView's private mZoomButtonsController field for a new
	 * controller whose zoom controls are GONE. Reflection failures, such as a missing field or a
	 * view that is not a WebView, are printed and leave the view unchanged.
	 */
	public void setZoomControlGone(View view)
	{
		Field mZoomButtonField;

		try
		{
			mZoomButtonField = WebView.class.getDeclaredField("mZoomButtonsController");
			mZoomButtonField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try
			{
				mZoomButtonField.set(view, mZoomButtonsController);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	}

}
