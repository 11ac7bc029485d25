package com.zenrefen.de;

import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written (issues 4 and 6).
public class BaseActivity extends AppCompatActivity {

	public void setExerciseRemainCounter(TextView txt) {
	}

	public void setBuyFragmentHandler(Handler handler) {
	}

	public void purchaseExercise(String productId, Handler handler) {
	}

	public void purchaseAllExercise(String productId, Handler handler) {
	}
}
