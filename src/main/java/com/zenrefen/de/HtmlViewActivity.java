package com.zenrefen.de;

import android.net.Uri;
import android.os.Bundle;

import com.zenrefen.de.fragments.HtmlViewFragment;
import com.zenrefen.de.utils.Log;

/**
 * The Class HtmlViewActivity.
 */
public class HtmlViewActivity extends BaseActivity {

	/** The html view fragment. */
	public HtmlViewFragment mHtmlViewFragment;

	/** The Constant TAG. */
	public static final String TAG = HtmlViewActivity.class.getName();

	/** The exercise id. */
	int exerciseId = 0;

	/** The structure id. */
	int structureId = 0;

	/** The theory id. */
	int theoryId = 0;

	/** The is open exercise. */
	boolean isOpenExercise = false;

	/** The is open theory. */
	boolean isOpenTheory = false;

	/** The is from search. */
	boolean isFromSearch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_view);

		// A link in the intent data takes priority; extras are read only when there is no link.
		Uri data = getIntent().getData();
		if (data != null){
			// Deep link: the theory id follows "#!" and ends before an optional ":"
			String str = data.toString();
			// Example: "...#!42:intro" gives "42", and "...#!42" gives "42" as well. A link without
			// "#!" or without a number there opens the search instead.
			str = str.substring(str.indexOf("#!")+2, str.length());
			if (str.contains(":")){
				str = str.substring(0, str.indexOf(":"));
			}
			try {
				theoryId = Integer.parseInt(str);
				isOpenTheory = true;
			} catch (NumberFormatException e) {
				isFromSearch = true;
			}

		} else {
			Bundle extras = getIntent().getExtras();
			Log.i(TAG, "extras: " + extras);
			if (extras != null){
				// Only one key is used, checked in this order: structure, exercise, theory. Extras
				// with none of them count as a search.
				if (extras.containsKey(Constants.ValueOf.STRUCTURE_ID)){
					structureId = extras.getInt(Constants.ValueOf.STRUCTURE_ID);

				} else if (extras.containsKey(Constants.ValueOf.EXERCISE_ID)){
					exerciseId = extras.getInt(Constants.ValueOf.EXERCISE_ID);
					Log.i(TAG, "exerciseId : " + exerciseId);
					isOpenExercise = true;

				} else if (extras.containsKey(Constants.ValueOf.THEORY_ID)){
					theoryId = extras.getInt(Constants.ValueOf.THEORY_ID);
					Log.i(TAG, "theoryId : " + theoryId);
					isOpenTheory = true;

				} else {
					isFromSearch = true;
				}
			} else {
				isFromSearch = true;
			}
		}

		// After a recreation the fragment manager still holds the retained fragment.
		if (savedInstanceState != null) {
			mHtmlViewFragment = (HtmlViewFragment) getSupportFragmentManager().findFragmentByTag(HtmlViewFragment.class.getSimpleName());
			return;
		}
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inits the.
	 */
	private void init() {
		mHtmlViewFragment = new HtmlViewFragment();
		Bundle bundle = new Bundle();

		// Search mode gives the fragment an empty bundle; otherwise exactly one id key is put,
		// matching the flag set in onCreate.
		if (!isFromSearch){
			if (isOpenExercise){
				bundle.putInt(Constants.ValueOf.EXERCISE_ID, exerciseId);

			} else if (isOpenTheory) {
				bundle.putInt(Constants.ValueOf.THEORY_ID, theoryId);

			} else {
				bundle.putInt(Constants.ValueOf.STRUCTURE_ID, structureId);
			}
		}

		mHtmlViewFragment.setArguments(bundle);
		mHtmlViewFragment.setRetainInstance(true);
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mHtmlViewFragment, HtmlViewFragment.class.getSimpleName()).commit();

		initViews();
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		setViews();
	}

	/**
	 * Sets the views.
	 */
	private void setViews() {
		initViewsEventListeners();
	}

	@Override
	public void onBackPressed() {
		// Entries on the fragment back stack are popped first; only after that does the fragment
		// decide what back does.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			mHtmlViewFragment.backPressed();
		}
	}

	/**
	 * Inits the views event listeners.
	 */
	private void initViewsEventListeners() {
	}

}
