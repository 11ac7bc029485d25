/*
 * Builds the rows of a theory article list, one per Theory record, each showing only the article
 * name. Count, items and ids come from the records field. refreshRecords replaces that list and
 * asks the list to redraw, and getView reuses a recycled row whenever one is passed in.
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
import com.zenrefen.de.model.Theory;

import java.util.ArrayList;

/**
 * Adapter Class used to display list of theory articles
 */
public class TheoryArticlesAdapter extends ArrayAdapter<Theory>{
	public static final String TAG = "TheoryArticlesAdapter";

	public Context mContext;
	public int layout_id;
	public ArrayList<Theory> records;
	public LayoutInflater vi;
	public Handler mHandler;
	
	public TheoryArticlesAdapter(Context context, int layoutResourceId, ArrayList<Theory> records, Handler handler) {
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
	public Theory getItem(int position) {
		return records.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Item ids are the article ids rather than positions.
		return records.get(position).id;
	}
 
	@Override
	public View getView(int pos, View convertView , ViewGroup parent) {
		if(convertView == null){
	        convertView = vi.inflate(layout_id, null);
	    }
		
		Theory theory = records.get(pos);
		
		TextView lblTheoryStructureTitle = (TextView)convertView.findViewById(R.id.lbl_theory_structure_title);
		// Whitespace around the name is dropped before it is shown, so a name of "  Vectors "
		// displays as "Vectors".
		lblTheoryStructureTitle.setText(theory.name.trim());
		
		return convertView;
	}
	
	public void refreshRecords(ArrayList<Theory> records)
	{
		this.records = records;
		notifyDataSetChanged();
	}
}
