/*
 * Horizontally scrolling tab bar for a ViewPager. setViewPager registers an internal page listener
 * and builds one TextView per page into the inner TabStrip. That listener moves TabStrip's
 * selection line and scrolls the bar while the pager scrolls, then forwards each event to the
 * listener given to setOnPageChangeListener. Tab taps go back to the pager through setCurrentItem.
 * setDistributeEvenly must be called before setViewPager, because the tabs take their layout
 * parameters only when they are built.
 */
package com.zenrefen.de.slidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles above a ViewPager: one TextView per page, titled by the adapter's
 * getPageTitle (spans such as icons are kept), with a line under the selected tab that follows
 * the pager while it scrolls. A tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	/**
	 * Sizes in dp, converted to pixels with dp() when used.
	 */
	private static final int INDICATOR_DP = 3;
	private static final int TAB_PADDING_DP = 12;

	/**
	 * The scroll view's only child; it holds the tabs in page order.
	 */
	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	private TabColorizer mTabColorizer;
	private boolean mDistributeEvenly = false;
	private int mTitleColor = Color.parseColor("#222222");

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The strip fills the width, so evenly distributed tabs share all of it.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * Builds one tab per page of the pager's adapter; the adapter must be set before.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Removes the old tabs and detaches the listener from the previous pager, so switching
		// pagers leaves no stale tabs and no double callbacks.
		mTabStrip.removeAllViews();
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mInternalPageListener);
		}
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mInternalPageListener);
			populateTabStrip();
		}
	}

	/**
	 * The listener gets the pager's events through this layout.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		mTabColorizer = colorizer;
		mTabStrip.invalidate();
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			((TextView) mTabStrip.getChildAt(i)).setTextColor(color);
		}
	}

	/**
	 * Replaces the shown titles. Callers pass the theory tab's title (tab 1) first and the
	 * exercise tab's title (tab 0) second; a single title is the exercise tab's.
	 */
	public void resetTitles(CharSequence... titles) {
		// Example: resetTitles("A", "B") sets tab 1 to "A" and tab 0 to "B". No titles at all
		// change nothing.
		if (titles.length == 1) {
			setTabTitle(0, titles[0]);
		} else if (titles.length >= 2) {
			setTabTitle(1, titles[0]);
			setTabTitle(0, titles[1]);
		}
	}

	private void setTabTitle(int position, CharSequence title) {
		// Positions beyond the built tabs are ignored, as happens before setViewPager has run.
		if (position < mTabStrip.getChildCount()) {
			((TextView) mTabStrip.getChildAt(position)).setText(title);
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		int padding = dp(TAB_PADDING_DP);
		// No adapter means no tabs, and an empty adapter gives an empty strip.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTextColor(mTitleColor);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(mTabClickListener);
			LinearLayout.LayoutParams params;
			if (mDistributeEvenly) {
				// Width 0 with weight 1 gives every tab an equal share of the strip, which fills
				// the viewport.
				params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			} else {
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			mTabStrip.addView(tab, params);
		}
		// Draws the line under the pager's current page at once, before any scroll event arrives.
		mTabStrip.onPagerMoved(mViewPager.getCurrentItem(), 0f);
	}

	private void scrollToTab(int position, float offset) {
		View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			// Example: a tab at left 200 px and 150 px wide, with offset 0.4, scrolls to 260 px,
			// so the bar follows the pager smoothly.
			scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
		}
	}

	private int dp(int dp) {
		// Truncates: 3 dp at density 1.5 gives 4 px.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tapped tab's index in the strip is its page number.
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				if (v == mTabStrip.getChildAt(i)) {
					mViewPager.setCurrentItem(i);
					return;
				}
			}
		}
	};

	private final ViewPager.OnPageChangeListener mInternalPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// positionOffset runs from 0 to 1 as the pager moves from position towards the next
			// page.
			mTabStrip.onPagerMoved(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// An offset of 0 snaps the line fully under the chosen tab.
			mTabStrip.onPagerMoved(position, 0f);
			scrollToTab(position, 0f);
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	/**
	 * The row of tabs; draws the selection line under the selected tab, shifted towards the next
	 * one by the pager's scroll offset.
	 */
	private class TabStrip extends LinearLayout {

		private final Paint mIndicatorPaint = new Paint();
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this lets the selection line be drawn.
			setWillNotDraw(false);
		}

		void onPagerMoved(int position, float offset) {
			mSelectedPosition = position;
			mSelectionOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Guards a position past the last tab, for example when no tabs exist yet, where
			// getChildAt would return null.
			if (mSelectedPosition >= getChildCount()) {
				return;
			}
			View selected = getChildAt(mSelectedPosition);
			float left = selected.getLeft();
			float right = selected.getRight();
			// Example: halfway from tab 0 (0 to 100 px) to tab 1 (100 to 250 px), offset 0.5 gives
			// a line from 50 to 175 px.
			if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
				View next = getChildAt(mSelectedPosition + 1);
				left = left + mSelectionOffset * (next.getLeft() - left);
				right = right + mSelectionOffset * (next.getRight() - right);
			}
			// A fixed red is used when no colorizer is set.
			mIndicatorPaint.setColor(mTabColorizer != null ? mTabColorizer.getIndicatorColor(mSelectedPosition) : Color.parseColor("#f9022c"));
			// An INDICATOR_DP-high bar along the strip's bottom edge.
			canvas.drawRect(left, getHeight() - dp(INDICATOR_DP), right, getHeight(), mIndicatorPaint);
		}
	}
}
