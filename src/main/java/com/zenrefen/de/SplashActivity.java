/*
 * Shows a launch screen that moves legacy external files, runs the startup sync, fetches in-app
 * prices, restores earlier purchases and then opens MainActivity. onCreate builds the views and
 * moves the files on the UI thread. It then starts a thread that, after 700 ms, posts StartSync
 * when online or SyncFinish when offline. Every background step reports back by sending codes to
 * mHandler, and only mHandler touches the views: progress codes drive two bars, SyncFinish runs
 * the billing work on another thread, and SyncFinishComplete either opens the home screen or waits
 * for the start button while the tutorial is open. The billing service is bound in onStart and
 * unbound in onStop, and a wake lock is held from onCreate to onDestroy.
 */
package com.zenrefen.de;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.GestureOverlayView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.PurchableItems;
import com.zenrefen.de.synchronize.StartupSync;
import com.zenrefen.de.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself as the gesture listener of the tutorial overlay, so the four onGesture
 * callbacks below page the tutorial flipper.
 */
public class SplashActivity extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

	public static final String TAG = "SplashActivity";

	CircularProgressView progressView;
	ProgressBar singleSyncProgress, totalSyncProgress;
	/**
	 * Database helper shared by the startup sync, the billing thread and startHomeScreen; each
	 * user opens and closes it around its own work.
	 */
	DBZenreFen db;
	/**
	 * Background thread that advances the circular progress; kept so that a repeated start can
	 * interrupt it first.
	 */
	Thread updateThread;
	TextView lblSingleSyncMessage, lblTotalSyncMessage;
	ViewFlipper mFlipper;
	RelativeLayout rlTutorialWrapper;
	Button btnStartApp, btnCloseTutorial;
	ImageView imgDot1, imgDot2, imgDot3, imgDot4;
	GestureOverlayView gesture;
	/**
	 * X positions of the current tutorial gesture: eStart is set in onGestureStarted, and eEnd in
	 * onGestureEnded.
	 */
	float eStart, eEnd;
	int zipcounter = 1;

	/**
	 * Set by startupSync; the SyncFinish thread builds its own local StartupSync for restoring
	 * purchases instead of reusing this one.
	 */
	StartupSync sync;
	/**
	 * Billing binder; null until onServiceConnected runs, and null again after
	 * onServiceDisconnected.
	 */
	IInAppBillingService mService;

	/**
	 * Minimum horizontal travel in pixels before a gesture turns the tutorial page.
	 */
	private static final int SWIPE_THRESHOLD = 100;

	private final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Message codes handled by mHandler. StartSync is only sent from inside this class; the public
	 * codes are shared with code that is handed mHandler, such as StartupSync.
	 */
	private static final int StartSync = 1;
	public static final int SyncFinish = 2;
	public static final int SyncFinishComplete = 3;
	public static final int setPackageName = 777;

	/**
	 * The progress codes must carry their percent in msg.obj, because the handler parses it with
	 * Integer.valueOf(msg.obj.toString()); the start and finish codes need no payload.
	 */
	public static final int firstSyncComplete = 100;
	public static final int structureSyncStart = 101;
	public static final int structureInstallStart = 102;
	public static final int structureSyncProgress = 201;
	public static final int structureInstallProgress = 202;
	public static final int exerciseSyncProgress = 207;
	public static final int exerciseInstallProgress = 208;
	public static final int structureSyncFinish = 301;
	public static final int exerciseSyncFinish = 307;

	public static final int zipDownloadStart = 105;
	public static final int zipDecompressStart = 106;
	public static final int exerciseSyncStart = 107;
	public static final int exerciseInstallStart = 108;
	public static final int zipDownloadProgress1 = 2051;
	public static final int zipDownloadProgress2 = 2052;
	public static final int zipDecompressProgress = 206;

	/**
	 * Set from the firstSyncComplete message; it only chooses which progress views appear, and it
	 * is logged when finishing.
	 */
	boolean firstTimeSyncComplete = false;
	/**
	 * Set when SyncFinish is handled; after that, late zipDecompressProgress messages are ignored.
	 */
	boolean syncFinished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// Created before setView, because the sync and billing steps that setView sets off, and
		// the start button, all use it.
		db = new DBZenreFen(this);

		setView();
		PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on while the sync runs; it is acquired without a
		// timeout and only released in onDestroy.
		mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Zenrefen:Tag");

		mWakeLock.acquire();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding is repeated on every start because onStop unbinds; mService is filled in later,
		// asynchronously, by mServiceConn.
		setupInAppBilling();
	}

	@Override
    protected void onStop() {
        super.onStop();
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }

	@Override
	public void onBackPressed() {
		// The process ends here, so pressing back on the splash exits the app rather than
		// returning to an earlier screen.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the acquire in onCreate.
		mWakeLock.release();
		super.onDestroy();
	}
	
	/**
	 * Binds all views and listeners, then moves the legacy files, starts the sync trigger and
	 * starts the circular progress animation; it is called once from onCreate after
	 * setContentView.
	 */
	private void setView() {
		progressView = (CircularProgressView) findViewById(R.id.progress_view);
		singleSyncProgress = (ProgressBar) findViewById(R.id.progressbar_single_sync);
		totalSyncProgress = (ProgressBar) findViewById(R.id.progressbar_total_sync);
		lblSingleSyncMessage = (TextView) findViewById(R.id.lbl_single_sync_message);
		// Both bars use a 0–100 scale for the messages handled in mHandler.
		singleSyncProgress.setMax(100);
		totalSyncProgress.setMax(100);

		mFlipper = (ViewFlipper) findViewById(R.id.flipper_tutorial);
		gesture = (GestureOverlayView) findViewById(R.id.gesture_tutorial);

		lblTotalSyncMessage = (TextView) findViewById(R.id.lbl_total_progress);

		rlTutorialWrapper = (RelativeLayout) findViewById(R.id.rl_tutorial_wrapper);

		btnStartApp = (Button) findViewById(R.id.btn_start_app);
		// This button is only made visible by SyncFinishComplete while the tutorial is open, so
		// pressing it is how the user leaves after reading.
		btnStartApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startHomeScreen();
			}
		});

		imgDot1 = (ImageView) findViewById(R.id.img_dot_1);
		imgDot2 = (ImageView) findViewById(R.id.img_dot_2);
		imgDot3 = (ImageView) findViewById(R.id.img_dot_3);
		imgDot4 = (ImageView) findViewById(R.id.img_dot_4);

		ImageView imgStartTutorial = (ImageView) findViewById(R.id.img_start_tutorial);
		imgStartTutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlTutorialWrapper.setVisibility(View.VISIBLE);
				// The first sync may have added the listener already; it is added once.
				gesture.removeOnGestureListener(SplashActivity.this);
			    gesture.addOnGestureListener(SplashActivity.this);
			}
		});

		btnCloseTutorial = (Button) findViewById(R.id.btn_close_tutorial);
		btnCloseTutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlTutorialWrapper.setVisibility(View.GONE);
				gesture.removeOnGestureListener(SplashActivity.this);
			}
		});


		//ensure we have perms to check sdfiles;
		checkAndMoveSdFiles();
		
		startSync();

		startAnimationThreadStuff(500L);
	}

	/**
	 * Moves the old folder named ZenreFen at the external storage root into ZenreFen.sdPath, and
	 * records success in the SDPathMovedToScopedStorage preferences. Below API M the storage
	 * permission is granted at install, so hasPerms stays true. On M and later the move is skipped
	 * unless the permission is already granted, since nothing here requests it.
	 */
	private void checkAndMoveSdFiles(){
		boolean hasPerms = true;

		// Check if we have write permission
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				hasPerms = false;
			}
		}

		//move the files if we have perms
		if(hasPerms) {
			String oldExternalDirString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZenreFen";
			File oldExternalDir = new File(oldExternalDirString);
			if (oldExternalDir.exists()) {
				Log.i(TAG, "Starting moving of file contents from " + oldExternalDirString);
				boolean result = moveDirectoryContents(oldExternalDir, new File(ZenreFen.sdPath));
				Log.i(TAG, "Finished moving files to " + ZenreFen.sdPath);
				if(result){
					// The flag is written only on full success. Each launch tries the move again
					// while the old folder still exists, whatever the flag says.
					SharedPreferences prefs = ZenreFen.getAppContext().getSharedPreferences("SDPathMovedToScopedStorage", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("MovePerformedSuccessful", true);
					editor.apply();
				} else {
					Log.e(TAG, "Error while moving files to new directory!");
				}
			}
		}
	}

	/**
	 * moveDirectoryContents will move the entire directory structure of the old directory to the new sdPath directory.
	 * Afterwards, it will delete the old directory.
	 * @param oldDirectory the old directory
	 * @param newDirectory the new directory
	 * @return true if the move was successful.
	 */
	public static boolean moveDirectoryContents(File oldDirectory, File newDirectory){
		boolean result = true;
		// Returns false without touching anything if the source is missing or the target directory
		// can't be created.
		if(!oldDirectory.exists()){
			return false;
		} else {
			if(!newDirectory.exists()){
				if(!newDirectory.mkdir()){
					return false;
				}
			}
			//recursively move the files over
			try {
				// move recurses: directories are rebuilt in the target and emptied, and files are
				// moved with renameTo, which logs a failed rename but does not report it.
				move(oldDirectory, newDirectory);
			} catch (IOException e){
				Log.e(TAG,"Error while trying to copy over files to new SdPath");
				result = false;
			}
		}
		// move has already deleted the old directory once all of it moved.
		if(result){
			// A file whose rename failed stays behind. The old directory is then not empty,
			// delete() fails, and so a partial move yields false here.
			if(oldDirectory.exists() && !oldDirectory.delete()){
			    result = false;
            }
        }
		return result;
	}

	/**
	 * move will check what type of file the source is, and moves it accordingly to the target
	 * @param o the source object
	 * @param t the target object
	 * @throws IOException on I/O failure
	 */
	private static void move(File o, File t) throws IOException {
		// Directories recurse through moveDirectory; anything else is a single renameTo from o to
		// t, keeping the same child name under the target.
		if(o.isDirectory()){
			moveDirectory(o, t);
		}
		else {
			boolean success = o.renameTo(t);
			if (!success) {
				Log.i(TAG,"Failure while moving file FROM:" + o.toString() +  " - TO:" + t.toString());
			}
		}
	}

	/**
	 * moveDirectory creates a new directory in the target path, and recursively moves the files of the source directory
	 * It also deletes the source directory once it's done with this.
	 * @param o the source directory
	 * @param t the target directory
	 * @throws IOException on I/O failure
	 */
	private static void moveDirectory(File o, File t) throws IOException {
		if(!t.exists()) {
			if(!t.mkdir()){
				// If the target directory can't be made, the whole source subtree is left where it
				// was.
				return;
			}
		}
		// Children are moved one by one by name. The final o.delete() only succeeds once every
		// child has left o; its result is ignored here, and only the top-level removal is checked
		// in moveDirectoryContents.
		String[] fList = o.list();
		for (String c: fList) {
			File srcFile = new File(o, c);
			File destFile = new File(t, c);
			move(srcFile, destFile);
		}
		o.delete();
	}

	/**
	 * Waits 700 ms on a background thread, then posts StartSync when ZenreFen.isOnline() is true
	 * or SyncFinish when it is not. An offline launch therefore skips the download and goes
	 * straight to the finishing steps.
	 */
	private void startSync() {
		new Thread() {

			public void run() {
				// wait needs the monitor of the same object, here the thread itself; wait(700)
				// acts only as a delay.
				synchronized (this) {
					try {
						wait(700);
						if (ZenreFen.isOnline()) {
							mHandler.sendEmptyMessage(StartSync);
						} else {
							mHandler.sendEmptyMessage(SyncFinish);
						}
					} catch (Exception e) {
						Log.e(TAG, "Error in Thread : " + e.getMessage());
					}
				}
			}

		}.start();
	}
	
	/**
	 * Starts the circular progress after delay ms; any earlier updater thread still running is
	 * interrupted first.
	 */
	private void startAnimationThreadStuff(long delay) {
		if (updateThread != null && updateThread.isAlive()) {
			updateThread.interrupt();
		}

		// Created on the calling thread, which is the UI thread when called from setView, so both
		// the delayed Runnable and every per-step post run there.
		Handler pHandler = new Handler();

		pHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (progressView.isIndeterminate()) {
					// no need to do anything if it's indeterminate
				} else {
					// let's start with a fresh progress
					progressView.setProgress(0.0f);

					// thread is active while progress is < max && the thread
					// was not interrupted
					updateThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Each pass posts +10 and sleeps 250 ms, so a maximum of 100 would
							// fill in ten steps, about 2.5 s.
							while (progressView.getProgress() < progressView.getMaxProgress()
									&& !Thread.interrupted()) {
								// we use the handler to update the ui
								// every time we need to do something on the ui
								// thread
								pHandler.post(new Runnable() {
									@Override
									public void run() {
										progressView.setProgress(progressView.getProgress() + 10);
									}
								});

								// sleep for 250 ms to show the animation
								SystemClock.sleep(250);
							}
						}
					});

					// start the thread
					updateThread.start();
				}

				// start the animation
				progressView.startAnimation();
			}

		}, delay);
	}

	/**
	 * Runs the database migration off the UI thread, then opens MainActivity and finishes the
	 * splash; it is reached from the start button or from SyncFinishComplete.
	 */
	public void startHomeScreen(){
		new Thread(){
			public void run(){
				db.openDB();
				db.migrateToPurchasedExerciseUnlocked();
				db.closeDB();
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);

				SplashActivity.this.finish();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case StartSync:
				startupSync();
				break;

			case setPackageName:
				lblSingleSyncMessage.setText(getString(R.string.downloadingAlreadyPurchasedPackage) + " " + msg.obj.toString() + " " + getString(R.string.downloadingAlreadyPurchasedPackage1));
				break;

			case firstSyncComplete:
				// A payload of "1" means an earlier first sync already finished, so only the
				// circular progress shows. Any other value shows both bars and the message, and
				// enables tutorial swiping.
				firstTimeSyncComplete = (msg.obj.toString().equals("1"))? true : false;
				Log.e(TAG, "firstTimeSyncComplete : . . . . " + firstTimeSyncComplete);
				if(firstTimeSyncComplete){
					progressView.setVisibility(View.VISIBLE);
				} else {
					singleSyncProgress.setVisibility(View.VISIBLE);
					totalSyncProgress.setVisibility(View.VISIBLE);
					lblSingleSyncMessage.setVisibility(View.VISIBLE);
					gesture.addOnGestureListener(SplashActivity.this);
				}
				break;

			case structureSyncStart:
				Log.i(TAG, "structureSyncStart");
				singleSyncProgress.setProgress(0);
				lblSingleSyncMessage.setText(getString(R.string.Downloading_Packages));
				break;

			case structureSyncFinish:
				Log.i(TAG, "structureSyncFinish");
				singleSyncProgress.setProgress(100);
				totalSyncProgress.setProgress(50);
				lblTotalSyncMessage.setText(50+"%");
				break;

			case structureInstallStart:
				Log.i(TAG, "structureInstallStart");
				singleSyncProgress.setProgress(0);
				lblSingleSyncMessage.setText(getString(R.string.Installing_Packages));
				break;

			case structureSyncProgress:
				// The structure download fills the first half of the total bar: a payload of 40
				// gives 50*40/100 = 20.
				int sProgress1 = Integer.valueOf(msg.obj.toString());
				singleSyncProgress.setProgress(sProgress1);
				int tProgress1 = (int) ((50 * sProgress1) / 100f);
				totalSyncProgress.setProgress(tProgress1);
				lblTotalSyncMessage.setText(tProgress1+"%");
				break;
				
			case structureInstallProgress:
				int sProgress2 = Integer.valueOf(msg.obj.toString());
				singleSyncProgress.setProgress(sProgress2);
				// The structure install fills the second half: a payload of 40 gives 20 + 50 = 70.
				int tProgress2 = (int) ((50 * sProgress2) / 100f + 50);
				totalSyncProgress.setProgress(tProgress2);
				lblTotalSyncMessage.setText(tProgress2+"%");
				break;

			case zipDownloadStart:
				Log.i(TAG, "zipDownloadStart");
				singleSyncProgress.setProgress(0);
				lblSingleSyncMessage.setText(getString(R.string.Downloading_Zip_Files));

				totalSyncProgress.setProgress(100);
				lblTotalSyncMessage.setText(100+"%");
				break;
			case zipDownloadProgress1:
				// The zip download runs in two passes. The first maps its percent to 0–50 on the
				// single bar, so 60 shows 30; the second maps it to 50–100, so 60 shows 80.
				int zdProgress1 = Integer.valueOf(msg.obj.toString());
				singleSyncProgress.setProgress(zdProgress1/2);
				int tProgressz1 = (int) ((50 * zdProgress1) / 200f + 100);
				totalSyncProgress.setProgress(tProgressz1);
				lblTotalSyncMessage.setText(tProgressz1+"%");
				break;
			case zipDownloadProgress2:
				int zdProgress2 = Integer.valueOf(msg.obj.toString());
				singleSyncProgress.setProgress(zdProgress2/2 + 50);
				int tProgressz2 = (int) ((50 * zdProgress2) / 200f + 125);
				totalSyncProgress.setProgress(tProgressz2);
				lblTotalSyncMessage.setText(tProgressz2+"%");
				break;
			case zipDecompressStart:
				Log.i(TAG, "zipDecompressStart");
				singleSyncProgress.setProgress(0);
				lblSingleSyncMessage.setText(getString(R.string.Decompressing_Zip_Files));

				totalSyncProgress.setProgress(150);
				lblTotalSyncMessage.setText(150+"%");
				break;

			case zipDecompressProgress:
				// Skips decompress updates that arrive after SyncFinish, so they can't redraw the
				// bars once finishing has begun.
				if(!syncFinished) {
					int zdProgress = Integer.valueOf(msg.obj.toString());
					singleSyncProgress.setProgress(zdProgress);
					int tProgressz = (int) ((50 * zdProgress) / 100f + 150);
					totalSyncProgress.setProgress(tProgressz);
					lblTotalSyncMessage.setText(tProgressz + "%");
				}
				break;
				
			case exerciseSyncStart:
				Log.i(TAG, "exerciseSyncStart");
				singleSyncProgress.setProgress(0);
				lblSingleSyncMessage.setText(getString(R.string.Downloading_Exercises));

				totalSyncProgress.setProgress(200);
				lblTotalSyncMessage.setText(200+"%");
				break;

			case exerciseSyncFinish:
				Log.i(TAG, "exerciseSyncFinish");
				singleSyncProgress.setProgress(100);
				totalSyncProgress.setProgress(250);
				lblTotalSyncMessage.setText(250+"%");
				break;
				
			case exerciseSyncProgress:
				int exSProgress1 = Integer.valueOf(msg.obj.toString());
				singleSyncProgress.setProgress(exSProgress1);
				int exTProgress1 = (int) ((50 * exSProgress1) / 100f + 200);
				totalSyncProgress.setProgress(exTProgress1);
				lblTotalSyncMessage.setText(exTProgress1+"%");
				break;

			case exerciseInstallStart:
				Log.i(TAG, "exerciseInstallStart");
				singleSyncProgress.setProgress(0);
				lblSingleSyncMessage.setText(getString(R.string.Installing_Exercises));
				break;
				
			case exerciseInstallProgress:
				int exSProgress2 = Integer.valueOf(msg.obj.toString());
				singleSyncProgress.setProgress(exSProgress2);
				int exTProgress2 = (int) ((50 * exSProgress2) / 100f + 250);
				totalSyncProgress.setProgress(exTProgress2);
				lblTotalSyncMessage.setText(exTProgress2+"%");
				break;

			// Marks the database as synced with commit, which writes before returning, then hands
			// the network work to a thread. That thread always ends by posting SyncFinishComplete,
			// whether online or offline, and even after a caught exception.
			case SyncFinish:
				syncFinished = true;
				SharedPreferences.Editor editor = getSharedPreferences("zenrefenSharedPreference",MODE_PRIVATE).edit();
				editor.putBoolean("isDatabaseSynced",true);
				editor.commit();

				Thread thread = new Thread() {
					
					public void run() {
						if (ZenreFen.isOnline()) {
							db.openDB();
							// Get purchasable items details from google play server
							ArrayList<String> skuList = new ArrayList<String> ();
							// The stored product ids form the price query, and the returned prices
							// are written back one sku at a time.
							ArrayList<PurchableItems> pItemslist = db.getAllPurchasableItems();
							for (int i = 0; i < pItemslist.size(); i++){
								skuList.add(pItemslist.get(i).productId);
							}
							db.closeDB();
							
							Bundle querySkus = new Bundle();
							querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
							Log.i(TAG, "skuList :  : " + skuList);
							
							try {
								// Uses the mService set by onServiceConnected; any exception here
								// is caught below and only skips the price update.
								Bundle	skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
								
								int response = skuDetails.getInt("RESPONSE_CODE");
								
								Log.i(TAG, "response :  : " + response);
								
								if (response == 0) {
									ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
									
									db.openDB();
									
									for (String thisResponse : responseList) {
							        	JSONObject object = new JSONObject(thisResponse);
							        	String sku = object.getString("productId");
							        	String price = object.getString("price");
							        	Log.i(TAG, sku + " : " +price);
							        	db.setPurchasableItemsPrice(sku, price);
							        }
									db.closeDB();
								}
							} catch (Exception e) {
								Log.e(TAG, "Error in fetching price : " + e.getMessage());
							}
							
							/**
							 * Restore the packages purchased by the user;
							 * this is done only once.
							 */
							try {
								// ZenreFen keeps a flag so the restore runs only once. The flag is
								// set only after a zero response and a full pass over
								// purchaseDataList, so an exception leaves it unset for the next
								// launch.
								boolean isPurchasedPackagesRestored = ZenreFen.isPurchasedPackagesRestored(SplashActivity.this);
								
								if (!isPurchasedPackagesRestored) {
									
									Bundle ownedItems;
									// continuationToken stays null, so a single getPurchases
									// request is made.
									String continuationToken = null;
									
									ownedItems = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);
									int response = ownedItems.getInt("RESPONSE_CODE");
									Log.i(TAG, "response : " + response);
									
									if (response == 0) {
										ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
										Log.i(TAG, "ownedSkus : " + ownedSkus.size());
										
										ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
										Log.i(TAG, "purchaseDataList : " + purchaseDataList.size());
										// A local StartupSync for restores, separate from the sync
										// field; it reports on the same mHandler.
										StartupSync sync = new StartupSync(SplashActivity.this, mHandler, db);
										for (int i = 0; i < purchaseDataList.size(); ++i) {
											String purchaseData = purchaseDataList.get(i);
											JSONObject json = new JSONObject(purchaseData);
											String sku = json.getString("productId");
											// required field; the token itself is kept out of the log
											json.getString("purchaseToken");
											Log.i(TAG, "sku : " + sku);
											// This sku unlocks everything through a flag; any
											// other sku is downloaded as a package through
											// StartupSync.
											if (sku.equals("com.zenrefen.de.allcredits")) {
												ZenreFen.setHasAllExercisesPurchased(SplashActivity.this, true);
											} else {
												
												sync.purchasePackage(sku);
											}
										}
										
										ZenreFen.setPurchasedPackagesRestored(SplashActivity.this, true);
									}
								}
							} catch (Exception e) {
								// Closes the database in case the exception came while it was
								// open.
								db.closeDB();
								e.printStackTrace();
								Log.e(TAG, "Error in get purchased iteams : " + e.getMessage());
							}
						}
						
						mHandler.sendEmptyMessage(SyncFinishComplete);
					}
				};
				thread.start();
				
				break;

			case SyncFinishComplete:
				Log.e(TAG, "firstTimeSyncComplete : . . . ." + firstTimeSyncComplete + " . . . ");

				lblTotalSyncMessage.setText(getString(R.string.downloadCompleted));
				
				// With the tutorial open, the bars are hidden and the start button replaces the
				// close button, so the user leaves when ready; otherwise MainActivity opens at
				// once.
				if (rlTutorialWrapper.getVisibility() == View.VISIBLE) {
					totalSyncProgress.setVisibility(View.GONE);
					singleSyncProgress.setVisibility(View.GONE);
					lblSingleSyncMessage.setVisibility(View.GONE);
					btnStartApp.setVisibility(View.VISIBLE);
					btnCloseTutorial.setVisibility(View.GONE);
				} else {
					startHomeScreen();
				}
				break;
				
			// A timed-out sync is treated as finished, so prices, restores and the home screen
			// still follow.
			case StartupSync.CONNECTION_TIMEOUT:
				Log.e(TAG, "Connection Timeout");
				mHandler.sendEmptyMessage(SyncFinish);
				break;

			default:
				break;
			}
			// Returning false lets Handler run its own handleMessage, which does nothing for a
			// plain Handler.
			return false;
		}
	});

	/**
	 * Runs the full sync on a new thread; StartupSync reports its progress and completion through
	 * mHandler.
	 */
	protected void startupSync() {
		sync = new StartupSync(this, mHandler, db);
		Thread thread = new Thread() {
			public void run() {
				sync.startSync();
				Log.i(TAG, " . . . Initial Sync Finished . . . ");
			}
		};
		thread.start();
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		// Only the horizontal travel since onGestureStarted is used; vertical motion is ignored.
		eEnd = event.getX();
		
		try {

			int valueX = (int) eEnd - (int) eStart;
            // Worked example: a start of 300 and an end of 150 give -150, which is past 100, so
            // the next page slides in; a move of 80 changes nothing. Paging stops at child 0 and
            // at child 3.
            if (Math.abs(valueX) > SWIPE_THRESHOLD) {
            	if (valueX > 0) {
            		if (mFlipper.getDisplayedChild() != 0) {
						mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_left));
						mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_right));
						mFlipper.showPrevious();
					}
				} else {
					if (mFlipper.getDisplayedChild() != 3) {
						mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_right));
						mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_left));
						mFlipper.showNext();
					}
				}
            }
            
            Log.i(TAG, "mFlipper.getDisplayedChild() : " + mFlipper.getDisplayedChild());
            Log.i(TAG, "mFlipper.getChildCount() : " + mFlipper.getChildCount());
            // The dot row is refreshed after every gesture, even one below the threshold, to match
            // the shown child from 0 to 3.
            switch (mFlipper.getDisplayedChild()) {
			case 0:
				imgDot1.setImageResource(R.drawable.filled_dot);
				imgDot2.setImageResource(R.drawable.blank_dot);
				imgDot3.setImageResource(R.drawable.blank_dot);
				imgDot4.setImageResource(R.drawable.blank_dot);
				break;
			case 1:
				imgDot1.setImageResource(R.drawable.blank_dot);
				imgDot2.setImageResource(R.drawable.filled_dot);
				imgDot3.setImageResource(R.drawable.blank_dot);
				imgDot4.setImageResource(R.drawable.blank_dot);
				break;
			case 2:
				imgDot1.setImageResource(R.drawable.blank_dot);
				imgDot2.setImageResource(R.drawable.blank_dot);
				imgDot3.setImageResource(R.drawable.filled_dot);
				imgDot4.setImageResource(R.drawable.blank_dot);
				break;
			case 3:
				imgDot1.setImageResource(R.drawable.blank_dot);
				imgDot2.setImageResource(R.drawable.blank_dot);
				imgDot3.setImageResource(R.drawable.blank_dot);
				imgDot4.setImageResource(R.drawable.filled_dot);
				break;

			default:
				break;
			}

        } catch (Exception e) {
        	Log.i(TAG, "Error in gesture : " + e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		// Stores the start X that onGestureEnded subtracts.
		eStart = event.getX();
	}

	/**
	 * Its callbacks arrive on the main thread, while mService is read by the SyncFinish background
	 * thread.
	 */
	ServiceConnection			mServiceConn	= new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "onServiceConnected : Service Connected");
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Binds to the billing service on a background thread. The package is set so the intent is
	 * explicit, the binder arrives later in onServiceConnected, and failures are only logged.
	 */
	private void setupInAppBilling() {
		Thread thread = new Thread() {
			public void run() {
				try {
					Log.i(TAG, "in setupInAppBilling");
					Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
					serviceIntent.setPackage("com.android.vending");
					bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
				} catch (Exception e) {
					Log.e(TAG, "Error in inapp service connection : " + e.getMessage());
				}
			}
		};
		thread.start();
	}
}
