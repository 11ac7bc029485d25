package com.zenrefen.de;

import android.os.Bundle;
import android.widget.TextView;

import com.zenrefen.de.fragments.MainPagerViewFragment;

// SKELETON: to be written (issue 4).
public class MainActivity extends BaseActivity {

	public TextView mTxtFreeExerciseCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTxtFreeExerciseCounter = (TextView) findViewById(R.id.cf_txt_free_exercise_counter);
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MainPagerViewFragment(), "MainViewPagerFragment").commit();
	}

	public void showFreeExerciseCounterView() {
	}

	public void hideFreeExerciseCounterView() {
	}
}
