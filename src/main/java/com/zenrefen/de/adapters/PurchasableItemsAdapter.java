/*
 * Builds the rows of the purchase list, one per PurchableItems record, each with a name, a price
 * and an optional description. Count, items and ids come from the records field, which
 * refreshRecords replaces before asking the list to redraw. Rows are grayed out once the app
 * reports that all exercises are purchased.
 */
package com.zenrefen.de.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.model.PurchableItems;

import java.util.ArrayList;

/**
 * Adapter Class used to display purchasable items with their prices
 */
public class PurchasableItemsAdapter extends ArrayAdapter<PurchableItems>{
	public static final String TAG = "ParentStructureAdapter";

	public Context mContext;
	public int layout_id;
	public ArrayList<PurchableItems> records;
	public LayoutInflater vi;

	public PurchasableItemsAdapter(Context context, int layoutResourceId, ArrayList<PurchableItems> records) {
		super(context, layoutResourceId, records);
		mContext = context;
		layout_id=layoutResourceId;
		this.records=records;
		vi = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return records.size();
	}
	@Override
	public PurchableItems getItem(int position) {
		return records.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Item ids are the purchasable items' own ids rather than positions.
		return records.get(position).id;
	}

	@Override
	public View getView(int pos, View convertView , ViewGroup parent) {
		if(convertView == null){
			convertView = vi.inflate(layout_id, null);
		}

		PurchableItems purchableItem = records.get(pos);

		TextView lblTitle = (TextView)convertView.findViewById(R.id.lbl_structure_title);
		lblTitle.setText(purchableItem.name);

		TextView lblPrice = (TextView)convertView.findViewById(R.id.lbl_structure_price);
		lblPrice.setText(purchableItem.price);

		TextView lblSubTitle = (TextView)convertView.findViewById(R.id.lbl_structure_subtitle);
		// An empty description hides the subtitle instead of leaving a blank line.
		if(purchableItem.description.length() <= 0)
		{
			lblSubTitle.setVisibility(View.GONE);
		}
		else
		{
			lblSubTitle.setText(purchableItem.description);
		}

		// The purchased flag is read again on every row bind, so the rows show its current value
		// on the next redraw.
		if(ZenreFen.getHasAllExercisesPurchased(mContext ))
		{
			lblTitle.setTextColor(Color.parseColor("#888888"));
			lblSubTitle.setTextColor(Color.parseColor("#888888"));
			lblPrice.setTextColor(Color.parseColor("#888888"));
		}

		return convertView;
	}

	public void refreshRecords(ArrayList<PurchableItems> records)
	{
		this.records = records;
		notifyDataSetChanged();
	}
}
