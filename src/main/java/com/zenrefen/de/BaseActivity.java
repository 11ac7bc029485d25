/*
 * Binds the in-app billing service when the screen is created, keeps its binder in mService, and
 * unbinds it on destroy. A buy request from the buy screen stores that screen's handler, asks the
 * service for a buy intent and launches it. The result arrives in onActivityResult, which reads
 * the purchase JSON and passes it to bookPurchase. bookPurchase updates the purchase state kept by
 * ZenreFen and then sends the stored handler UPDATE_EXERCISE_COUNT or ALL_EXERCISES_PURCHASED.
 * Subclasses that override onCreate or onActivityResult must call super so that the binding and
 * the booking still run.
 */
package com.zenrefen.de;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.zenrefen.de.fragments.FragmentBuyMoreExercise;
import com.zenrefen.de.utils.Log;

import org.json.JSONObject;

/**
 * Base of the screens that show the free-exercise counter and sell exercises: it binds the
 * in-app billing service, starts a purchase and books its result (credits or all exercises),
 * then tells the buy screen through its handler.
 */
public class BaseActivity extends AppCompatActivity {

	public static final String TAG = "BaseActivity";

	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected.
	 */
	IInAppBillingService mService;
	/**
	 * True only when bindService succeeded, so onDestroy unbinds only a connection that was
	 * actually made.
	 */
	private boolean isServiceBound = false;
	private Handler mBuyFragmentHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupInAppBilling();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isServiceBound) {
			unbindService(mServiceConn);
			isServiceBound = false;
		}
	}

	/**
	 * Shows how many free exercises are left.
	 */
	public void setExerciseRemainCounter(TextView txt) {
		// Example: 1 gives the singular text, 5 gives "Noch 5 freie Aufgaben", and 0 or a negative
		// value gives the "none left" text.
		int counter = ZenreFen.getFreeExerciseCounter(this);
		if (counter == 1) {
			txt.setText("Noch 1 freie Aufgabe");
		} else if (counter > 1) {
			txt.setText("Noch " + counter + " freie Aufgaben");
		} else {
			txt.setText("Keine freien Aufgaben mehr");
		}
	}

	/**
	 * The handler of the buy screen; it gets UPDATE_EXERCISE_COUNT or ALL_EXERCISES_PURCHASED
	 * when a purchase is booked.
	 */
	public void setBuyFragmentHandler(Handler handler) {
		mBuyFragmentHandler = handler;
	}

	/**
	 * Both purchase entry points store the caller's handler, because the booking arrives later
	 * through onActivityResult and must notify that screen.
	 */
	public void purchaseExercise(String productId, Handler handler) {
		mBuyFragmentHandler = handler;
		startPurchase(productId);
	}

	public void purchaseAllExercise(String productId, Handler handler) {
		mBuyFragmentHandler = handler;
		startPurchase(productId);
	}

	/**
	 * Asks the billing service for the buy intent of the product and starts it; the result comes
	 * back to onActivityResult with PURCHASE_EXERCISES.
	 */
	private void startPurchase(String productId) {
		if (mService == null) {
			Toast.makeText(this, "Käufe sind zurzeit nicht möglich.", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Uses billing API version 3, product type "inapp" and an empty developer payload. A
			// remote error or a missing bundle entry lands in the catch below.
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productId, "inapp", "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			Log.i(TAG, "getBuyIntent response : " + response);
			// A nonzero RESPONSE_CODE means the service refused the request, so no purchase flow
			// is started.
			if (response != 0) {
				Toast.makeText(this, "Der Kauf konnte nicht gestartet werden.", Toast.LENGTH_SHORT).show();
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// This request code is what lets onActivityResult pick this result out from the others
			// the activity receives.
			startIntentSenderForResult(pendingIntent.getIntentSender(), Constants.RequestCode.PURCHASE_EXERCISES, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(TAG, "Error in starting purchase : " + e.getMessage());
			Toast.makeText(this, "Der Kauf konnte nicht gestartet werden.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are left to subclasses, such as MainActivity with REFERS_RECENTS.
		if (requestCode != Constants.RequestCode.PURCHASE_EXERCISES) {
			return;
		}
		String purchaseData = (data != null) ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
		// A missing intent gives -1, so a flow that returns no data counts as not completed. When
		// the intent exists but lacks the extra, the value defaults to 0.
		int response = (data != null) ? data.getIntExtra("RESPONSE_CODE", 0) : -1;
		if (resultCode != RESULT_OK || response != 0 || purchaseData == null) {
			Log.i(TAG, "Purchase not completed, response : " + response);
			Toast.makeText(this, "Der Kauf wurde abgebrochen.", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// productId chooses what to book, and purchaseToken is needed to consume the purchase.
			// A missing key throws JSONException, which the catch turns into the failure toast.
			JSONObject json = new JSONObject(purchaseData);
			bookPurchase(json.getString("productId"), json.getString("purchaseToken"));
		} catch (Exception e) {
			Log.e(TAG, "Error in purchase result : " + e.getMessage());
			Toast.makeText(this, "Der Kauf ist fehlgeschlagen.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Credits are added to the free-exercise counter and consumed, so they can be bought again;
	 * the "all" product unlocks every exercise.
	 */
	private void bookPurchase(String sku, String purchaseToken) {
		// Any unknown sku returns early, so credits stays 0 only for the "all" product; the branch
		// below uses this to tell the two kinds apart.
		int credits = 0;
		if (sku.equals(Constants.purchasePackgeNameOf.PURCHASE_10_EXERCISES)) {
			credits = 10;
		} else if (sku.equals(Constants.purchasePackgeNameOf.PURCHASE_25_EXERCISES)) {
			credits = 25;
		} else if (sku.equals(Constants.purchasePackgeNameOf.PURCHASE_100_EXERCISES)) {
			credits = 100;
		} else if (!sku.equals(Constants.purchasePackgeNameOf.PURCHASE_ALL_EXERCISES)) {
			Log.e(TAG, "Unknown product purchased : " + sku);
			return;
		}

		int message;
		if (credits > 0) {
			// Example: 3 left plus a 25 pack stores 28.
			ZenreFen.setFreeExerciseCounter(this, ZenreFen.getFreeExerciseCounter(this) + credits);
			try {
				// Consuming the purchase lets the same credit pack be bought again. A failure here
				// is only logged, and the credits have already been added by then.
				int response = mService.consumePurchase(3, getPackageName(), purchaseToken);
				Log.i(TAG, "consumePurchase response : " + response);
			} catch (Exception e) {
				Log.e(TAG, "Error in consuming purchase : " + e.getMessage());
			}
			message = FragmentBuyMoreExercise.UPDATE_EXERCISE_COUNT;
		} else {
			ZenreFen.setHasAllExercisesPurchased(this, true);
			message = FragmentBuyMoreExercise.ALL_EXERCISES_PURCHASED;
		}
		// Set for every booked purchase, whether a credit pack or the "all" product.
		ZenreFen.setHasAnyExercisesPurchased(this, true);
		Log.i(TAG, "Purchase booked : " + sku);

		// No message is sent when no buy screen has registered a handler.
		if (mBuyFragmentHandler != null) {
			mBuyFragmentHandler.sendEmptyMessage(message);
		}
	}

	/**
	 * These callbacks keep mService in step with the state of the binding.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected : Service Connected");
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	private void setupInAppBilling() {
		try {
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// Setting the package makes the intent name one app's service, which an explicit
			// service bind needs.
			serviceIntent.setPackage("com.android.vending");
			// bindService returns false when no such service exists. The activity then keeps
			// running with mService null, and startPurchase shows its "not possible" toast.
			isServiceBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.e(TAG, "Error in inapp service connection : " + e.getMessage());
		}
	}
}
