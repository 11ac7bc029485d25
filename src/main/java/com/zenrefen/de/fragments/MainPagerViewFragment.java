/*
 * Shows a two-tab screen. Tab 0 holds a structure container fragment and tab 1 a list of recently
 * visited items. onCreateView inflates the layout, init loads the structure for structureId from
 * the database and the tab icons, and initViews wires the pager, the sliding tabs and the header
 * buttons in that order. The back arrow and the logo both go through backPressed. On tab 0 it
 * closes a child structure while the container holds more than one fragment, and otherwise it
 * defers to the activity. The isRefreshRecents flag ties refreshRecents, getItem and
 * getItemPosition together, so a data-set change rebuilds only one of the two pages.
 */
package com.zenrefen.de.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zenrefen.de.Constants;
import com.zenrefen.de.HtmlViewActivity;
import com.zenrefen.de.MainActivity;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.slidingtabs.SlidingTabLayout;
import com.zenrefen.de.utils.Log;

public class MainPagerViewFragment extends Fragment {

	public static final String TAG = MainPagerViewFragment.class.getName();

	Drawable mDrawableInhalt, mDrawableHistory;

	ViewPager pager;
	ViewPagerAdapter viewPagerAdapter;
	SlidingTabLayout slidingTabLayout;
	
	/**
	 * The adapter constructor assigns its pageTitles argument back to this field. getPageTitle
	 * indexes it by position, so it must hold at least two entries, one per page.
	 */
	private String[] titles = new String[] { "Inhalt",  "Verlauf" };

	View mainView;
	
	DBZenreFen db;
	Structure struct;
	
	/**
	 * init loads the structure with this id. That structure's name is the fallback when
	 * setStructureName receives an empty string.
	 */
	int structureId = 0;
	boolean isSample = false;
	private String headerTitle = "";

	ImageView btnSearch, btnQuestionMark, btnPackagePurchase;
	ImageView imgBackArrow;
	
	/**
	 * Set by refreshRecents and cleared when getItem builds page 1. While it is set,
	 * getItemPosition drops the recents page and keeps the container page. While it is clear, the
	 * reverse holds.
	 */
	private boolean isRefreshRecents = false;
	
	public StructureContainerFragment structureContainerFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_main_view_pager, null);
		
		getArguments();
		
		// Any exception from init is printed and swallowed, so the view is still returned even if
		// the pager or buttons were never set.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mainView;
	}
	
	private void init() {
	    db = new DBZenreFen(getActivity());
        db.openDB();
        // The database is opened only for this one lookup and closed straight away, so struct is a
        // detached copy.
        struct = db.getStructureByid(structureId);
        db.closeDB();
		
		// The drawables are resolved by resource name within the com.zenrefen.de package instead
		// of by R constants.
		mDrawableInhalt = getResources().getDrawable(
				getResources().getIdentifier("inhalt_icon", "drawable", "com.zenrefen.de"));
		mDrawableHistory = getResources().getDrawable(
				getResources().getIdentifier("history_icon", "drawable", "com.zenrefen.de"));
	
		initViews();
	}
	
	private void initViews() {
		pager  = (ViewPager) mainView.findViewById(R.id.viewpager);
		slidingTabLayout = (SlidingTabLayout) mainView.findViewById(R.id.sliding_tabs);
		
		btnSearch = (ImageView) mainView.findViewById(R.id.img_action_search);
		btnQuestionMark = (ImageView) mainView.findViewById(R.id.img_action_question_mark);
		btnPackagePurchase = (ImageView) mainView.findViewById(R.id.img_action_package_purchase);
		imgBackArrow = (ImageView) mainView.findViewById(R.id.btn_action_back);
		
		initAndSetViewPager();
	}
	
	/**
	 * The container fragment must exist before the adapter is attached, because getItem(0) returns
	 * that field. The tabs are bound last so that they can read the adapter's page titles.
	 */
	private void initAndSetViewPager() {
		initAndGenerateFragmentsForLaterUse();
		setViews();
        slidingTabLayout.setViewPager(pager);
	}
	
	private void setViews() {
		slidingTabLayout.setDistributeEvenly(true);
		
		// The adapter is built on this fragment's own FragmentManager, not on a child manager.
		viewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), titles);
		pager.setAdapter(viewPagerAdapter);
		
		initViewsEventListeners();
	}
	
	private void initViewsEventListeners() {
		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            	if(position == 0) {
            		// On the structure tab, the back arrow is shown only while the container has
            		// more than one fragment stacked, which matches when backPressed would close a
            		// child rather than leave the screen.
            		if(structureContainerFragment.fragmentStackSize() > 1) {
            			imgBackArrow.setVisibility(View.VISIBLE);
            		} else {
            			imgBackArrow.setVisibility(View.GONE);
            		}

            		//show FreeExerciseCounter
            		if(!ZenreFen.getHasAllExercisesPurchased(getActivity()))
            			((MainActivity)getActivity()).showFreeExerciseCounterView();
            	} else if(position == 1){
            		imgBackArrow.setVisibility(View.GONE);
            		//hide FreeExerciseCounter
            		((MainActivity)getActivity()).hideFreeExerciseCounterView();
            	}
            	// The title is refreshed after every page switch, because tab 1 shows no title.
            	setHeaderTitle();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
		
		//Change Selected Indicator Line Color for the Sliding Tabs
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same red indicator, whatever its position.
                return(Color.parseColor("#f9022c"));
            }
        });
		
		imgBackArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainPagerViewFragment.this.backPressed();
			}
		});
		
		ImageView imgLogo = (ImageView) mainView.findViewById(R.id.img_action_logo);
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainPagerViewFragment.this.backPressed();
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent htmlViewIntent = new Intent(MainPagerViewFragment.this.getActivity(), HtmlViewActivity.class);
				// The result comes back to the activity with request code REFERS_RECENTS, not to
				// this fragment.
				MainPagerViewFragment.this.getActivity().startActivityForResult(htmlViewIntent, Constants.RequestCode.REFERS_RECENTS);
			}
		});
		
		btnQuestionMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The features screen is added on top of content_frame and put on the back stack,
				// so the system back button removes it again.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				FragmentAppFeatures fragFeatures = new FragmentAppFeatures();
				ft.add(R.id.content_frame, fragFeatures, "AppFeaturesFragment");
				ft.addToBackStack("AppFeaturesFragment");
				ft.commit();
			}
		});
		
		btnPackagePurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				FragmentBuyMoreExercise fragBuyExercise = new FragmentBuyMoreExercise();
				ft.add(R.id.content_frame, fragBuyExercise, "BuyMoreExerciseFragment");
				ft.addToBackStack("BuyMoreExerciseFragment");
				ft.commit();
			}
		});
		
	}
	
	public void showBackArrow() {
		imgBackArrow.setVisibility(View.VISIBLE);
	}
	
	public void hideBackArrow() {
		imgBackArrow.setVisibility(View.GONE);
	}
	

	/**
	 * Does nothing before the pager exists. Tab 1 clears the title, and any other tab shows the
	 * stored headerTitle.
	 */
	public void setHeaderTitle() {
		if(pager != null) {
			if(pager.getCurrentItem() == 1) {
				setTitle("");
			} else {
				setTitle(headerTitle);
			}
		}
	}
	
	/**
	 * Only stores the title. Call setHeaderTitle afterwards for it to appear.
	 */
	public void setStructureName(String structName) {
		headerTitle = getStructureName(structName);
	}
	
	private String getStructureName(String structName) {
		String nameToBeReturned = "";
		
		// A null name gives "ZenreFen". An empty name falls back to the loaded structure's name,
		// and stays empty if that is missing.
		if(structName != null) {
			if(structName.equals("")) {
				if(struct != null && struct.name!=null) {
					String[] structureNameWords = struct.name.split("_");
					nameToBeReturned = structureNameWords[structureNameWords.length-1];
				}
			} else {
				// Only the part after the last underscore is kept. For example, "A_B_C" splits
				// into three parts and gives "C", and a name with no underscore is kept whole.
				String[] structureNameWords = structName.split("_");
				nameToBeReturned = structureNameWords[structureNameWords.length-1];
			}
		} else {
			nameToBeReturned = "ZenreFen";
		}
		
		return nameToBeReturned;
		
	}

	private void setTitle(String title) {
		TextView tvSelectedTitle = (TextView)mainView.findViewById(R.id.txt_action_title);
		tvSelectedTitle.setText(title);
	}

	/**
	 * Tabs other than 0 and 1 do nothing. Tab 1 always hands back to the activity.
	 */
	public void backPressed() {
		if(pager.getCurrentItem() == 0) {
			if(structureContainerFragment.fragmentStackSize() > 1) {
				structureContainerFragment.closeChildStructure();
			} else {
				getActivity().onBackPressed();
			}
		} 
		else if(pager.getCurrentItem() == 1) {
			getActivity().onBackPressed();
		}
	}
	
	public void refreshRecents() {
		// The flag must be set before notifyDataSetChanged, because getItemPosition reads it
		// during that call to decide which page to rebuild.
		isRefreshRecents = true;
		viewPagerAdapter.notifyDataSetChanged();
	}
	
	public void refreshAllStructures(){
		structureContainerFragment.refreshAllStructures();
	}
	
	private void initAndGenerateFragmentsForLaterUse() {
		structureContainerFragment = new StructureContainerFragment();
		// Retaining the instance keeps this same container across configuration changes. Page 0
		// always returns it.
		structureContainerFragment.setRetainInstance(true);
	}
	
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		final int PAGE_COUNT = 2;
		private final FragmentManager mFragmentManager;

		public ViewPagerAdapter(FragmentManager fm, String[]pageTitles) {
			super(fm);
			mFragmentManager = fm;
			titles = pageTitles;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				
				Log.i(TAG, " - - - - - - - - - Page 0 - - - - - - - - - - - - ");
				// Page 0 always returns the same container instance, so rebuilding that page does
				// not create a new fragment.
				return structureContainerFragment;
				
				
			case 1:
				Log.i(TAG, " - - - - - - - - - Page 1 - - - - - - - - - - - - ");
				// Building a fresh recents list ends the refresh, so the next data-set change
				// keeps this page again.
				isRefreshRecents = false;
				return new RecentVisitedListFragment();
			}
			
			// Positions other than 0 and 1 yield null. getCount limits the pager to those two
			// positions.
			return null;
		}
		

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The four leading spaces leave room for the icon. The span replaces character 0, so "
			// Inhalt" shows as the icon, three spaces, then the text.
			SpannableStringBuilder sb = new SpannableStringBuilder("    " + titles[position]);
			
			if(position==0) {
				
				// The icon is drawn as a 24 dp square, converted to pixels by ZenreFen.dpToPx.
				mDrawableInhalt.setBounds(0, 0, ZenreFen.dpToPx(24), ZenreFen.dpToPx(24));
				ImageSpan span = new ImageSpan(mDrawableInhalt, ImageSpan.ALIGN_BOTTOM);
				
				sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				mDrawableHistory.setBounds(0, 0, ZenreFen.dpToPx(24), ZenreFen.dpToPx(24));
				ImageSpan span = new ImageSpan(mDrawableHistory, ImageSpan.ALIGN_BOTTOM);
				
				sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return sb;
		}
		
		
		@Override
		public int getItemPosition(Object object) {
			// With the flag set, a recents fragment returns POSITION_NONE and is rebuilt, while
			// the container returns POSITION_UNCHANGED. With the flag clear, the results are
			// swapped.
			if(object instanceof RecentVisitedListFragment) {
				if(isRefreshRecents) {
					return POSITION_NONE;
				}
				return POSITION_UNCHANGED;
			} else {
				if(!isRefreshRecents) {
					return POSITION_NONE;
				}
				return POSITION_UNCHANGED;
			}
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	/************************* Handler ***********************/
	public Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
			default:
				break;
			}
			
			return false;
		}
	});
	/**
	 * Null until onCreateView has run initViews.
	 */
	public ViewPager getPager() {
		return pager;
	}

}
