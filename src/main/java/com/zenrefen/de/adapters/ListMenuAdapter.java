/*
 * Builds the rows of a menu list, one per ListMenu record, each showing an icon and a title. The
 * constructor loads the typeface and the inflater once. getView reuses a recycled row when the
 * list passes one in, so each call only rebinds the icon and title.
 */
package com.zenrefen.de.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrefen.de.R;
import com.zenrefen.de.model.ListMenu;

import java.util.ArrayList;

/**
 * Adapter class used to display list menu of the application
 */
public class ListMenuAdapter extends ArrayAdapter<ListMenu>{

	public Context mContext;
	public int layout_id;
	public ArrayList<ListMenu> records;
        /**
         * Typeface loaded from the asset file once per adapter and applied to every row title.
         */
        Typeface font;
	public LayoutInflater vi;
	
	public ListMenuAdapter(Context context, int layoutResourceId, ArrayList<ListMenu> records) {
		super(context, layoutResourceId, records);
		mContext = context;
		layout_id=layoutResourceId;
		this.records=records;
		vi = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
                font = Typeface.createFromAsset(mContext.getAssets(), "helveticaneue.ttf");
	}
	@Override
	public int getCount() {
		return records.size();
	}
	@Override
	public ListMenu getItem(int position) {
		return records.get(position);
	}
 
	@Override
	public View getView(int pos, View convertView , ViewGroup parent) {
	    if(convertView == null){
	        // Inflated with no parent, so the row root gets no layout parameters from the list at
	        // this point.
	        convertView = vi.inflate(layout_id, null);
	    }
	    ListMenu menu = records.get(pos);
	    // Icon
	    ImageView icon = (ImageView)convertView.findViewById(R.id.img_list_icon);
	    icon.setImageResource(menu.icon_id);
	    TextView title = (TextView)convertView.findViewById(R.id.lbl_menu_title);
	    title.setText(menu.title);
            title.setTypeface(font);
	    return convertView;
	}
}
