package com.zenrefen.de.slidingtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

// SKELETON: to be written (issue 4).
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
	}

	public void setViewPager(ViewPager viewPager) {
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
	}

	public void setTitleColor(int color) {
	}

	public void resetTitles(CharSequence... titles) {
	}
}
