/*
 * Keeps a stack of structure levels, each in its own full-size FrameLayout layered in
 * rlMainContainer, with the root StructureFragment at the bottom and ChildStructureFragment levels
 * above it. openChildStructure pushes a level and slides it in. closeChildStructure slides the top
 * level away, and when that animation ends it posts REMOVE_LAST_FRAGMENT so that
 * removeLastFragment pops it. Frame ids come from the counter ids, so the level at stack index k
 * sits in frame baseId + k, and ids equals baseId plus the stack size after each push or pop.
 */
package com.zenrefen.de.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrefen.de.R;
import com.zenrefen.de.database.DBZenreFen;

import java.util.ArrayList;

public class StructureContainerFragment extends FragmentWrapper
{

	public static final String	TAG						= "StructureContainerFragment";
	private static final int	REMOVE_LAST_FRAGMENT	= 100;

	/**
	 * local members used for this fragment
	 */
	View						mainView;
	DBZenreFen				db;

	/**
	 * baseId is the root level's frame id; ids is the id the next frame will get.
	 */
	int							baseId					= 100;
	int							ids						= 100;

	private Animation			mAnimSlideOutLeft;
	private Animation			mAnimSlideIn;
	private Animation			mAnimSlideInLeft;
	private Animation			mAnimSlideOut;
	RelativeLayout				rlMainContainer;
	StructureFragment			structureFragment;

	/**
	 * Index 0 holds the root StructureFragment and later entries are ChildStructureFragment;
	 * removeLastFragment and refreshAllStructures cast on that basis.
	 */
	private ArrayList<Fragment>	fragmentStack			= new ArrayList<Fragment>();

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		super.onCreateView(inflater, container, savedInstanceState);

		mainView = inflater.inflate(R.layout.fragment_structure_container, null);
		// Exceptions from init are swallowed, so a failure leaves the layout with no level added.
		try
		{
			init();
		}
		catch (Exception e)
		{

		}
		return mainView;
	}

	/*************************** Handler ******************************************/

	private Handler	mHandler	= new Handler(new Handler.Callback()
								{
									@Override
									public boolean handleMessage(Message msg)
									{
										switch (msg.what)
										{

										// The pop runs from this handler, not inside the animation
										// callback, so it happens on a later turn of the message
										// loop.
										case REMOVE_LAST_FRAGMENT:
											removeLastFragment();

											break;
										}
										return false;
									}
								});

	private void init()
	{
		db = new DBZenreFen(getActivity());
		// A view made anew starts again from its root level in its first frame.
		fragmentStack.clear();
		ids = baseId;
		structureFragment = new StructureFragment();
		initViews();

	}

	private void initViews()
	{

		rlMainContainer = (RelativeLayout) mainView.findViewById(R.id.rl_main_container);
		addFragment(structureFragment);

	}

	private int addFrameLayout()
	{
		FrameLayout frameLayout = new FrameLayout(getActivity());
		// The id is used and then incremented, so the first frame is 100 and ids becomes 101.
		frameLayout.setId(ids++);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		frameLayout.setLayoutParams(params);
		rlMainContainer.addView(frameLayout);
		return frameLayout.getId();
	}

	private void addFragment(Fragment fragment)
	{

		int frameLayoutId = addFrameLayout();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Every level is added under the same tag, ParentStructureFragment, so the tag does not
		// pick out one level; the stack records the order.
		fragmentTransaction.add(frameLayoutId, fragment, "ParentStructureFragment");
		fragmentTransaction.commit();

		// Slide animation only when a child fragment is added on top of another
		if (ids > baseId + 1)
		{
			// After the second level is added, ids is 102: frame 100 slides out to the left and
			// frame 101 slides in.
			FrameLayout fromFragmentView = (FrameLayout) mainView.findViewById(ids - 2);
			FrameLayout toFragmentView = (FrameLayout) mainView.findViewById(ids - 1);
			slideInFragment(fromFragmentView, toFragmentView);
		}
		// The push comes after the frame id is taken, which keeps stack index k matched to frame
		// baseId + k.
		pushFragment(fragment);
	}

	public void openChildStructure(int structureId)
	{
		ChildStructureFragment childStructureFragment = new ChildStructureFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("StructureId", structureId);
		childStructureFragment.setArguments(bundle);
		// The host is then looked up by the tag MainViewPagerFragment to show the back arrow; the
		// cast expects a MainPagerViewFragment under that tag.
		addFragment(childStructureFragment);
		((MainPagerViewFragment) getFragmentManager().findFragmentByTag("MainViewPagerFragment")).showBackArrow();
	}

	public void closeChildStructure()
	{
		// With only the root left, the call does nothing. The stack is not popped here; that waits
		// for the end of the slide-in animation.
		if (fragmentStack.size() > 1)
		{
			// toViewId is the top frame that leaves, and fromViewId is the one beneath it that
			// comes back; with three levels, ids is 103, so these are 102 and 101.
			int toViewId = ids - 1;
			int fromViewId = ids - 2;
			final FrameLayout toFragmentView = (FrameLayout) mainView.findViewById(toViewId);
			final FrameLayout fromFragmentView = (FrameLayout) mainView.findViewById(fromViewId);
			slideOutFragment(toFragmentView, fromFragmentView);

		}

	}

	public int fragmentStackSize()
	{
		return fragmentStack.size();
	}

	/********************************************* Utility Methods **********************************************/

	private void pushFragment(Fragment fragment)
	{
		fragmentStack.add(fragment);

	}

	/**
	 * Expects a non-empty stack; removal starts only when closeChildStructure saw at least two
	 * entries.
	 */
	private Fragment popFragment()
	{
		Fragment fragment = fragmentStack.remove(fragmentStack.size() - 1);
		return fragment;
	}

	/**
	 * Called only after a pop that left more than one entry.
	 */
	private Fragment getTopFragment()
	{
		Fragment fragment = fragmentStack.get(fragmentStack.size() - 1);
		return fragment;
	}

	/********************************************* Sliding Animations **********************************************/

	private void slideInFragment(final FrameLayout fromFragmentView, FrameLayout toFragmentView)
	{

		mAnimSlideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
		mAnimSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in);
		fromFragmentView.startAnimation(mAnimSlideOutLeft);
		toFragmentView.startAnimation(mAnimSlideIn);
		mAnimSlideOutLeft.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{

			}
		});

	}

	private void slideOutFragment(final FrameLayout toFragmentView, final FrameLayout fromFragmentView)
	{

		mAnimSlideInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
		mAnimSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out);
		// Here fromFragmentView is the level returning from the left and toFragmentView the one
		// sliding out; only the end of the returning animation triggers the removal.
		fromFragmentView.startAnimation(mAnimSlideInLeft);
		toFragmentView.startAnimation(mAnimSlideOut);

		mAnimSlideInLeft.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The leaving frame is hidden at once so it stays out of sight until the queued
				// message removes it.
				toFragmentView.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(REMOVE_LAST_FRAGMENT);
			}
		});
	}

	private void removeLastFragment()
	{
		Fragment fragment = popFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(fragment);
		fragmentTransaction.commit();
		// The top frame is found at ids - 1 before ids is lowered: with ids 102, frame 101 is
		// removed and ids becomes 101.
		FrameLayout frameLayout = (FrameLayout) mainView.findViewById(ids - 1);
		rlMainContainer.removeView(frameLayout);
		ids = ids - 1;
		// Back at the root, the back arrow is hidden and the header is reset. Otherwise the new
		// top child is sent message RefreshDataSet.
		if (fragmentStackSize() <= 1)
		{
			((MainPagerViewFragment) getFragmentManager().findFragmentByTag("MainViewPagerFragment")).hideBackArrow();

			((MainPagerViewFragment) getFragmentManager().findFragmentByTag("MainViewPagerFragment")).setStructureName(null);
			((MainPagerViewFragment) getFragmentManager().findFragmentByTag("MainViewPagerFragment")).setHeaderTitle();
		}
		else
		{
			((ChildStructureFragment) getTopFragment()).mHandler.sendEmptyMessage(ChildStructureFragment.RefreshDataSet);
		}

	}

	public void refreshAllStructures(){
		// Sends message RefreshDataSet to every level, from the root upward.
		if(fragmentStackSize()>0){
			((StructureFragment) fragmentStack.get(0)).mHandler.sendEmptyMessage(ChildStructureFragment.RefreshDataSet);
			// Starting at 1 skips the root, which was already sent the message through its
			// StructureFragment cast.
			for(int i=1; i<fragmentStackSize(); i++){
				((ChildStructureFragment) fragmentStack.get(i)).mHandler.sendEmptyMessage(ChildStructureFragment.RefreshDataSet);
			}
		}

	}

}
