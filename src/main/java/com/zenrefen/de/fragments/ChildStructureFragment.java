/*
 * Shows the child entries of one structure as a list, loaded from the local database using the id
 * passed in the "StructureId" argument. Tapping an entry either asks the pager fragment tagged
 * "MainViewPagerFragment" to drill into that child or, for a display structure, starts
 * HtmlViewActivity for a result. The handler created in the constructor reloads the list:
 * UpdateFragment refills the current list in place, and RefreshDataSet re-reads the structure and
 * gives the adapter a new list. The handler reads db, struct and adapter, so it can only work once
 * onCreateView has set them.
 */
package com.zenrefen.de.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrefen.de.Constants;
import com.zenrefen.de.HtmlViewActivity;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.adapters.ParentStructureAdapter;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

public class ChildStructureFragment extends FragmentWrapper {

	public static final String TAG = "ChildStructureFragment";

	/**
	 * Message codes handled by mHandler; rows reach it through the adapter, which receives the
	 * handler.
	 */
	public static final int UpdateFragment = 100;
	public static final int RefreshDataSet = 750;
	View mainView;
	ListView listChilds;
	Structure struct;
	int structureID;
	DBZenreFen db;
	ArrayList<Structure> childStructures;
	ParentStructureAdapter adapter;

	public ChildStructureFragment() {
		super();
		// The handler is built in the constructor so it already exists when onCreateView passes it
		// to the adapter.
		setHandler();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle data = getArguments();
		// Without arguments, structureID keeps its default of 0.
		if (data != null)
			structureID = data.getInt("StructureId");
		db = new DBZenreFen(getActivity());
		db.openDB();
		struct = db.getStructureByid(structureID);
		mainView = inflater.inflate(R.layout.fragment_child_structure, null);
		listChilds = (ListView) mainView
				.findViewById(R.id.list_child_structure);
		childStructures = db.getChildStructures(struct.id);
		// The connection is closed once loading is done; the click listener and the handler reopen
		// it for each use.
		db.closeDB();
		adapter = new ParentStructureAdapter(getActivity(),
				R.layout.single_parent_structure, childStructures, mHandler);
		listChilds.setAdapter(adapter);
		listChilds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This local struct shadows the field, so a tap never changes the structure this
				// fragment shows.
				Structure struct = childStructures.get(position);
				db.openDB();
				// The free exercise counter is fetched only for an item that is buyable, not
				// purchased and not sampled; the returned value is not used here.
				if (struct.is_buyable) {
					if (!struct.is_purchased) {
						if (!struct.isSampled) {
							ZenreFen.getFreeExerciseCounter(getActivity());
						}
					}
				}

				// Non-display structures drill down within the pager. Display structures open
				// HtmlViewActivity with request code REFERS_RECENTS.
				if (!db.isDisplayStructure(struct.id)) {
					((MainPagerViewFragment) getFragmentManager()
							.findFragmentByTag("MainViewPagerFragment")).structureContainerFragment
							.openChildStructure(struct.id);
				} else {
					Intent intnt = new Intent(getActivity(),
							HtmlViewActivity.class);
					intnt.putExtra("StructureId", struct.id);
					// The activity starts HtmlViewActivity, so the result is delivered to the
					// activity's onActivityResult, not to this fragment.
					getActivity().startActivityForResult(intnt, Constants.RequestCode.REFERS_RECENTS);
					Log.i(TAG, " ----------------- Start for result --------------- ");
				}
				db.closeDB();
			}
		});

		Log.i(TAG, "User browses package : ");

		((MainPagerViewFragment) getFragmentManager().findFragmentByTag(
				"MainViewPagerFragment")).setStructureName(struct.name);
		((MainPagerViewFragment) getFragmentManager().findFragmentByTag(
				"MainViewPagerFragment")).setHeaderTitle();

		return mainView;
	}

	public void setHandler() {
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG, "Message Recieved : " + msg.what);
				switch (msg.what) {
				case UpdateFragment:
					db.openDB();
					ArrayList<Structure> _newChildStructures = db
							.getChildStructures(struct.id);
					// Clearing and refilling keeps the same list object the adapter holds, so
					// notifyDataSetChanged shows the new rows.
					childStructures.clear();
					childStructures.addAll(_newChildStructures);
					adapter.notifyDataSetChanged();
					db.closeDB();
					break;
				case RefreshDataSet:
					db.openDB();
					// Reloads by structureID, so renamed or changed structure data also updates
					// the header below.
					struct = db.getStructureByid(structureID);
					childStructures = db.getChildStructures(struct.id);
					adapter.refreshRecords(childStructures);
					db.closeDB();
					((MainPagerViewFragment) getFragmentManager()
							.findFragmentByTag("MainViewPagerFragment"))
							.setStructureName(struct.name);
					((MainPagerViewFragment) getFragmentManager()
							.findFragmentByTag("MainViewPagerFragment"))
							.setHeaderTitle();
					break;

				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
	}

}
