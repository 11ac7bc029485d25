/*
 * Drives the exercise-purchase flow of MainActivity against the billing service implemented by
 * PayingService, which is registered with the shadow application for the app's bind intent.
 * bindPayingService must run before the activity starts so that the app's bind reaches the stub;
 * the first test leaves it out and checks that nothing is bought. The tests open the buy screen
 * and tap list rows, then play the store's reply by calling onActivityResult directly.
 * PayingService records requested SKUs and consumed tokens, and the assertions compare those lists
 * with the rows tapped.
 */
package com.zenrefen.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.PurchableItems;

import com.zenrefen.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTest {

	static final String ALL = Constants.purchasePackgeNameOf.PURCHASE_ALL_EXERCISES;
	static final String TEN = Constants.purchasePackgeNameOf.PURCHASE_10_EXERCISES;

	/** A paying store: hands out buy intents, consumes, prices every item and owns "all". */
	static class PayingService extends IInAppBillingService.Stub {
		/**
		 * SKUs in the order getBuyIntent was asked for them; the tests read it to check which row
		 * requested which package and that no further request was made.
		 */
		ArrayList<String> asked = new ArrayList<String>();
		/**
		 * Purchase tokens passed to consumePurchase, in call order.
		 */
		ArrayList<String> consumed = new ArrayList<String>();

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			// Builds one detail entry per requested SKU, all with the same price, so every
			// purchasable item stored after a restore carries that one price.
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
				details.add("{\"productId\":\"" + sku + "\",\"price\":\"2,99 €\"}");
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			asked.add(sku);
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			// The wrapped Intent is empty; the activity only needs a PendingIntent to start, and
			// the shadow records it as the last intent-sender request instead of launching
			// anything.
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			// Reports the all-exercises package as owned with token tok-all, which the splash test
			// relies on; the paging token argument is ignored, so one call returns the whole list.
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList(ALL)));
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(purchase(ALL, "tok-all"))));
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed.add(purchaseToken);
			return 0;
		}
	}

	static String purchase(String sku, String token) {
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	private PayingService bindPayingService() {
		PayingService service = new PayingService();
		// Action and package must match the intent the app binds with, or the shadow does not hand
		// out this service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), service);
		return service;
	}

	private MainActivity startAndOpenBuyScreen() {
		// setup() takes the activity through create, start and resume; the idle calls let posted
		// work, such as the service connection, finish before the click.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(500);
		activity.findViewById(R.id.img_action_package_purchase).performClick();
		idle(500);
		return activity;
	}

	private static void tapItem(MainActivity activity, int pos) {
		// performItemClick needs a row view, so one is made from the list's own adapter for the
		// given position.
		ListView items = activity.getSupportFragmentManager().findFragmentByTag("BuyMoreExerciseFragment").getView().findViewById(R.id.list_buyable_items);
		items.performItemClick(items.getAdapter().getView(pos, null, items), pos, pos);
		idle(200);
	}

	private static void storeAnswers(MainActivity activity, String sku, String token) {
		// Mirrors a successful store result: response code 0 and the purchase JSON for sku and
		// token under the data key the activity reads.
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase(sku, token));
		activity.onActivityResult(Constants.RequestCode.PURCHASE_EXERCISES, Activity.RESULT_OK, data);
		idle(200);
	}

	@Test
	public void withoutPayingServiceNothingIsBought() {
		MainActivity activity = startAndOpenBuyScreen();
		tapItem(activity, 0);
		// With no service bound, no buy intent is sent and a toast is shown instead.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		// A result without purchase data (cancelled in the store) books nothing either.
		activity.onActivityResult(Constants.RequestCode.PURCHASE_EXERCISES, Activity.RESULT_CANCELED, null);
		// The cancelled result leaves the counter at its starting 10 and no purchase flag set.
		assertEquals(10, ZenreFen.getFreeExerciseCounter(activity));
		assertFalse(ZenreFen.getHasAnyExercisesPurchased(activity));
		assertEquals("Noch 10 freie Aufgaben", activity.mTxtFreeExerciseCounter.getText().toString());
	}

	@Test
	public void creditsRaiseCounterAndAllUnlocksEverything() {
		PayingService service = bindPayingService();
		MainActivity activity = startAndOpenBuyScreen();

		tapItem(activity, 0);
		// Row 0 requests the ten-exercise package.
		assertEquals(Arrays.asList(TEN), service.asked);
		assertEquals(Constants.RequestCode.PURCHASE_EXERCISES, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		storeAnswers(activity, TEN, "tok-10");
		// Buying ten exercises raises the counter from 10 to 20, and the token tok-10 is consumed
		// exactly once.
		assertEquals(20, ZenreFen.getFreeExerciseCounter(activity));
		assertTrue(ZenreFen.getHasAnyExercisesPurchased(activity));
		assertEquals(Arrays.asList("tok-10"), service.consumed);
		assertEquals("Noch 20 freie Aufgaben", activity.mTxtFreeExerciseCounter.getText().toString());
		// Both the main screen and the open buy screen show the new count.
		View buyScreen = activity.getSupportFragmentManager().findFragmentByTag("BuyMoreExerciseFragment").getView();
		assertEquals("Noch 20 freie Aufgaben", ((TextView) buyScreen.findViewById(R.id.cf_txt_free_exercise_counter)).getText().toString());

		tapItem(activity, 3);
		// Row 3 requests the all-exercises package, the second entry in asked.
		assertEquals(ALL, service.asked.get(1));
		storeAnswers(activity, ALL, "tok-all");
		assertTrue(ZenreFen.getHasAllExercisesPurchased(activity));
		// Once everything is bought, the free-counter bar is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.rl_free_exercise_counter).getVisibility());

		tapItem(activity, 0);
		// With everything bought, a further tap sends no request to the service, and a dialog
		// explains why.
		assertEquals(2, service.asked.size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("Sie haben bereits alle Aufgaben freigeschaltet!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void splashRestoresPricesAndAllBoughtFromBoundService() throws Exception {
		bindPayingService();
		// The sync needs the content server at the app's base URL; the finally block stops it even
		// when the wait fails.
		ContentServer.start(app.getString(R.string.base_url));
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// the sync ends in SyncFinish, which asks the bound service for prices and purchases
			waitUntil("the restore", () -> ZenreFen.isPurchasedPackagesRestored(app) && shadowOf(splash).getNextStartedActivity() != null);
		} finally {
			ContentServer.stop();
		}
		assertTrue(ZenreFen.getHasAllExercisesPurchased(app));
		DBZenreFen db = new DBZenreFen(app);
		db.openDB();
		ArrayList<PurchableItems> items = db.getAllPurchasableItems();
		db.closeDB();
		// Four items, each with the price that PayingService gives every SKU.
		assertEquals(4, items.size());
		for (PurchableItems item : items) {
			assertEquals("2,99 €", item.price);
		}
	}
}
