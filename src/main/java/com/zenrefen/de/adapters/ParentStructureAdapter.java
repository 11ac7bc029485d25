/*
 * Builds the rows of the practise structure list, one per Structure record. Each row shows a
 * title, an optional subtitle, an exercise count, an optional logo and three progress bars. Count,
 * items and ids come from the records field; refreshRecords swaps that list and asks the list to
 * redraw, so later getView calls bind from the new list. getView reuses a recycled row only while
 * its subtitle is still visible.
 */
package com.zenrefen.de.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.model.Structure;

import java.util.ArrayList;

/**
 * Adapter Class used to display list of practise question structures with their progress
 */
public class ParentStructureAdapter extends ArrayAdapter<Structure>{
	public static final String TAG = "ParentStructureAdapter";

	public Context mContext;
	public int layout_id;
	public ArrayList<Structure> records;
	public LayoutInflater vi;
	public Handler mHandler;
	
	public ParentStructureAdapter(Context context, int layoutResourceId, ArrayList<Structure> records, Handler handler) {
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
	public Structure getItem(int position) {
		return records.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Item ids are the structure ids rather than positions.
		return records.get(position).id;
	}
 
	@Override
	public View getView(int pos, View convertView , ViewGroup parent) {
		// A row without a subtitle has its title and progress label moved as well, so only rows
		// whose subtitle still shows are reused.
		if(convertView == null || convertView.findViewById(R.id.lbl_structure_subtitle).getVisibility() != View.VISIBLE){
	        convertView = vi.inflate(layout_id, null);
	    }
		
		Structure structure = records.get(pos);
		
		TextView lblProgress = (TextView)convertView.findViewById(R.id.lbl_progress);
		
		TextView lblTitle = (TextView)convertView.findViewById(R.id.lbl_structure_title);
		// Only the text after the last underscore is shown: a name A_B_C gives C, and a name with
		// no underscore is shown whole.
		String split_array[] = structure.name.split("_");
		lblTitle.setText(split_array[split_array.length - 1]);
		
		TextView lblSubTitle = (TextView)convertView.findViewById(R.id.lbl_structure_subtitle);
		// The else branch below only sets the text and never makes the subtitle visible again,
		// which is why getView refuses to reuse rows whose subtitle is hidden.
		if(structure.subTitle.length() <= 0)
		{
			lblSubTitle.setVisibility(View.GONE);
			// With no subtitle, the title is centred vertically at the left and ends before the
			// progress label. The progress label sits at the right, bottom-aligned with the title,
			// and both get an 8 dp margin.
			RelativeLayout.LayoutParams titleLabelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleLabelLayoutParams.addRule(RelativeLayout.LEFT_OF, lblProgress.getId());
			titleLabelLayoutParams.setMargins(ZenreFen.dpToPx(8), 0, 0, 0);
			titleLabelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lblTitle.setLayoutParams(titleLabelLayoutParams);
			
			RelativeLayout.LayoutParams progressLabelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			progressLabelLayoutParams.setMargins(0, 0, ZenreFen.dpToPx(8), 0);
			progressLabelLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, lblTitle.getId());
			lblProgress.setLayoutParams(progressLabelLayoutParams);
			
		}
		else
		{
			lblSubTitle.setText(structure.subTitle);
		}
		
		ImageView downloadIcon = (ImageView)convertView.findViewById(R.id.img_download);
		// The tag is set on every bind, so a reused row never keeps the id of the structure it
		// showed before.
		downloadIcon.setTag(structure.id);
		
		final LinearLayout ll_exercise_lines_container = (LinearLayout)convertView.findViewById(R.id.ll_exercise_lines_container);
		// All three branches set the same count text and dark text colour; they differ only in
		// whether the logo shows and which drawable it uses. The colours are set each time so a
		// reused row starts from known values.
		if(structure.id == 340)
		{
			downloadIcon.setVisibility(View.VISIBLE);
			downloadIcon.setImageResource(R.drawable.hso);
			lblProgress.setText(structure.exerciseCount+"\nAufgaben");
			lblTitle.setTextColor(Color.parseColor("#222222"));
			lblSubTitle.setTextColor(Color.parseColor("#222222"));
			lblProgress.setTextColor(Color.parseColor("#222222"));
		}
		//TUC icon for these structures
		else if(structure.id == 250 || structure.id == 280 || structure.id == 310)
		{
			downloadIcon.setVisibility(View.VISIBLE);
			downloadIcon.setImageResource(R.drawable.tuc);
			lblProgress.setText(structure.exerciseCount+"\nAufgaben");
			lblTitle.setTextColor(Color.parseColor("#222222"));
			lblSubTitle.setTextColor(Color.parseColor("#222222"));
			lblProgress.setTextColor(Color.parseColor("#222222"));
		}
		else
		{
			downloadIcon.setVisibility(View.GONE);
			lblProgress.setText(structure.exerciseCount+"\nAufgaben");
			lblTitle.setTextColor(Color.parseColor("#222222"));
			lblSubTitle.setTextColor(Color.parseColor("#222222"));
			lblProgress.setTextColor(Color.parseColor("#222222"));
		}
		
		ImageView arrowIcon = (ImageView)convertView.findViewById(R.id.img_arrow);
		View view_line_1 = convertView.findViewById(R.id.view_line_1);
		View view_line_2 = convertView.findViewById(R.id.view_line_2);
		View view_line_3 = convertView.findViewById(R.id.view_line_3);
		
		// The bars are reset to gray before the percentage is checked, so a reused row keeps no
		// colours from an earlier structure, and below 5 percent all three stay gray.
		view_line_1.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		view_line_2.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		view_line_3.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		
		int percentage = 0;
		
		ll_exercise_lines_container.setVisibility(View .VISIBLE);
		
		int exerciseCount = structure.exerciseCount;
		int solvedCount = structure.solvedCount;
		
		// Float division, then truncation: 3 of 8 solved gives 37.5, cast to 37, so the first bar
		// turns red. With 0 exercises, 0 solved gives NaN, which casts to 0, while any solved
		// count above 0 gives Infinity, which casts to Integer.MAX_VALUE and shows all bars green.
		percentage = (int) (((float)solvedCount/exerciseCount) * 100);
		
		//Few solved
		if(percentage >= 5 && percentage <=40)
		{
			view_line_1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			view_line_2.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
			view_line_3.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
			
		}
		//Partially Solved
		else if(percentage >= 41 && percentage <=80)
		{
			view_line_1.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
			view_line_2.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
			view_line_3.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
			
		}
		//Mostly solved
		else if(percentage >= 81)
		{
			view_line_1.setBackgroundColor(mContext.getResources().getColor(R.color.green));
			view_line_2.setBackgroundColor(mContext.getResources().getColor(R.color.green));
			view_line_3.setBackgroundColor(mContext.getResources().getColor(R.color.green));
			
		}
		
		return convertView;
	}
	
	public void refreshRecords(ArrayList<Structure> records)
	{
		this.records = records;
		notifyDataSetChanged();
	}
}
