/*
 * Shows one structure's exercises as a paged HTML list in a WebView, built from the asset
 * template.html. onCreateView fills the shared exercises list, either from HtmlViewFragment's list
 * checked against the database or straight from the database, and loadStructureDetail renders the
 * slice picked by currentPage and pageSize. Taps inside the page arrive as URL loads that
 * myWebViewClient splits into commands, which open exercises, theory or outside links. Opening an
 * exercise first checks its unlock state and the free-exercise counter and may show a confirm or
 * buy dialog. Handler messages either rerun the row-state script or open the buy fragment.
 */
package com.zenrefen.de.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zenrefen.de.HtmlViewActivity;
import com.zenrefen.de.JavascriptInterface;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StructureDetailFragment extends FragmentWrapper {
	
	public final static String TAG="StructureDetailFragment";

	/**
	 * Handler message that reloads the exercises from the database and reruns the row-state script
	 * without rebuilding the page.
	 */
	public static final int UpdateFragment=100;
	/**
	 * Handler message that stacks the buy fragment over content_frame.
	 */
	public static final int SHOW_BUY_FRAGMENT = 730;
	
	/**
	 * The container passed to onCreateView, cast; used to switch pages and refresh them after an
	 * exercise or theory opens.
	 */
	ViewPager pager;
	DBZenreFen db;
	Structure struct;
	ArrayList<Exercise> exercises;
	WebView engine;
	View mainView;
	
	/**
	 * List markup for the current page only, rebuilt from empty on each loadStructureDetail.
	 */
	String htmlData = "";
	
	/**
	 * Paging state shared by the render code, the buttons and the visibility logic; currentPage
	 * counts from 1.
	 */
	int pageSize = 10;
	int currentPage = 1;
	int totalItems = 0;
	int totalNumberOfPages = 0;
	
	RelativeLayout rrNextPage;
	RelativeLayout rrPrevPage;
	
	int structureID ;
	/**
	 * Read from HtmlViewFragment in init and used to pick the data source in onCreateView.
	 */
	boolean isStructureBought;
	
	private LinearLayout mLlPagingContainer;
	private RelativeLayout mRlFreeExerciseCounterContainer;
	public TextView mTxtFreeExerciseCounter;
	
	private boolean isFromSearch = false;

	/**
	 * Assigns the inherited mHandler, so the handler exists from construction, but its cases use
	 * db, engine and struct, which are only set once onCreateView has run.
	 */
	public StructureDetailFragment() {
		setHandler();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "StructureDetailFragment structure ID : "+ structureID);
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onPause() {
		Log.i(TAG, "ON PAUSE.............");
		super.onPause();
	}
	
	@Override
	public void onDestroyView() 
	{
		// engine is only assigned in initViews, so it can still be null here.
		if(engine!=null)
		{
			engine.clearCache(true);
		}
		
		super.onDestroyView();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mainView = inflater.inflate(R.layout.fragment_content_detail, null);
		
		// The container must be a ViewPager; this cast sits before the try, so a failure is not
		// caught below.
		pager = (ViewPager) container;

		try {

			// Initialize variables PageSize, totalItems
			pageSize = 10;
			currentPage = 1;
			totalItems = 0;
			totalNumberOfPages = 0;
			Bundle b = getArguments();
			if (b != null) {
				structureID = b.getInt("StructureId");
			}
			
			// Order matters: init sets db, struct and isStructureBought; initViews finds the views
			// that eventListeners and the render code use.
			init();
			initViews();
			eventListeners();

			// Unbought structures, and any structure while a tag's exercise list is open, show the
			// list held by HtmlViewFragment, with each exercise found in the database replaced by
			// its stored row. Bought structures are otherwise read entirely from the database.
			if (!isStructureBought || ((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).isExerciseListFromTagOpened()) 
			{
				exercises = ((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).getExercises();
				
				
				db.openDB();
				
				// Remove then add at the same index keeps the list size and positions, so i stays
				// valid while rows are swapped for their database versions.
				for (int i = 0; i < exercises.size(); i++) {
					Exercise _e = exercises.get(i);
					if (db.exerciseExists(_e.id)) {
						exercises.remove(i);
						exercises.add(i, db.getExerciseById(_e.id));
					}
				}
				db.closeDB();
				
				loadStructureDetail();
			} 
			else 
			{
				loadStructureDetailFromDatabase();
			}

			// Calculates totalPages from PageSize and TotalItems
			totalItems = exercises.size();
			totalNumberOfPages = (int) Math.ceil(totalItems / (double) pageSize);
			
			handlePagingConrtolVisibility();
			
			((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).setStructureName("");
			((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).setHeaderTitle();
			isFromSearch = ((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).isFromSearch();
			
			/*
			 * If all exercises are purchased, adjust pagination layout.
			 * else , show exercise counter view.
			 */
			if (!ZenreFen.getHasAllExercisesPurchased(getActivity())) 
			{	
				showFreeExerciseCounterView();
			} 
			else 
			{
				// Same full-width, bottom-left layout that hideFreeExerciseCounterView applies.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, mLlPagingContainer.getLayoutParams().height);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mLlPagingContainer.setLayoutParams(params);
			}
			
			if(isFromSearch)
			{
				searchMessageDisplay();
			}

		} catch (Exception e) {
			// Any failure above is only printed; the inflated view is still returned with whatever
			// state was set.
			e.printStackTrace();
		}
		return mainView;
	}

	private void init() 
	{
		db = new DBZenreFen(getActivity());
		db.openDB();
		struct = db.getStructureByid(structureID);
		// HtmlViewFragment is looked up by the tag "HtmlViewFragment" here and throughout, so it
		// must already be in the activity's fragment manager.
		isStructureBought = ((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).isStructureBought();
		db.closeDB();
		exercises = new ArrayList<Exercise>();
	}

	private void initViews()
	{
		engine = (WebView) mainView.findViewById(R.id.web_structure_detail);
		
		mTxtFreeExerciseCounter = (TextView) mainView.findViewById(R.id.cf_txt_free_exercise_counter);
		
		mRlFreeExerciseCounterContainer = (RelativeLayout) mainView.findViewById(R.id.rl_free_exercise_counter);
		((HtmlViewActivity) getActivity()).setExerciseRemainCounter(mTxtFreeExerciseCounter);
		
		mLlPagingContainer = (LinearLayout) mainView.findViewById(R.id.ll_recent_paging_container);
		rrPrevPage = (RelativeLayout) mainView.findViewById(R.id.rl_prev_page);
		rrNextPage = (RelativeLayout) mainView.findViewById(R.id.rl_next_page);
	}
	
	private void loadStructureDetailFromDatabase() 
	{
		db.openDB();
		// Replaces the list wholesale with the structure's rows from the database.
		exercises = db.getExerciseByStructureId(structureID);
		if (!exercises.isEmpty()) {
			Log.i(TAG, "exercises.get(0).structure_id : "+exercises.get(0).structure_id);
		}
		Log.i(TAG, "struct.id : "+struct.id);
		db.closeDB();
		
		loadStructureDetail();
	}
	
	private void loadStructureDetail() 
	{
		try
		{
			// From here on, the JavaScript interface, dialogs and handler all use the id of the
			// structure actually loaded.
			structureID = struct.id;

			// Cache is cleared and disabled so each page load is rendered from the current data.
			engine.clearCache(true);
			engine.setWebViewClient(new myWebViewClient());
			engine.getSettings().setUseWideViewPort(true);
			engine.getSettings().setJavaScriptEnabled(true);
			engine.getSettings().setBuiltInZoomControls(false);
			
			// hide zoom buttons; older versions need reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				engine.getSettings().setDisplayZoomControls(false);
			} 
			else 
			{
				setZoomControlGone(engine);
			}

			engine.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			engine.getSettings().setAppCacheEnabled(false);
			engine.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			// The page reaches this object under the name "loadingdone"; it is built with the
			// Structure render type and the structure id.
			engine.addJavascriptInterface(new JavascriptInterface(
					getActivity(), JavascriptInterface.renderType.Structure, structureID),
					"loadingdone");

			Log.i(TAG, "is Loaded : " + struct.is_loaded);

			String template = "";
			try 
			{
				InputStream is = getResources().getAssets().open("template.html");

				ByteArrayOutputStream content = new ByteArrayOutputStream();
				// Reads the asset one byte at a time until -1; toString then decodes with the
				// platform default charset.
				int readBytes = is.read();
				while (readBytes != -1) 
				{
					content.write(readBytes);
					readBytes = is.read();
				}

				template = content.toString();
				is.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				Log.e(TAG, "Error in readFile : " + e.getMessage());
			}

			htmlData = "";
			// Page 2 of 25 exercises covers indices 10 to 19.
			for (int i = firstExerciseIndex(); i < endExerciseIndex(); i++) 
			{
	
				Exercise ex = exercises.get(i);
	
				// Each anchor is replaced by its inner text plus a space, e.g. <a
				// href="x">Text</a> becomes "Text ". The Exercise objects are changed in place, so
				// rerendering a page runs this on text that no longer has anchors.
				ex.problemSingle = ex.problemSingle.replaceAll("<a .*?>(.*?)</a>", "$1 ");
	
				ex.problem = ex.problem.replaceAll("<a .*?>(.*?)</a>", "$1 "); 
	
				ex.solution = ex.solution.replaceAll("<a .*?>(.*?)</a>", "$1 ");
	
				if (i == firstExerciseIndex()) 
				{
					// The list opener is written once, before the first row of the page, which
					// need not have a problemMultiple.
					htmlData += "<ul id=\"exercises\">";
				}
	
				String _class = "";
				String _difficulty = "";
				
				// Difficulty 1 and 2 get their own labels; every other value gets the third.
				if (ex.difficulty == 1) {
					_difficulty = "leicht";
				} else if (ex.difficulty == 2) {
					_difficulty = "mittel";
				} else {
					_difficulty = "schwer";
				}
				
				// Only one state class is used: solved wins over processed, processed over opened,
				// and no state leaves the class empty.
				if (ex.isSolved) {
					_class = "solved";
				} else if (ex.isProcessed) {
					_class = "processed";
				} else if (ex.isOpened) {
					_class = "opened";
				}
				
				Log.i(TAG, "ex.isSolved: "+ ex.isSolved +" : ex.isProcessed : "+ex.isProcessed+" : ex.isOpened : "+ex.isOpened);
	
				// The li id "exercise_<id>" is what updateRows and shouldOverrideUrlLoading split
				// on "_" to recover the exercise id.
				htmlData = htmlData + 
						"<li id=\"exercise_"+ex.id+"\" class=\"list_item\">" +
							"<div class=\"meta\">" +
								"<span class=\"duration\">Dauer" +
								"<br/>"+ex.duration+ " Minuten</span>" +
								"<span class=\"level\">Schwierigkeit<br/>"+ _difficulty +"</span>" +
								"<span class=\""+ _class +"\"></span>" +
							"</div>" + 
							"<div class=\"exercise\">"+ ex.problemSingle+ 
							"<br/>" + ex.problem + 
							"</div>" + 
						"</li>";
	
			}
	
			htmlData += "</ul>";
	
			// create the JavaScript
			htmlData += createJavascript(true);
	
			// replace placeholders in the template
			String data = template.replace("__LOADING_TEXT__",
					getString(R.string.Loading_Overview_Text)).replace("__PLACEHOLDER__",
					htmlData);
	
			// Removing these comment markers turns on the template's list sections.
			data = data.replaceAll("<!--list", "").replaceAll(" list-->", "");
	
			// The flag picks which conditional template block is uncommented and which helper
			// script is named.
			if (ZenreFen.isFroyoAbove) 
			{
				data = data.replaceAll("<!--ics", "").replaceAll("ics-->", "");
				data = data.replaceAll("__Helper_File__", "helper_g3.js");
			}
			else
			{
				data = data.replaceAll("<!--froyo", "").replaceAll("froyo-->", "");
				data = data.replaceAll("__Helper_File__", "helper_l3.js");
			}
	
			// javascript:openLink('x') anchors become plain links to x, so a tap reaches the last
			// branch of shouldOverrideUrlLoading as an outside link.
			data = data.replaceAll("<a href=\"javascript:openLink\\('(.*?)'\\)\">", "<a href=\"$1\" >");
			data = data.replace("__EVALUATIONS__", "");
	
			if (ZenreFen.isICSAbove)
				engine.loadDataWithBaseURL("http://bar", data, "text/html", "utf-8","");
			else 
				engine.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8","");
		} 
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private void eventListeners()
	{
		// Added with a back stack entry, so Back closes the buy fragment again.
		mTxtFreeExerciseCounter.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

				FragmentBuyMoreExercise  fragment= new FragmentBuyMoreExercise();
				transaction.add(R.id.content_frame, fragment, "BuyMoreExerciseFragment");
				transaction.addToBackStack("BuyMoreExerciseFragment");
				transaction.commit();
			}
		});
		
		rrNextPage.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Neither button checks bounds; only handlePagingConrtolVisibility hiding them at
				// the first and last page limits currentPage.
				currentPage = currentPage + 1;
				loadPage();
			}
		});
		
		rrPrevPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentPage = currentPage - 1;
				loadPage();
			}
		});
	}
	
	/**
	 * Builds a JavaScript array literal for the current page's rows, e.g.
	 * "[{id:5,isSolved:true,isProcessed:false}];". JavaScript loose equality makes true == 1,
	 * which the row script relies on.
	 */
	public String createExerciseArray() {
		String output = "[";

		for (int i = firstExerciseIndex(); i < endExerciseIndex(); i++)
			{
			output += "{id:" + exercises.get(i).id + ",isSolved:"
					+ exercises.get(i).isSolved + ",isProcessed:"
					+ exercises.get(i).isProcessed + "}";

			if ((i + 1) < exercises.size()) {
				output += ",";
			}
		}

		output += "];";
		return output;
	}

	/**
	 * The script moves the list below #assignment, sets exerciseArray and defines updateRows,
	 * which rebinds each row's click to openExercise(this.id) and marks its first child done or
	 * processed. withscript false gives bare code for a javascript: URL.
	 */
	public String createJavascript(boolean withscript) 
	{
		String script = "";

		script += "var height = jQuery(\"#assignment\").outerHeight();\njQuery(\"#exercises\").css(\"margin-top\",height+5);\n";

		script += "exerciseArray = "+ createExerciseArray();

		script += "\nfunction updateRows(){\njQuery('#exercises li').each(function(i, el) {\n";
		script += "jQuery(this).unbind('click');";
		script += "this.innerHTML = this.innerHTML;";

		script += "jQuery(this).click(function(e){\n";
		script += "openExercise(this.id);\n";
		script += "});\n";

		// Classes are cleared before being re-added, so rerunning updateRows after a state change
		// leaves no stale marks.
		script += "jQuery(this).children(':first').removeClass(\"done processed\")\n";

		script += "for (var i = 0; i < exerciseArray.length; i++)\t{\n";

		script += "if (this.id.split(\"_\")[1] == exerciseArray[i].id && exerciseArray[i].isSolved == 1)\t{\njQuery(this).children(':first').addClass(\"done\");\n}\n";
		script += "if (this.id.split(\"_\")[1] == exerciseArray[i].id && exerciseArray[i].isSolved == 0 && exerciseArray[i].isProcessed == 1)\t{\njQuery(this).children(':first').addClass(\"processed\");\n}\n";

		script += "}\n";

		script += "});\n";
		script += "}\n updateRows();\n";

		if (withscript) {
			script = "<script type=\"text/javascript\">\n" + script + "</script>\n";
		}

		return script;
	}

	public void setHandler()
	{
		// Returning false below lets the Handler's own handleMessage run as well.
		mHandler = new Handler(new Handler.Callback() 
		{
			@Override
			public boolean handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				case UpdateFragment:
					db.openDB();
					exercises = db.getExerciseByStructureId(structureID);
					db.closeDB();
					
					// Runs the script in the loaded page, so exerciseArray and the row classes
					// update without reloading HTML.
					engine.loadUrl("javascript:" + createJavascript(false));
					break;
					
				case SHOW_BUY_FRAGMENT:
					
					db.openDB();
					db.getBuyableParentStructure(struct.id);
					db.closeDB();
					
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					
					FragmentBuyMoreExercise  fragment= new FragmentBuyMoreExercise();
					
					transaction.add(R.id.content_frame, fragment, "BuyMoreExerciseFragment");
					transaction.addToBackStack("BuyMoreExerciseFragment");
					transaction.commit();
					break;
				}			
				
				return false;
			}
		});
	}
	
	/**
	 * Replaces WebView's private zoom controller by reflection with one whose controls are hidden;
	 * any reflection failure is only printed.
	 */
	public void setZoomControlGone(View view) 
	{
		Class<?> classType;
		Field field;
		try 
		{
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try 
			{
				field.set(view, mZoomButtonsController);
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

	/*
	 * *************** onClick message handler **************
	 */
	private void openExercise(final int exerciseID) 
	{
		db.openDB();
		boolean isUnlocked = db.isExerciseUnlocked(exerciseID);
		db.closeDB();
		
		// Locked, no free exercises and not all bought gives the buy dialog. Locked, not all
		// bought, 1 to 10 free and some purchase gives the confirm dialog. For example, 3 free and
		// a purchase asks first; 3 free and none bought opens directly.
		if (!isUnlocked && ZenreFen.getFreeExerciseCounter(getActivity()) <= 0 && !ZenreFen.getHasAllExercisesPurchased(getActivity()))
		{
			showDialogWhetherToOpenBuyExercise(exerciseID);
			return;
		} 
		else if (!isUnlocked && !ZenreFen.getHasAllExercisesPurchased(getActivity())
				&& ZenreFen.getFreeExerciseCounter(getActivity()) <= 10
				&& ZenreFen.getHasAnyExercisesPurchased(getActivity()))
		{
			showDialogWhetherToOpenExercise(exerciseID);
		} 
		else
		{
			((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).setIsOpenExercise(true);			
			((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).openExercise(exerciseID,structureID);
			// Lets the pager rebuild its pages once HtmlViewFragment has switched to the exercise.
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	private void showDialogWhetherToOpenExercise(final int exerciseID)
	{
		String strMessage = "";
		
		// Plural text only for more than one free exercise; "@" is then replaced by the count,
		// e.g. 4.
		if(ZenreFen.getFreeExerciseCounter(getActivity()) > 1)
		{
			strMessage = getActivity().getResources().getString(R.string.open_exercise_dialog_message_multiple);
		}
		else
		{
			strMessage = getActivity().getResources().getString(R.string.open_exercise_dialog_message_single);
		}
		
		strMessage = strMessage.replace("@", ZenreFen.getFreeExerciseCounter(getActivity())+"");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(strMessage)
				.setPositiveButton(R.string.open_exercise_dialog_yes, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.dismiss();
						((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).setIsOpenExercise(true);
						((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).openExercise(exerciseID, structureID);
						pager.getAdapter().notifyDataSetChanged();
						Log.i(TAG, "Open Exercise View");
					}
				})
				.setNegativeButton(R.string.open_exercise_dialog_no,
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Offers to open the buy fragment; declining only closes the dialog.
	 */
	private void showDialogWhetherToOpenBuyExercise(final int exerciseID) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder
				.setMessage(R.string.open_exercise_buy_dialog_message)
				.setPositiveButton(R.string.open_exercise_buy_dialog_yes,
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.dismiss();
								
								FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

								FragmentBuyMoreExercise  fragment= new FragmentBuyMoreExercise();
								transaction.add(R.id.content_frame, fragment, "BuyMoreExerciseFragment");
								transaction.addToBackStack("BuyMoreExerciseFragment");
								transaction.commit();
							}
						})
				.setNegativeButton(R.string.open_exercise_buy_dialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// ************* Custom WebViewClient ********
	private class myWebViewClient extends WebViewClient {
		/**
		 * The decoded URL is split on "|" and its first token is matched by substring, e.g.
		 * "openExercise|exercise_42" opens exercise 42 and "openTheory|7" opens theory 7. Every
		 * branch returns true, so the WebView itself never navigates.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			Log.i(TAG,"URL : "+url);
			
			// An outside link is handed on as it came.
			String link = url;
			url = URLDecoder.decode(url);
			
			Log.i(TAG,"URL : "+url);

			StringTokenizer st = new StringTokenizer(url,"|");
			String value = st.nextToken();
			if (value.contains("loadingDone")) 
			{
				// Answers the page's loadingDone signal by calling its loadComplete function.
				engine.loadUrl("javascript:loadComplete();void(0)");
				return true;
			}
			else if (value.contains("openExercise")) 
			{
				value = st.nextToken().split("_")[1].trim();
				
				int exerciseID = Integer.parseInt(value);
				
				openExercise(exerciseID);
				return true;
			}
			else if (value.contains("openTheory")) 
			{
				value = st.nextToken();
				
				Log.i(TAG,"android call openTheory value received: "+ value);
				
				int theoryID = Integer.parseInt(value.trim());

				((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).setIsOpenTheory(true);
				((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).openTheory(theoryID);
				// Moves the pager to its second page, where the theory is shown.
				pager.setCurrentItem(1);
				pager.getAdapter().notifyDataSetChanged();

				return true;
			}
			else 
			{
				// Uses the undecoded link; if no app can handle it, it is only logged.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "No app opens " + link);
				}
				return true;
			}
		}
	}

	/**
	 * Updates the paging buttons, then rebuilds the whole page for the new currentPage.
	 */
	private void loadPage()
	{
		handlePagingConrtolVisibility();
		loadStructureDetail();
	}
	
	/**
	 * With 3 pages on page 2 both buttons show; on page 1 only Next, on page 3 only Prev; a single
	 * page hides both. The container is only ever made visible here, never hidden.
	 */
	private void handlePagingConrtolVisibility()
	{
		if (totalNumberOfPages > 1)
		{
			mLlPagingContainer.setVisibility(View.VISIBLE);
		}
		
		if (currentPage == 1) 
		{
			rrPrevPage.setVisibility(View.INVISIBLE);
		} 
		else 
		{
			rrPrevPage.setVisibility(View.VISIBLE);
		}
		
		if (currentPage > 1) 
		{
			rrPrevPage.setVisibility(View.VISIBLE);
		}
		
		if (currentPage == totalNumberOfPages) 
		{
			rrNextPage.setVisibility(View.INVISIBLE);
		}
		else 
		{
			rrNextPage.setVisibility(View.VISIBLE);
		}
		
		if(totalNumberOfPages == 1)
		{
			rrNextPage.setVisibility(View.INVISIBLE);
			rrPrevPage.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns the exclusive end index of the page. With 25 exercises, page 3 gives 25
	 * and page 2 gives 20, so page 3 covers indices 20 to 24.
	 */
	private int endExerciseIndex() 
	{
		if ((currentPage * pageSize) <= exercises.size()) 
		{
			return currentPage * pageSize;
		} 
		else 
		{
			return exercises.size();
		}
	}

	/**
	 * Page 3 with pageSize 10 starts at index 20.
	 */
	private int firstExerciseIndex() 
	{
		return (((currentPage * pageSize) - pageSize) / 1);
	}
	
	/**
	 * An empty search phrase shows the enter-a-term text, no results show the no-results text, and
	 * otherwise the message is hidden again.
	 */
	private void searchMessageDisplay()
	{
		((TextView)mainView.findViewById(R.id.exercise_txt_not_available)).setVisibility(View.VISIBLE);
		if(((HtmlViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).searchPhrase.trim().equals(""))
		{
			((TextView)mainView.findViewById(R.id.exercise_txt_not_available)).setText(getActivity().getResources().getString(R.string.enter_search_term));
		}
		else if(exercises.size() <=0)
		{
			((TextView)mainView.findViewById(R.id.exercise_txt_not_available)).setText(getActivity().getResources().getString(R.string.no_search_results_available_exercise));
		}
		else
		{
			((TextView)mainView.findViewById(R.id.exercise_txt_not_available)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the counter and stretches the paging bar to full width along the bottom.
	 */
	public void hideFreeExerciseCounterView() 
	{
		if (mRlFreeExerciseCounterContainer != null) 
		{
			mRlFreeExerciseCounterContainer.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, mLlPagingContainer.getLayoutParams().height);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLlPagingContainer.setLayoutParams(params);
	}
	
	public void showFreeExerciseCounterView() 
	{
		if (mRlFreeExerciseCounterContainer != null) 
		{
			mRlFreeExerciseCounterContainer.setVisibility(View.VISIBLE);
		}
	}
}
