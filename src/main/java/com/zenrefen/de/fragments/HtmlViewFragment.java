/*
 * Shows a two-tab pager, with exercises at position 0 and theory notes at position 1, for one of
 * three modes chosen by the arguments: one structure, an item reopened from recents, or a search.
 * onCreateView reads the bundle into mode flags, init reads structure and purchase state from the
 * local db, and initViews either builds the pager at once or first fetches a content preview from
 * the server and builds it when the reply arrives. The flags isOpenExercise, isOpenTheory,
 * isBackPressed and the tag flags are shared by the listeners, backPressed and the adapter's
 * getItem and getItemPosition; changing them and then calling notifyDataSetChanged swaps a list
 * page for a detail page or back. Search text is debounced by a Timer and handled by mHandler on
 * the main thread, by a server request when online and by a query on local virtual tables when
 * offline.
 */
package com.zenrefen.de.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.adapters.ListMenuAdapter;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.ListMenu;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.model.Theory;
import com.zenrefen.de.slidingtabs.SlidingTabLayout;
import com.zenrefen.de.synchronize.StartupSync;
import com.zenrefen.de.utils.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlViewFragment extends Fragment {
	public static final String TAG = "com.zenrefen.de.fragments.HtmlViewFragment";
	Structure struct;
	ViewPagerAdapter viewPagerAdapter;
	ViewPager pager;
	SlidingTabLayout slidingTabLayout;
	/**
	 * Index 0 is the exercise tab title and index 1 the theory tab title. The bold offsets in
	 * getExerciseViewPagerTitle and getTheoryViewPagerTitle are counted from these exact words, so
	 * changing a title means changing those offsets too.
	 */
	private String titles[]= {"Aufgaben", "Merkzettel"};
	View mainView;
	/**
	 * Stays 0 unless the arguments carry a StructureId; init reads purchase state only when it is
	 * not 0.
	 */
	int structureId = 0;
	boolean optionVisible = false;
	LinearLayout ll_actionMore;
	ImageView btnMore;
	StructureDetailFragment structDetailFragment;
	TheoryArticlesListFragment thArticleFragment;
	ExerciseFragment exFragment; 
	TheoryFragment thFragment;
	DBZenreFen db;

	/**
	 * Read from the db only for a non-zero structureId and refreshed after
	 * PURCHASE_SUCCESSFULL_COMPLETE; otherwise it keeps its default of false.
	 */
	private boolean isStructureBought;
	private int buyableStructureId;


	private ArrayList<Exercise> exercises;
	private ArrayList<Theory> theories;

	/**
	 * Message codes for mHandler; PURCHASE_* arrive from StartupSync, SEARCH_STRING from the
	 * search debounce and CREATE_SEARCH_TABLES from onResume.
	 */
	public static final int PURCHASE_SUCCESSFULL_COMPLETE = 100;
	public static final int PURCHASE_FAIL = 101;

	public static final int SEARCH_STRING = 102;
	public static final int CREATE_SEARCH_TABLES = 103;


	private String structName = "";
	private String theoryName = "";
	private String tagName = "";
	/**
	 * True while tab 0 should show the exercise detail page instead of the structure list; read by
	 * the adapter on every getItem and getItemPosition.
	 */
	private boolean isOpenExercise = false;
	/**
	 * One-shot marker set when a tag's exercise list is requested; setHeaderTitle turns it into
	 * isExerciseListFromTagOpened, and backPressed clears it.
	 */
	private boolean isOpenExerciseFromTag = false;
	private boolean isOpenTheory = false;
	/**
	 * Set by handleInnerBackPressed so that the next adapter pass swaps a detail page back to its
	 * list; the adapter clears it again once the swap is done.
	 */
	private boolean isBackPressed = false;
	/**
	 * False in recents mode, where back mostly finishes the activity and the adapter follows its
	 * second getItemPosition branch.
	 */
	private boolean isBackPressedAllowed = true;
	private boolean isExerciseListFromTagOpened = false;

	private int exerciseId = 0;
	private int theoryId = 0;
	/**
	 * True when the fragment was opened with an ExerciseId or TheoryId; it suppresses the count
	 * titles and the overflow toggling on tab change.
	 */
	private boolean isFromRececnts = false;

	/**
	 * Set to "Ex" or "Th" in initAndSetViewPager, depending on which item from recents was opened.
	 */
	public String recentlyUpdate = "";
	private TextView mTxtNoInternetConnection;
	Drawable mDrawableTheory, mDrawableExercises;

	ListView listShareMenu;
	ArrayList<ListMenu> shareMenu = new ArrayList<ListMenu>();
	ListMenuAdapter sharAdapter;
	View mViewClickDummyForMenuClose;

	RelativeLayout rlProgressIndicatorContainer;
	CircularProgressView progressView;
	TextView txtProgressMessage;

	// Add Search
	RelativeLayout rlSearchbar;
	ImageView imgCloseSearch;
	EditText txtSearch;
	public String searchPhrase = "";

	/**
	 * Replaced on each keystroke so that only the last pending search survives.
	 */
	Timer strinSearchTimer;
	/**
	 * The running online search; a new search cancels it first, so a late reply from an older
	 * phrase is dropped by the isCancelled check.
	 */
	PreviewServiceTask previewServiceAsyncSearchClass;
	/**
	 * Set by SEARCH_STRING and cleared in getItem; while it is set, getItemPosition rebuilds every
	 * page and resets all navigation flags to the list view.
	 */
	boolean isSearchCalled = false;
	private boolean isFromSearch=false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied to the root
		// view.
		mainView = inflater.inflate(R.layout.fragment_html_view, null);
		Bundle bundle = getArguments();
		// The keys are checked in order: StructureId wins over ExerciseId, which wins over
		// TheoryId. A bundle with none of them, or no bundle at all, selects search mode.
		if(bundle!=null){
			if(bundle.containsKey("StructureId")){
				structureId = bundle.getInt("StructureId");
			}else if(bundle.containsKey("ExerciseId")){
				exerciseId = bundle.getInt("ExerciseId");
				Log.i(TAG, "exerciseId : "+exerciseId);
				isOpenExercise = true;
				isFromRececnts = true;
				// Recents mode opens straight on a detail page with inner back navigation turned
				// off.
				isBackPressedAllowed = false;
			}else if(bundle.containsKey("TheoryId")){
				theoryId = bundle.getInt("TheoryId");
				Log.i(TAG, "theoryId : "+theoryId);
				isOpenTheory = true;
				isFromRececnts = true;
				isBackPressedAllowed = false;
			}else{
				isFromSearch = true;
			}
		}else{
			isFromSearch = true;
		}
		Log.i(TAG, "structureId: " + structureId);
		// Any exception during setup is only printed, so the view is still returned and may be
		// partly set up.
		try{
			init();
		}catch(Exception e){
			e.printStackTrace();
		}

		return mainView;
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}



	@Override
	public void onResume() {
		// Offline search runs against local virtual tables, which are built on every resume. They
		// are built through mHandler, on the main thread that also searches them and opens and
		// closes the shared db, so no search runs on half-built tables. onDestroy drops them again.
		if(isFromSearch && !ZenreFen.isOnline()){
			mHandler.sendEmptyMessage(CREATE_SEARCH_TABLES);
		}

		Log.i(TAG, "ON RESUMMEEMEMEMEMEMEMEMEM");
		super.onResume();
	}

	
	
	@Override
	public void onDestroy() {
		// Only search mode creates the virtual tables, so only search mode drops them here,
		// whether or not the device is online now.
		if(isFromSearch){
			db.openDB();
			db.dropVirtualTables();
			db.closeDB();
		}
		super.onDestroy();
	}



	private void init(){
		// Each db use below is bracketed by openDB and closeDB; code further down follows the same
		// pattern on the main thread.
		db = new DBZenreFen(getActivity());
		db.openDB();
		struct = db.getStructureByid(structureId);
		if(structureId != 0){
			isStructureBought = db.isStructureBought(struct.id);
		}

		// The buyable parent is looked up only for a real structure that is not yet bought.
		if(!isStructureBought && structureId != 0){
			buyableStructureId = db.getBuyableParentStructure(struct.id);
		}
		
		db.closeDB();
		exercises = new ArrayList<Exercise>();
		theories = new ArrayList<Theory>();
		// Both icons are looked up by resource name within the app package; getPageTitle and the
		// count title builders set their bounds before use.
		mDrawableTheory = getResources().getDrawable(getResources().getIdentifier("merkzettel_icon", "drawable", "com.zenrefen.de"));
		mDrawableExercises = getResources().getDrawable(getResources().getIdentifier("exercise_icon", "drawable", "com.zenrefen.de"));

		
		// Created up front so that the first onTextChanged has a timer to cancel.
		strinSearchTimer = new Timer();

		initViews();
	}

	private void initViews(){
		mTxtNoInternetConnection = (TextView) mainView.findViewById(R.id.txt_message_no_internet_connect);
		pager = (ViewPager) mainView.findViewById(R.id.viewpager);
		slidingTabLayout = (SlidingTabLayout) mainView.findViewById(R.id.sliding_tabs);
		slidingTabLayout.setTitleColor(getActivity().getResources().getColor(R.color.action_bar_bg));
		rlSearchbar = (RelativeLayout) mainView.findViewById(R.id.rl_search_wrapper);
		imgCloseSearch = (ImageView) mainView.findViewById(R.id.img_close_search);
		txtSearch = (EditText) mainView.findViewById(R.id.txt_search);

		ll_actionMore = (LinearLayout) mainView.findViewById(R.id.ll_action_more);
		btnMore = (ImageView) mainView.findViewById(R.id.img_action_more);

		mViewClickDummyForMenuClose = mainView.findViewById(R.id.dummy_overlay_for_menu);
		
		rlProgressIndicatorContainer = (RelativeLayout) mainView.findViewById(R.id.progress_indicator_container);
		progressView = (CircularProgressView) mainView.findViewById(R.id.progress_view);
		txtProgressMessage = (TextView) mainView.findViewById(R.id.txt_progress_message);
		// Starts the spinner 100 ms later; the container holding it stays hidden until a request
		// shows it.
		startAnimationThreadStuff(100L);

		// The order matters: position 0 shares and position 1 reports an error in the share list's
		// click handler.
		shareMenu.add(new ListMenu(R.drawable.share, "Teilen", false));
		shareMenu.add(new ListMenu(R.drawable.action_error, "Fehler melden", false));
		listShareMenu = (ListView) mainView.findViewById(R.id.list_share_menu);
		sharAdapter = new ListMenuAdapter(getActivity(), R.layout.single_list_menu, shareMenu);
		listShareMenu.setAdapter(sharAdapter);

		// Search, recents and a bought structure build the pager now. An unbought structure
		// fetches a preview first and builds the pager in PreviewServiceTask.onPostExecute, so
		// when it is offline there is no pager at all.
		if(isFromSearch){
			initAndSetViewPager();
		}else if(isFromRececnts){
			initAndSetViewPager();
		}else{
			if(isStructureBought){
				initAndSetViewPager();
			}else{
				getPreviewData();
			}

		}

		if(isFromSearch){
			btnMore.setVisibility(View.INVISIBLE);
			rlSearchbar.setVisibility(View.VISIBLE);
			structName = "Suche";
		}else if(isFromRececnts){
			btnMore.setVisibility(View.VISIBLE);
			db.openDB();
			// The recents title comes from the structure that holds exerciseId, trimmed to the
			// part after its last underscore by getStructureName.
			structName = db.getStructureNameOfExercise(exerciseId);
			db.closeDB();
			structName = getStructureName(structName);
		}else{
			structName = getStructureName("");
		}

		if(!ZenreFen.isOnline() && isFromSearch){
			((RelativeLayout)mainView.findViewById(R.id.rl_search_offline_message)).setVisibility(View.VISIBLE);
		}
		// The no-connection message appears only for an unbought structure, which is the only mode
		// that needs the server before it can show anything.
		if(!ZenreFen.isOnline() && !isFromSearch && !isStructureBought && !isFromRececnts){
			mTxtNoInternetConnection.setVisibility(View.VISIBLE);
		}

		setHeaderTitle();
	}


	// initiate and generate structure detail fragment and theory articles fragment :

	private void initAndSetViewPager(){
		// Fresh list and detail fragments are made each time, so a second call, such as after a
		// preview reply, replaces the earlier instances.
		initAndGenerateSDFAndTAF();
		// In recents mode the tab that was not opened is filled with the most recently opened item
		// of its kind, if there is one, so both tabs can show a detail page.
		if(isOpenExercise || isOpenTheory){
			db.openDB();
			ArrayList<Theory> recentTheories = db.getRecentlyOpenedTheories();
			ArrayList<Exercise> recentExercises = db.getRecentlyOpenedExercises();
			db.closeDB();
			if(recentTheories.size() > 0 && !isOpenTheory){
				theoryId = recentTheories.get(0).id;
			}
			if(recentExercises.size() > 0 && !isOpenExercise){
				exerciseId = recentExercises.get(0).id;
			}
			if(isOpenExercise){
				recentlyUpdate = "Ex";
			}else{
				recentlyUpdate = "Th";
			}

		}
		setViews();
	
		slidingTabLayout.setViewPager(pager);
		// Tab titles with counts are set outside recents only. A bought structure counts all of
		// its theories and exercises in the db, while other modes count the preview or search
		// lists, which are empty until a reply arrives.
		if(!isFromRececnts){
			if(isStructureBought){
				db.openDB();
				int totalTheories = db.getTheoryArticlesForStructureId(structureId).size();
				int totalExercises = db.getExerciseByStructureId(structureId).size();
				db.closeDB();
				slidingTabLayout.resetTitles(getTheoryViewPagerTitle(totalTheories), getExerciseViewPagerTitle(totalExercises));
				viewPagerAdapter.notifyDataSetChanged();
			}else{
				slidingTabLayout.resetTitles(getTheoryViewPagerTitle(theories.size()), getExerciseViewPagerTitle(exercises.size()));
				viewPagerAdapter.notifyDataSetChanged();
			}
		}
		
		// Opening a theory also sets isOpenExercise, and the reverse, so both tabs show detail
		// pages; then the tab that was asked for is selected.
		if(isOpenTheory){
			isOpenExercise = true;
			pager.setCurrentItem(1);
		}else if(isOpenExercise){
			isOpenTheory = true;
			pager.setCurrentItem(0);
		}
	}






	private void setViews(){
		slidingTabLayout.setDistributeEvenly(true);

		// From API 17 the pages go into the child fragment manager, otherwise into this fragment's
		// manager. The adapter keeps the same manager to remove detail fragments later.
		if(ZenreFen.API_VERSION >= 17){
			viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), titles);
		}else{
			viewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), titles);
		}
		

		pager.setAdapter(viewPagerAdapter);

		initViewsEventListeners();
	}


	private void initViewsEventListeners(){
		// On a tab change the header title is refreshed, and the overflow button is shown only
		// when the selected tab shows a detail page; recents mode leaves the button as it was.
		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

				setHeaderTitle();

				if(!isFromRececnts){
					if(arg0 == 1){
						if(isOpenTheory){
							btnMore.setVisibility(View.VISIBLE);
						}else{
							btnMore.setVisibility(View.INVISIBLE);
						}
					}else if(arg0 == 0){
						if(isOpenExercise){
							btnMore.setVisibility(View.VISIBLE);
						}else{
							btnMore.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer(){

			@Override
			public int getIndicatorColor(int position) {
				return Color.parseColor("#f9022c");
			}
		    
		});

		

		((ImageView) mainView.findViewById(R.id.btn_action_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "CALLED");
				backPressed();
			}
		});
		((ImageView) mainView.findViewById(R.id.img_action_logo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "CALLED");
				backPressed();
			}
		});
		// On the theory tab the overflow toggles the share list, and on the exercise tab it
		// toggles the report-error panel. The full-screen dummy view opened with either one closes
		// it on an outside tap.
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(pager.getCurrentItem() == 1){
					ll_actionMore.setVisibility(View.GONE);
					if(listShareMenu.getVisibility() == View.VISIBLE){
						listShareMenu.setVisibility(View.GONE);
						mViewClickDummyForMenuClose.setVisibility(View.GONE);
						((ImageView)arg0).setImageResource(R.drawable.action_overflow_dark);
					}else{
						listShareMenu.setVisibility(View.VISIBLE);
						mViewClickDummyForMenuClose.setVisibility(View.VISIBLE);
						((ImageView)arg0).setImageResource(R.drawable.action_overflow_selected);
					}
				}else{
					listShareMenu.setVisibility(View.GONE);
					if(ll_actionMore.getVisibility() == View.GONE){
						optionVisible = true;
						ll_actionMore.setVisibility(View.VISIBLE);
						mViewClickDummyForMenuClose.setVisibility(View.VISIBLE);
						((ImageView)arg0).setImageResource(R.drawable.action_overflow_selected);
					}else{
						optionVisible = false;
						ll_actionMore.setVisibility(View.GONE);
						mViewClickDummyForMenuClose.setVisibility(View.GONE);
						((ImageView)arg0).setImageResource(R.drawable.action_overflow_dark);
					}
				}

			}
		});
		mViewClickDummyForMenuClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewClickDummyForMenuClose.setVisibility(View.GONE);
				listShareMenu.setVisibility(View.GONE);
				ll_actionMore.setVisibility(View.GONE);
				btnMore.setImageResource(R.drawable.action_overflow_dark);
			}
		});


		// Closes the panel first and then opens a mailto link whose subject holds the current
		// exerciseId. The body is built with Html.fromHtml from the device model, the Android
		// version and the localized error prompt.
		LinearLayout llReportError =  (LinearLayout) mainView.findViewById(R.id.ll_report_error);
		llReportError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_actionMore.setVisibility(View.GONE);
				mViewClickDummyForMenuClose.setVisibility(View.GONE);
				btnMore.setImageResource(R.drawable.action_overflow_dark);
				String model = android.os.Build.MODEL; // Device model
				String version = android.os.Build.VERSION.RELEASE; // Android version
				Log.i(TAG, "Model : "+model+" Version : "+version);

				Intent i = new Intent(Intent.ACTION_VIEW);
				String uriText =
						"mailto:support@lernapp.example" +
								"?subject=" + "Fehler in Aufgabe "+exerciseId +
								"&&" +
								"body=" + Html.fromHtml("<code style=\"display:none;\">Gerät:"+model+";<br />Betriebssystem:"+version+";</code><br />"+getString(R.string.Error_Description)+":<br />");

				Uri uri = Uri.parse(uriText);
				i.setData(uri);
				startActivity(i);
			}
		});


		//		Search bar listeners

		imgCloseSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field fires onTextChanged with empty text, which after the debounce
				// clears both result lists through SEARCH_STRING.
				txtSearch.setText("");
			}
		});


		// Debounce: each change cancels the pending timer and schedules a new one 1000 ms later.
		// For example, typing "abc" quickly leaves only the timer from "c", which posts
		// SEARCH_STRING with "abc" one second after the last key, unless "abc" is already the
		// stored phrase.
		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence text, int start, int arg2, int arg3) {
				strinSearchTimer.cancel();
				strinSearchTimer = new Timer();
				TimerTask t = new TimerTask() {
					@Override
					public void run() {
						
						// The timer thread can outlive the fragment, and getActivity() is only
						// used while the fragment is still attached. Otherwise the timer ends here.
						if(!isAdded()){
							strinSearchTimer.cancel();
							return;
						}
						
						getActivity().runOnUiThread(new Runnable() {			
							@Override
							public void run() {
								// Cancelling here stops the 1000 ms repeat, so each phrase is
								// posted once.
								strinSearchTimer.cancel();
								Log.i(TAG, "string to be searched : "+String.valueOf(text));
								// The stored phrase is trimmed but the typed text is not, so "ab "
								// counts as different from a stored "ab" and is posted again.
								if(!searchPhrase.equals(text.toString())){
									Message message = new Message();
									message.what = HtmlViewFragment.SEARCH_STRING;
									message.obj = text;
									mHandler.sendMessage(message);
									Log.i(TAG, "Message passed : "+String.valueOf(text));
								}
							}
						});
					}
				};
				strinSearchTimer.schedule(t, 1000, 1000);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Either choice first closes the list and reads the current theory's name from the db, to
		// use in the share URL and description.
		listShareMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				listShareMenu.setVisibility(View.GONE);
				mViewClickDummyForMenuClose.setVisibility(View.GONE);
				btnMore.setImageResource(R.drawable.action_overflow_dark);
				db.openDB();
				Theory theory = db.getTheoryByID(theoryId);
				String tName = theory.name;
				
				if(tName==null)
					tName="";
				
				db.closeDB();
				String facebookTitle = tName;

				// The share URL template holds the literal placeholders "ID" and "NAME".
				// replaceAll treats its first argument as a regular expression. The name goes in
				// as plain text, so a dollar sign or backslash in it is kept as it is.
				String urlFB = "";
				urlFB = urlFB+getActivity().getResources().getString(R.string.sharing_facebook_main_url);
				urlFB = urlFB.replaceAll("ID", String.valueOf(theoryId));
				urlFB = urlFB.replace("NAME", fixStringForURL(facebookTitle));
				
				String facebookDescription = getActivity().getResources().getString(R.string.sharing_facebook_description);
				facebookDescription = facebookDescription.replace("NAME", facebookTitle);
				// Position 0 sends the share URL as plain text through the system chooser;
				// position 1 opens a mailto link naming theoryId in its subject.
				if(position == 0){
					Intent intent=new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, urlFB);
					startActivity(Intent.createChooser(intent, "Teilen"));
					Log.i(TAG, "User shares theory article");
				}else if(position == 1){
					ll_actionMore.setVisibility(View.GONE);
					btnMore.setImageResource(R.drawable.action_overflow);
					Log.i(TAG, "User reports error Theory id: "+theoryId);
					String model = android.os.Build.MODEL; // Device model
					String version = android.os.Build.VERSION.RELEASE; // Android version
					Log.i(TAG, "Model : "+model+" Version : "+version);
					Intent i = new Intent(Intent.ACTION_VIEW);
					String uriText =
							"mailto:support@lernapp.example" +
									"?subject=" + "Fehler in Theorieblock "+theoryId +
									"&" +
									"body=" + Html.fromHtml("<code style=\"display:none;\">Gerät: "+model+";<br />Betriebssystem: "+version+";</code><br />"+getString(R.string.Error_Description)+":<br />");

					Uri uri = Uri.parse(uriText);
					i.setData(uri);
					startActivity(i);
				}
			}
		});
	}


	/**
	 * Trims the name and turns each space into a hyphen, so " Satz des Pythagoras " becomes
	 * "Satz-des-Pythagoras", then applies the single-character replacements below in order. A null
	 * argument throws at trim; the share handler passes "" in that case.
	 */
	public String fixStringForURL(String s){
		String newString = s;
		newString = newString.trim();
		newString = newString.replaceAll(" ", "-");

		String searchAEString = "\uFFFD";
		String replAEString = "ae";
		newString = newString.replaceAll(searchAEString, replAEString);

		String searchAEStringCAP = "\uFFFD";
		String replAEStringCAP = "Ae";
		newString = newString.replaceAll(searchAEStringCAP, replAEStringCAP);

		String searchUEString = "\uFFFD";
		String replUEString = "ue";
		newString = newString.replaceAll(searchUEString, replUEString);

		String searchUEStringCAP = "\uFFFD";
		String replUEStringCAP = "Ue";
		newString = newString.replaceAll(searchUEStringCAP, replUEStringCAP);

		String searchOEString = "\uFFFD";
		String replOEString = "oe";
		newString = newString.replaceAll(searchOEString, replOEString);

		String searchOEStringCAP = "\uFFFD";
		String replOEStringCAP = "Oe";
		newString = newString.replaceAll(searchOEStringCAP, replOEStringCAP);

		String searchSSString = "\uFFFD";
		String replSSString = "ss";
		newString = newString.replaceAll(searchSSString, replSSString);

		return newString;
	}


	/**
	 * With inner navigation on, back first closes an open detail page on the current tab, then a
	 * tag's exercise list in a bought structure, and otherwise finishes the activity. In recents
	 * mode, only an exercise list opened from a tag can step back inside the fragment.
	 */
	public void backPressed(){
		if(isBackPressedAllowed){
			// Tab 0 steps back from an exercise detail page, then from a tag's exercise list;
			// otherwise back leaves the activity.
			if(pager.getCurrentItem() == 0){
				if(isOpenExercise){
					// Cleared before the adapter pass so getItemPosition does not treat the page
					// as a tag list.
					isOpenExerciseFromTag = false;
					handleInnerBackPressed();
				}else if(isStructureBought && isExerciseListFromTagOpened){
					// The list's view is built anew, so it reads the structure's own exercises again.
					isExerciseListFromTagOpened = false;
					db.openDB();
					slidingTabLayout.resetTitles(getExerciseViewPagerTitle(db.getExerciseByStructureId(structureId).size()));
					db.closeDB();
					// Detaching and reattaching the same fragment rebuilds its view in place,
					// without going through the adapter.
					structDetailFragment.getFragmentManager().beginTransaction().detach(structDetailFragment).attach(structDetailFragment).commit();
				}else{
					Log.i(TAG," ---- 1 ---- ");
					getActivity().finish();
				}
			}else if(pager.getCurrentItem() == 1){
				if(isOpenTheory){
					handleInnerBackPressed();
				}else{
					Log.i(TAG," ---- 2 ---- ");
					getActivity().finish();
				}
			}
		}else{
			Log.i(TAG," ---- 3 ---- ");
			// In recents mode only an exercise detail page opened from a tag list steps back, to
			// that list; every other case finishes.
			if(isExerciseListFromTagOpened){
				if(isOpenExercise){
					handleInnerBackPressed();
				}else{
					getActivity().finish();
				}
			}else{
				getActivity().finish();
			}
		}
	}




	/**
	 * Trace on tab 0: isBackPressed becomes true, getItemPosition returns POSITION_NONE for the
	 * ExerciseFragment, and getItem(0) then removes exFragment, clears the flags and returns
	 * structDetailFragment.
	 */
	private void handleInnerBackPressed(){
		isBackPressed = true;
		viewPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Has two fixed positions. getItem does not create pages; it returns one of the four fragments
	 * made in initAndGenerateSDFAndTAF, chosen by the shared flags.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		final int PAGE_COUNT = 2;
		private String titles[];
		private final FragmentManager mFragmentManager;

		public ViewPagerAdapter(FragmentManager fm, String titles[]) {
			super(fm);
			mFragmentManager = fm;
			this.titles = titles;

		}

		public void changeTitles(String titles[]){
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Fragment getItem(int position) {
			// Any page rebuild ends the pending search reset.
			isSearchCalled = false;
			switch (position) {
			case 0:	
				Log.i(TAG, " - - - - - - - - - Page 1 - - - - - - - - - - - - ");
				// The list is shown only while no exercise is open and inner navigation is on; in
				// recents mode this always falls through to the detail branch.
				if(!isOpenExercise && isBackPressedAllowed){
					btnMore.setVisibility(View.INVISIBLE);
					return structDetailFragment;
				}else{
					if(isBackPressed){
						isOpenExercise = false;
						isBackPressed = false;
						// The same exFragment instance is reused later, so it is removed from the
						// manager before the list takes its place.
						mFragmentManager.beginTransaction().remove(exFragment).commit();
						btnMore.setVisibility(View.INVISIBLE);
						return structDetailFragment;
					}else{
						// The arguments are set just before the page is returned, so the page
						// shows the exerciseId current at that moment.
						setExerciseFragmentBundle();
						btnMore.setVisibility(View.VISIBLE);
						return exFragment;
					}
				}	

			case 1:
				Log.i(TAG, " - - - - - - - - - Page 0 - - - - - - - - - - - - ");
				if(!isOpenTheory && isBackPressedAllowed){
					btnMore.setVisibility(View.INVISIBLE);
					return thArticleFragment;
				}else{
					if(isBackPressed){
						isOpenTheory = false;
						isBackPressed = false;
						mFragmentManager.beginTransaction().remove(thFragment).commit();
						btnMore.setVisibility(View.INVISIBLE);
						return thArticleFragment;
					}else{
						// In recents mode the theory flag is cleared once its detail page has been
						// built.
						if(isFromRececnts){
							isOpenTheory = false;
						}
						setTheoryFragmentBundle();
						btnMore.setVisibility(View.VISIBLE);
						return thFragment;
					}
				}	


			}

			return null;
		}

		/**
		 * Returning POSITION_NONE makes the ViewPager drop that page and ask getItem for its
		 * position again; this is how list and detail pages swap. Some branches also change flags
		 * as a side effect, so the order of these checks matters.
		 */
		@Override
		public int getItemPosition(Object object) {
			if(isBackPressedAllowed){
				if(object instanceof StructureDetailFragment){
					if(isOpenExercise && !isBackPressed){
						Log.i(TAG, " PAGE 1 .. .. .. . . ");
						Log.i(TAG, " PAGE 1 .. .. .. . . "+(object instanceof StructureDetailFragment));
						Log.i(TAG, " PAGE 1 .. .. .. . . "+isOpenExercise);
						Log.i(TAG, " PAGE 1 .. .. .. . . "+isBackPressed);
						return POSITION_NONE;
					}
				}else if(object instanceof ExerciseFragment){
					// An exercise detail page on the selected tab 0 is always rebuilt, unless the
					// change comes from a tag list.
					if(pager.getCurrentItem() == 0 && !isOpenExerciseFromTag){
						Log.i(TAG, " PAGE 2 .. .. .. . .");
						return POSITION_NONE;
					}
				}else if(object instanceof TheoryArticlesListFragment){
					if(isOpenTheory && !isBackPressed){
						Log.i(TAG, " PAGE 3 .. .. .. . .");
						return POSITION_NONE;
					}
				}else if(object instanceof TheoryFragment){
					if(pager.getCurrentItem() == 1){
						Log.i(TAG, " PAGE 4 .. .. .. . .");
						return POSITION_NONE;
					}
				}
				// After a search every page is rebuilt with all navigation reset, so both tabs
				// show their lists with the new results.
				if(isSearchCalled){
					Log.i(TAG, " POSITION NONE .. .. .. . .");
					isOpenExercise = false;
					isOpenExerciseFromTag = false;
					isOpenTheory = false;
					isBackPressed = false;
					isBackPressedAllowed = true;
					return POSITION_NONE;
				}
				// A tag list replaces the structure list or the exercise page; for the exercise
				// page, isBackPressed makes getItem(0) return the list.
				if((object instanceof StructureDetailFragment || object instanceof ExerciseFragment) && isOpenExerciseFromTag){
					if(object instanceof ExerciseFragment){
						isBackPressed = true;
					}
					return POSITION_NONE;
				}
				Log.i(TAG, " PAGE UNCHANGED .. .. .. . .");
				return POSITION_UNCHANGED;
			}else{
				// Recents branch: a theory page is rebuilt while one is open, and the exercise
				// side moves between list and detail depending on the tag flags.
				if(object instanceof TheoryFragment && isOpenTheory){
					return POSITION_NONE;
				}else if(object instanceof StructureDetailFragment){
					if(isOpenExerciseFromTag){
						isOpenExercise = false;
						isBackPressed = true;
						return POSITION_NONE;
					}
					if(isOpenExercise){
						return POSITION_NONE;
					}
				}else if(object instanceof ExerciseFragment){
					if(isOpenExercise && pager.getCurrentItem() == 0 && !isOpenExerciseFromTag){
						return POSITION_NONE;
					}else if(isOpenExerciseFromTag){
						isOpenExercise = true;
						isBackPressed = true;
						return POSITION_NONE;
					}
				}
			}



			return POSITION_UNCHANGED;
		}


		@Override
		public CharSequence getPageTitle(int position) {
			Log.i(TAG, "Get Page Title Called");
			// The first of the four leading spaces is covered by the tab icon through an ImageSpan
			// on index 0 to 1; the theory icon is 28 dp and the exercise icon 24 dp.
			SpannableStringBuilder sb = new SpannableStringBuilder("    "+titles[position]); // space added before text for convenience
			if(position == 1){
				mDrawableTheory.setBounds(0, 0, ZenreFen.dpToPx(28), ZenreFen.dpToPx(28));
				ImageSpan span = new ImageSpan(mDrawableTheory, ImageSpan.ALIGN_BOTTOM);
				sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				mDrawableExercises.setBounds(0, 0, ZenreFen.dpToPx(24), ZenreFen.dpToPx(24));
				ImageSpan span = new ImageSpan(mDrawableExercises, ImageSpan.ALIGN_BOTTOM);
				sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return sb;

		}

	}



	// Initialization method for structureDetailFragment and theoryArticlesFragment

	private void initAndGenerateSDFAndTAF(){
		// Both lists get the structure id as an argument and are retained across configuration
		// changes.
		structDetailFragment = new StructureDetailFragment();
		structDetailFragment.setRetainInstance(true);
		Bundle b = new Bundle();
		b.putInt("StructureId", structureId);
		structDetailFragment.setArguments(b);

		thArticleFragment = new TheoryArticlesListFragment();
		thArticleFragment.setRetainInstance(true);
		b = new Bundle();
		b.putInt("StructureId", structureId);
		thArticleFragment.setArguments(b);

		// The exercise page gets structureId through its constructor, while the theory page gets
		// its theoryId only later in setTheoryFragmentBundle.
		exFragment = new ExerciseFragment(structureId);
		exFragment.setRetainInstance(true);

		thFragment = new TheoryFragment();
		thFragment.setRetainInstance(true);
	}





	private void setExerciseFragmentBundle(){
		Bundle b = new Bundle();
		b.putInt("ExerciseId", exerciseId);
		exFragment.setArguments(b);
	}

	private void setTheoryFragmentBundle(){
		Bundle b = new Bundle();
		b.putInt("TheoryId", theoryId);
		thFragment.setArguments(b);
	}

	public void setHeaderTitle(){
		if(pager != null){
			// Example: for tag "Bruch" the title becomes the exercises_for_tag text followed by :
			// "Bruch". The one-shot isOpenExerciseFromTag is turned into the lasting
			// isExerciseListFromTagOpened here.
			if(isOpenExerciseFromTag || (pager.getCurrentItem() == 0 && !isOpenExercise && isExerciseListFromTagOpened)){
				structName = getString(R.string.exercises_for_tag) +" : \""+tagName+"\"";
				isOpenExerciseFromTag = false;
				isExerciseListFromTagOpened = true;
			}
			if(pager.getCurrentItem() == 0){
				setTitle(structName);
			}else{
				// Tab 1 shows the theory name when a theory page is open or in recents mode, and
				// the structure name otherwise.
				if(isOpenTheory || !isBackPressedAllowed){
					setTitle(theoryName.trim());
				}else{
					setTitle(structName);
				}
			}
		}


	}

	public void setTheoryName(String name){
		theoryName = name;
	}

	public void setStructureName(String s){
		structName = getStructureName(s);
	}

	/**
	 * Keeps only the text after the last underscore, so "Mathe_Algebra_Terme" becomes "Terme" and
	 * a name with no underscore stays whole. An empty argument falls back to "Suche" in search
	 * mode or to the loaded structure's name. A null argument throws.
	 */
	private String getStructureName(String s){
		String name = "";

		if(s.equals("")){
			if(isFromSearch){
				name = "Suche";
			}else{
				if(struct != null && struct.name != null){
					String st[] = struct.name.split("_");
					name = st[st.length-1];
				}
			}
		}else{
			String st[] = s.split("_");
			name = st[st.length-1];
		}

		return name;
	}

	private void setTitle(String title){
		TextView txtTitle = (TextView) mainView.findViewById(R.id.txt_action_title);
		txtTitle.setText(title);
	}

	private void getPreviewData() {
		// Offline, only a toast is shown and the pager stays unbuilt.
		if (ZenreFen.isOnline()) {			
			PreviewServiceTask syncServiceAsync = new PreviewServiceTask();
			syncServiceAsync.execute();
		}else{
			Toast.makeText(getActivity(), "Internet connection is not available!", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Serves two requests: a search for searchPhrase in search mode, and the content preview of
	 * structureId otherwise. Any failure in doInBackground leaves the result null, and
	 * onPostExecute then skips parsing.
	 */
	private class PreviewServiceTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isFromSearch){
				txtProgressMessage.setText("Suche…");
			}
			rlProgressIndicatorContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {

			String apiResponse = null;
			try {
				StartupSync synServer = new StartupSync(getActivity(), mHandler);
				if(isFromSearch){
					// The phrase is URL-encoded as UTF-8, so "a b" goes out as "a+b".
					apiResponse = synServer.httpGetRequest(getActivity().getResources().getString(R.string.base_url) + "search.php?t=" + URLEncoder.encode(searchPhrase,"UTF-8"));	
				}else{
					apiResponse = synServer.httpGetRequest(getActivity().getResources().getString(R.string.base_url) + "structure/contentPreview.php?structureId=" + structureId);				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			// The task can finish after the fragment has left its activity; the views and
			// getActivity are not used then.
			if(!isAdded()){
				return;
			}
			rlProgressIndicatorContainer.setVisibility(View.GONE);
			JSONArray ja;
			JSONArray ja2;
			
			if (result!="" && !isCancelled() && result!=null) 
			{
				try 
				{
					// Expects a JSON object with arrays "exercises" and "theories"; a missing
					// array throws JSONException.
					JSONObject jObject = new JSONObject(result);
					ja = jObject.getJSONArray("exercises");
					ja2 = jObject.getJSONArray("theories");
					Exercise exercise;
					Theory theory;
					db.openDB();
					exercises.clear();
					// New list objects replace the old ones, so getExercises and getTheories
					// return the new lists from here on.
					exercises = new ArrayList<Exercise>();
					for (int i = 0; i < ja.length(); i++){
						exercise = Exercise.convertToExercise(ja.getJSONObject(i));
						// An exercise already stored locally is taken from the db in place of the
						// preview version.
						if(db.exerciseExists(exercise.id)){
							exercises.add(db.getExerciseById(exercise.id));
						}else{
							exercises.add(exercise);
						}
					}
					db.closeDB();
					
					theories.clear();
					theories = new ArrayList<Theory>();
					for (int j = 0; j < ja2.length(); j++){
						theory = Theory.convertToTheoryPreview(ja2.getJSONObject(j));
						theories.add(theory);
					}
					
					// A search only refreshes the counts and pages; a structure preview builds the
					// pager now, since initViews skipped that.
					if(isFromSearch){
						slidingTabLayout.resetTitles(getTheoryViewPagerTitle(theories.size()), getExerciseViewPagerTitle(exercises.size()));
						viewPagerAdapter.notifyDataSetChanged();
					}else{
						initAndSetViewPager();
					}
				} 
				catch (JSONException e) 
				{
					// A reply that cannot be parsed shows zero results in search mode and is
					// otherwise only printed.
					if(isFromSearch){
						theories.clear();
						theories = new ArrayList<Theory>();
						exercises.clear();
						exercises = new ArrayList<Exercise>();
						slidingTabLayout.resetTitles(getTheoryViewPagerTitle(theories.size()), getExerciseViewPagerTitle(exercises.size()));
						viewPagerAdapter.notifyDataSetChanged();
					}
					e.printStackTrace();
				}

			}
		}
	}




	//Search Methods : 

	public static boolean isNumeric(String s) {
		try{
			Integer.parseInt(s);
			return true;
		}catch(Exception e){
			return false;
		}
	}

	public boolean isStructureBought(){
		return isStructureBought;
	}

	public ArrayList<Exercise> getExercises(){
		return exercises;
	}

	public boolean isExerciseListFromTagOpened(){
		// True while a tag list is being requested or is already shown.
		return isOpenExerciseFromTag || isExerciseListFromTagOpened;
	}

	public ArrayList<Theory> getTheories(){
		return theories;
	}

	public void setIsOpenExercise(boolean isOpenExercise){
		// Clearing isBackPressed makes the next adapter pass show the detail page instead of
		// returning to the list.
		isBackPressed = false;
		this.isOpenExercise = isOpenExercise;
	}

	public void openExerciseListFromTagId(int tagId, String tagName){
		// The flag is set before the request, so the getItemPosition pass started by the task's
		// notifyDataSetChanged swaps page 0 to the tag list.
		isOpenExerciseFromTag = true;
		this.tagName = tagName;
		ExercisesByTagTask exercisesByTagClass = new ExercisesByTagTask();
		exercisesByTagClass.execute(tagId);
	}


	private class ExercisesByTagTask extends AsyncTask<Integer, Void, String>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rlProgressIndicatorContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Integer... arg0) {

			String apiResponse = null;
			try {
				// Requests the preview of every exercise with this tag; only the "exercises" array
				// of the reply is read.
				int tagId = arg0[0];
				StartupSync synServer = new StartupSync(getActivity(), mHandler);
				apiResponse = synServer.httpGetRequest(getActivity().getResources().getString(R.string.base_url) + "structure/contentPreview.php?tagId=" + tagId);				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			// As in PreviewServiceTask: views and resources are only touched while attached.
			if(!isAdded()){
				return;
			}
			rlProgressIndicatorContainer.setVisibility(View.GONE);
			JSONArray ja;
			if (result!="" && !isCancelled() && result!=null) 
			{
				try 
				{
					Log.i(TAG, "Result: "+result);	

					JSONObject jObject = new JSONObject(result);
					ja = jObject.getJSONArray("exercises");
					Exercise exercise;
					db.openDB();
					exercises.clear();
					exercises = new ArrayList<Exercise>();
					for (int i = 0; i < ja.length(); i++){
						exercise = Exercise.convertToExercise(ja.getJSONObject(i));
						if(db.exerciseExists(exercise.id)){
							exercises.add(db.getExerciseById(exercise.id));
						}else{
							exercises.add(exercise);
						}
					}
					db.closeDB();
					// Only the exercise tab's title is passed here, and it shows the tag list's
					// count.
					slidingTabLayout.resetTitles(getExerciseViewPagerTitle(exercises.size()));
					viewPagerAdapter.notifyDataSetChanged();

				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}

			}
		}
	}



	/**
	 * Only stores the id; the exercise page reads it when getItem next sets its arguments.
	 */
	public void openExercise(int exerciseId, int structureId){
		this.exerciseId = exerciseId;
	}

	public void setIsOpenTheory(boolean isOpenTheory){
		isBackPressed = false;
		this.isOpenTheory = isOpenTheory;
	}

	/**
	 * Only stores the id; setTheoryFragmentBundle passes it on when the theory page is next built.
	 */
	public void openTheory(int theoryId){
		this.theoryId = theoryId;
	}


	public CharSequence getTheoryViewPagerTitle(int count){
		SpannableStringBuilder sb = new SpannableStringBuilder("    "+titles[1]+" ("+count+")"); // space added before text for convenience
		mDrawableTheory.setBounds(0, 0, ZenreFen.dpToPx(28), ZenreFen.dpToPx(28));
		ImageSpan span = new ImageSpan(mDrawableTheory, ImageSpan.ALIGN_BOTTOM);
		// "    " plus "Merkzettel" fills indices 0 to 13, a space takes 14, and the bold span
		// starts at the "(" at 15, covering the count, for example "(12)".
		sb.setSpan(new StyleSpan(Typeface.BOLD), 15, sb.length(), 0);
		sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}
	public CharSequence getExerciseViewPagerTitle(int count){
		SpannableStringBuilder sb = new SpannableStringBuilder("    "+titles[0]+" ("+count+")"); // space added before text for convenience
		mDrawableExercises.setBounds(0, 0, ZenreFen.dpToPx(24), ZenreFen.dpToPx(24));
		ImageSpan span = new ImageSpan(mDrawableExercises, ImageSpan.ALIGN_BOTTOM);
		// "    " plus "Aufgaben" fills indices 0 to 11, a space takes 12, and the bold span starts
		// at the "(" at 13, covering the count.
		sb.setSpan(new StyleSpan(Typeface.BOLD), 13, sb.length(), 0);
		sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}


	public boolean isFromSearch(){
		return isFromSearch;
	}

	/**
	 * Handler to handle actions received from StartupSync class.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the thread whose Looper the Handler took when the fragment was created, so
			// the db and view calls below run there in order.
			switch (msg.what) {
			// Re-reads the purchase state, then acts as a back press.
			case PURCHASE_SUCCESSFULL_COMPLETE:
				db.openDB();
				isStructureBought = db.isStructureBought(struct.id);
				db.closeDB();
				backPressed();
				break;

			case PURCHASE_FAIL:
				break;
			case SEARCH_STRING:
				Log.i(TAG, "==================================== Search String ==============================");
				searchPhrase = String.valueOf(msg.obj);
				searchPhrase = searchPhrase.trim();
				isSearchCalled = true;
				Log.i(TAG, "==================================== Search String 1 ==============================");
				Log.i(TAG, "==================================== searchPhrase =============================="+searchPhrase);

				
				// An empty phrase clears both lists without asking the server or the db.
				if(searchPhrase.equals("")){
					Log.i(TAG, "==================================== Search String 2 ==============================");
					theories.clear();
					theories = new ArrayList<Theory>();
					exercises.clear();
					exercises = new ArrayList<Exercise>();
					slidingTabLayout.resetTitles(getTheoryViewPagerTitle(theories.size()), getExerciseViewPagerTitle(exercises.size()));
					pager.getAdapter().notifyDataSetChanged();
				}else{
					Log.i(TAG, "==================================== Search String 3 ==============================");
					if(ZenreFen.isOnline()){
						// Only one online search runs at a time; the earlier task is cancelled
						// before a new one starts.
						if(previewServiceAsyncSearchClass != null){
							previewServiceAsyncSearchClass.cancel(true);
						}
						previewServiceAsyncSearchClass = new PreviewServiceTask();
						previewServiceAsyncSearchClass.execute();
						Log.i(TAG, "==================================== Search String 4 ==============================");
					}else{
						// The offline search runs only while the offline message is visible, which
						// initViews shows in search mode when there is no connection.
						if(((RelativeLayout)mainView.findViewById(R.id.rl_search_offline_message)).getVisibility() == View.VISIBLE){
							Log.i(TAG, "==================================== Search String 5 ==============================");
							theories.clear();
							theories = new ArrayList<Theory>();
							exercises.clear();
							exercises = new ArrayList<Exercise>();
							// A numeric phrase is treated as an id and looks up that exercise and
							// that theory; any other phrase is a text search over the virtual
							// tables.
							if(isNumeric(searchPhrase)){
								int enteredID = Integer.parseInt(searchPhrase);
								db.openDB();
								exercises = db.getExerciseByIdNotSampled(enteredID);
								Theory ts = db.getTheoryByIDForSearch(enteredID);
								if(ts != null)
									theories.add(ts);
								db.closeDB();
							}else{
								db.openDB();
								exercises = db.searchExercisesForPhrase(searchPhrase);	
								theories = db.searchTheoriesForPhrase(searchPhrase);	
								db.closeDB();
							}

							Log.i(TAG, "==================================== Search String 6 ==============================");
							slidingTabLayout.resetTitles(getTheoryViewPagerTitle(theories.size()), getExerciseViewPagerTitle(exercises.size()));
							pager.getAdapter().notifyDataSetChanged();
							Log.i(TAG, "==================================== Search String 7 ==============================");
						}
					}
				}



				break;

			// Builds the offline search tables and fills them; onDestroy drops them again.
			case CREATE_SEARCH_TABLES:
				db.openDB();
				db.createVirtualTables();
				db.insertIntoVirtualSearchTables();
				db.closeDB();

				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});


	private void hideKeyboard(){
		View view = getActivity().getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}




	Thread updateThread;
	/**
	 * Interrupts any earlier filler thread, then after the delay resets a determinate spinner to 0
	 * and starts a thread that posts +10 every 250 ms until the maximum. If the maximum is 100,
	 * that takes ten steps, about 2.5 seconds.
	 */
	private void startAnimationThreadStuff(long delay)
	{
		if (updateThread != null && updateThread.isAlive())
		{
			updateThread.interrupt();
		}

		// A Handler made without a Looper uses the calling thread; initViews calls this on the
		// main thread, so the progress updates land there.
		final Handler handler = new Handler();
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (!progressView.isIndeterminate())
				{
					progressView.setProgress(0.0f);
					updateThread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							while (progressView.getProgress() < progressView.getMaxProgress() && !Thread.interrupted())
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										progressView.setProgress(progressView.getProgress() + 10);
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
		};
		handler.postDelayed(runnable, delay);
	}









}
