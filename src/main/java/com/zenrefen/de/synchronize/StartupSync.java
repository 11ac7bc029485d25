package com.zenrefen.de.synchronize;

import android.content.Context;
import android.os.Handler;

import com.zenrefen.de.database.DBZenreFen;

// SKELETON: to be written (issue 3).
public class StartupSync {

	public StartupSync(Context context, Handler handler, DBZenreFen db) {
	}

	public StartupSync(Context context, Handler handler) {
	}

	public void startSync() {
	}

	public String httpGetRequest(String url) {
		return null;
	}

	public boolean theoryUpdated(int theoryId) {
		return false;
	}

	public void downloadAllTheories() {
	}

	public void purchasePackage(String sku) {
	}
}
