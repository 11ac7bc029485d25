/*
 * Home screen built on BaseActivity. It adds MainPagerViewFragment to the content frame once, and
 * shows the free-exercise counter strip, which is hidden when everything has been bought. Tapping
 * the counter pushes FragmentBuyMoreExercise onto the back stack over the pager. Screens launched
 * with REFERS_RECENTS come back through onActivityResult, which refreshes the pager's lists and
 * the counter. Back presses close an added screen first, then a child structure, and only then
 * leave.
 */
package com.zenrefen.de;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.zenrefen.de.fragments.FragmentBuyMoreExercise;
import com.zenrefen.de.fragments.MainPagerViewFragment;

/**
 * The home screen: MainPagerViewFragment with the "Inhalt" and "Verlauf" tabs, and below it the
 * strip with the free exercises left, which opens the buy screen.
 */
public class MainActivity extends BaseActivity {

	public static final String TAG = "MainActivity";

	/**
	 * Public and assigned in onCreate; setExerciseRemainCounter rewrites it whenever the count may
	 * have changed.
	 */
	public TextView mTxtFreeExerciseCounter;
	private RelativeLayout mRlFreeExerciseCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mRlFreeExerciseCounter = (RelativeLayout) findViewById(R.id.rl_free_exercise_counter);
		mTxtFreeExerciseCounter = (TextView) findViewById(R.id.cf_txt_free_exercise_counter);
		// The text is filled even when the strip is hidden next, so it is already correct if
		// showFreeExerciseCounterView makes the strip visible again.
		setExerciseRemainCounter(mTxtFreeExerciseCounter);
		if (ZenreFen.getHasAllExercisesPurchased(this)) {
			hideFreeExerciseCounterView();
		}

		mTxtFreeExerciseCounter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				FragmentBuyMoreExercise fragment = new FragmentBuyMoreExercise();
				// add, not replace, keeps the pager underneath; the back-stack entry lets the back
				// key pop the buy screen.
				transaction.add(R.id.content_frame, fragment, "BuyMoreExerciseFragment");
				transaction.addToBackStack("BuyMoreExerciseFragment");
				transaction.commit();
			}
		});

		// After a recreation the fragment manager restores the pager fragment itself.
		if (savedInstanceState == null) {
			// The tag "MainViewPagerFragment" is how onActivityResult and onBackPressed find the
			// pager, so the three uses must match.
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MainPagerViewFragment(), "MainViewPagerFragment").commit();
		}
	}

	public void showFreeExerciseCounterView() {
		mRlFreeExerciseCounter.setVisibility(View.VISIBLE);
	}

	public void hideFreeExerciseCounterView() {
		mRlFreeExerciseCounter.setVisibility(View.GONE);
	}

	/**
	 * An exercise, theory or search opened from here returns with REFERS_RECENTS: the history,
	 * the structures' progress and the counter are brought up to date.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so that BaseActivity still books a purchase result that arrives here.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.RequestCode.REFERS_RECENTS) {
			MainPagerViewFragment pagerFragment = (MainPagerViewFragment) getSupportFragmentManager().findFragmentByTag("MainViewPagerFragment");
			if (pagerFragment != null) {
				pagerFragment.refreshRecents();
				pagerFragment.refreshAllStructures();
			}
			setExerciseRemainCounter(mTxtFreeExerciseCounter);
			if (ZenreFen.getHasAllExercisesPurchased(this)) {
				hideFreeExerciseCounterView();
			}
		}
	}

	/**
	 * Pops an added screen (features, buy) first, then closes an open child structure on the
	 * "Inhalt" tab, else leaves. MainPagerViewFragment.backPressed calls this only at the root, so
	 * the two never call each other in a loop.
	 */
	@Override
	public void onBackPressed() {
		MainPagerViewFragment pagerFragment = (MainPagerViewFragment) getSupportFragmentManager().findFragmentByTag("MainViewPagerFragment");
		// A child structure closes only when no added screen is open, the pager exists, the first
		// tab is shown, and the structure stack is deeper than its root.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 && pagerFragment != null
				&& pagerFragment.getPager().getCurrentItem() == 0
				&& pagerFragment.structureContainerFragment.fragmentStackSize() > 1) {
			pagerFragment.structureContainerFragment.closeChildStructure();
		} else {
			super.onBackPressed();
		}
	}
}
