/*
 * Builds the rows of the theory structure list, one per TheoryStructure record, each showing the
 * structure name as given. Count, items and ids all read the records field. refreshRecords
 * replaces that field and then asks the list to redraw, which changes what every later call
 * returns. getView inflates a row only when no recycled one is passed in.
 */
package com.zenrefen.de.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrefen.de.R;
import com.zenrefen.de.model.TheoryStructure;

import java.util.ArrayList;

/**
 * Adapter Class used to display list of theory structures
 */
public class TheoryStructureAdapter extends ArrayAdapter<TheoryStructure>{
	public static final String TAG = "TheoryStructureAdapter";

	public Context mContext;
	public int layout_id;
	public ArrayList<TheoryStructure> records;
	public LayoutInflater vi;
	public Handler mHandler;
	
	public TheoryStructureAdapter(Context context, int layoutResourceId, ArrayList<TheoryStructure> records, Handler handler) {
		super(context, layoutResourceId, records);
		mContext = context;
		layout_id=layoutResourceId;
		this.records=records;
		vi = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
	}
	
	@Override
	public int getCount() {
		return records.size();
	}
	
	@Override
	public TheoryStructure getItem(int position) {
		return records.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Item ids are the structure ids rather than positions.
		return records.get(position).id;
	}
 
	@Override
	public View getView(int pos, View convertView , ViewGroup parent) {
		if(convertView == null){
	        convertView = vi.inflate(layout_id, null);
	    }
		
		TheoryStructure theoryStructure = records.get(pos);
		
		TextView lblTheoryStructureTitle = (TextView)convertView.findViewById(R.id.lbl_theory_structure_title);
		// The name is shown untrimmed, unlike in the theory article list.
		lblTheoryStructureTitle.setText(theoryStructure.name);
		
		return convertView;
	}
	
	public void refreshRecords(ArrayList<TheoryStructure> records)
	{
		this.records = records;
		notifyDataSetChanged();
	}
}
