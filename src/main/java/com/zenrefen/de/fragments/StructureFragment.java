/*
 * Shows the top-level structures for one content target as a list, each with the number of
 * exercises found beneath it. onCreateView opens the database and loads the parents. It fills each
 * exerciseCount by walking the structure tree with calculatExercise, then hands the list and
 * mHandler to ParentStructureAdapter. The handler, installed in the constructor, reloads and
 * recounts the same way when a message arrives. Tapping a row opens that structure's children in
 * the pager's container fragment.
 */
package com.zenrefen.de.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrefen.de.R;
import com.zenrefen.de.adapters.ParentStructureAdapter;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

public class StructureFragment extends FragmentWrapper{
	public static final String TAG = "StructureFragment";
	/**
	 * Message code the handler answers by reloading the list in place.
	 */
	public static final int UpdateFragment = 100;
        
        int contentTarget = 1;
	/**
	 * Running total shared by the recursive calculatExercise calls; it is reset to 0 before each
	 * parent so totals do not carry over from one row to the next.
	 */
	int count = 0;
	DBZenreFen db;
	ListView listParents;
        ParentStructureAdapter adapter;
        ArrayList<Structure> parentStructures;
                   
	public StructureFragment(){
		// The handler exists before any view is built, so onCreateView can pass it to the adapter.
		setHandler();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_parent_structures, null);
		try {
                    Bundle bundle = getArguments();
                    if (bundle!=null) {
                        // The argument key is read exactly as spelled here, and target 1 is used
                        // when it is absent.
                        contentTarget = bundle.getInt("ContnetTarget", 1);
                    }
                    title = getString(R.string.Content_Title);
                    Log.i(TAG, "Fragment Count : " + getFragmentManager().getBackStackEntryCount());
                    
                    db = new DBZenreFen(getActivity());
                    listParents = (ListView) rootView.findViewById(R.id.list_parent_structure);
                    
                    // The database stays open through loading and through the recursive counting,
                    // which queries it repeatedly, and is closed only afterwards.
                    db.openDB();
                    parentStructures = db.getParentStructures(contentTarget);
                    Log.i(TAG, "parentStructures size: " + parentStructures.size());
                    for (int i = 0; i < parentStructures.size(); i++) {
                        count = 0;
                        int tempCount = calculatExercise(parentStructures.get(i));
                        parentStructures.get(i).exerciseCount = tempCount;
                    }
                    db.closeDB();
                    
                    adapter = new ParentStructureAdapter(getActivity(), R.layout.single_parent_structure, parentStructures, mHandler);
                    listParents.setAdapter(adapter);
                    listParents.setOnItemClickListener(listClick);
                    viewEventListeners();
                    ((MainPagerViewFragment)getFragmentManager().findFragmentByTag("MainViewPagerFragment")).setStructureName(null);
                    ((MainPagerViewFragment)getFragmentManager().findFragmentByTag("MainViewPagerFragment")).setHeaderTitle();
		} catch (Exception e) {
			// A setup failure is only logged, and the inflated view is still returned, possibly
			// with an empty list.
			e.printStackTrace();
		}
		return rootView;
	}

	private void viewEventListeners() {
		
		
	}
	
	 public void setHandler() {
	        mHandler = new Handler(new Handler.Callback() {
	            @Override
	            public boolean handleMessage(Message message) {
	                switch (message.what) {
                        case UpdateFragment:
                            db.openDB();
                            ArrayList<Structure> newList = db.getParentStructures(contentTarget);
                            for (Structure parent : newList) {
                                count = 0;
                                parent.exerciseCount = calculatExercise(parent);
                            }
                            // Refills the list instance the adapter already holds, so
                            // notifyDataSetChanged sees the new rows through the same reference.
                            StructureFragment.this.parentStructures.clear();
                            StructureFragment.this.parentStructures.addAll(newList);
                            adapter.notifyDataSetChanged();
                            db.closeDB();
                            break;
                            
                        // reload the list and hand it to the adapter
                        case ChildStructureFragment.RefreshDataSet:
                            db.openDB();
                            // Here the field is replaced by a fresh list and handed over through
                            // refreshRecords instead of being refilled.
                            StructureFragment.this.parentStructures = db.getParentStructures(contentTarget);
                            for (Structure parent : StructureFragment.this.parentStructures) {
                                count = 0;
                                parent.exerciseCount = calculatExercise(parent);
                            }
                            db.closeDB();
                            adapter.refreshRecords(StructureFragment.this.parentStructures);
                            break;
                        }
	                // Returning false lets the Handler's own handleMessage run after this
	                // callback.
	                return false;
	            }
	        });
	 }
	 
	 /**
	  * Sums exerciseCount over the display structures reachable from lastStructure, adding into
	  * count. A display structure adds its own value and stops the descent; any other structure
	  * recurses into its children. Example: a parent with child A (display, 3) and child B holding
	  * display child C (5) takes count to 3, then 8, and returns 8. A parent that is itself a
	  * display structure returns its own count. The database must be open.
	  */
	 public int calculatExercise(Structure lastStructure) {
			
			if(db.isDisplayStructure(lastStructure.id)) {
				count = count + lastStructure.exerciseCount;
				return count;
			}else {
				ArrayList<Structure> structures = db.getChildStructures(lastStructure.id);
				for (int i = 0; i < structures.size(); i++) {
					calculatExercise(structures.get(i));
				}
			}
			
			return count;
		}
	 
	 /**
	  * No header is added to this list, so the position indexes parentStructures directly.
	  */
	 private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((MainPagerViewFragment)getFragmentManager().findFragmentByTag("MainViewPagerFragment")).structureContainerFragment.openChildStructure(parentStructures.get(position).id);
		}
	};
}
