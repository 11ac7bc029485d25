/*
 * Pulls everything into memory over HttpURLConnection, then writes it to the database and the
 * image folder, reporting each phase to one Handler. startSync chains the phases in a fixed order.
 * The structure answer is fetched first and kept to the end, because it also lists image_parts and
 * supplies the server_time saved at the very end. Every install method opens the database, wraps
 * its rows in one transaction and closes it in finally, so callers never need to open it first.
 * The progress fields lastWhat and lastPercent are shared by every call on one instance.
 */
package com.zenrefen.de.synchronize;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenrefen.de.R;
import com.zenrefen.de.SplashActivity;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.BulkPurchase;
import com.zenrefen.de.model.ContentTargets;
import com.zenrefen.de.model.Exercise;
import com.zenrefen.de.model.ExerciseBelongsToStructure;
import com.zenrefen.de.model.Structure;
import com.zenrefen.de.model.StructureBelongsToContentTarget;
import com.zenrefen.de.model.Tag;
import com.zenrefen.de.model.Theory;
import com.zenrefen.de.model.TheoryBelongsToStructure;
import com.zenrefen.de.model.Tip;
import com.zenrefen.de.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the content server (R.string.base_url). startSync brings the database up to date with
 * what changed since the last sync: structures, the image archives (unzipped into
 * ZenreFen.sdPath), then the exercises and theories of free and bought packages. The other
 * members serve single requests. Progress and results go to the given handler as messages whose
 * obj is text; the caller runs the blocking members off the main thread.
 */
public class StartupSync {

	/**
	 * Tag for every Log line written by this class.
	 */
	public static final String TAG = "StartupSync";

	/** Sent when the server cannot be reached; SplashActivity goes on without the sync. */
	public static final int CONNECTION_TIMEOUT = 1200;

	// Progress of downloadAllTheories, as TheoryArticlesListFragment shows it.
	public static final int THEORIES_DOWNLOAD_START = 2001;
	public static final int THEORIES_DOWNLOAD_PROGRESS = 2002;
	public static final int THEORIES_DOWNLOAD_FINISH = 2003;
	public static final int THEORIES_INSTALL_START = 2004;
	public static final int THEORIES_INSTALL_PROGRESS = 2005;
	public static final int THEORIES_INSTALL_FINISH = 2006;

	/**
	 * Passed to every connection in download; when either limit runs out the request throws an
	 * IOException, which startSync turns into CONNECTION_TIMEOUT.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	/**
	 * Used for getString here and for ZenreFen's stored flags in downloadAllTheories.
	 */
	private Context context;
	/**
	 * Receives every message this class sends, from whichever thread runs the sync.
	 */
	private Handler handler;
	/**
	 * Each step calls openDB and closeDB around its own work.
	 */
	private DBZenreFen db;
	/**
	 * Read once; every request is this prefix plus a script name, so the resource must end with a
	 * path separator.
	 */
	private String baseUrl;
	/**
	 * The last progress code and percentage sent. Because they are shared across phases, a
	 * repeated percentage for the same code is dropped, while a new code always sends, even at an
	 * equal percentage.
	 */
	private int lastWhat, lastPercent;

	/**
	 * The database is used as given, so a caller can pass an instance it also uses itself.
	 */
	public StartupSync(Context context, Handler handler, DBZenreFen db) {
		this.context = context;
		this.handler = handler;
		this.db = db;
		this.baseUrl = context.getString(R.string.base_url);
	}

	/**
	 * Builds its own DBZenreFen on the same context.
	 */
	public StartupSync(Context context, Handler handler) {
		this(context, handler, new DBZenreFen(context));
	}

	/**
	 * The start-up sync; blocks until done. Ends with SplashActivity.SyncFinish, or with
	 * CONNECTION_TIMEOUT when a request fails (lastUpdate then stays, so the next start asks for the
	 * same changes again).
	 */
	public void startSync() {
		// The settings and the bought package ids are read, and the database closed again, before
		// any request goes out.
		db.openDB();
		String lastUpdate = db.getSettingsValue("lastUpdate");
		boolean firstSyncDone = db.getSettingsValue("firstsync").equals("1");
		ArrayList<Integer> packages = db.getPurchasedPackageIds();
		db.closeDB();
		// The splash learns at once, before the network, whether a full sync has ever finished:
		// "1" or "0".
		send(SplashActivity.firstSyncComplete, firstSyncDone ? "1" : "0");

		try {
			// Encoded once and reused, so structures, images and content all cover the same time
			// span.
			String since = URLEncoder.encode(lastUpdate, "UTF-8");

			send(SplashActivity.structureSyncStart, null);
			// The structures are stored before any image or content request is made.
			JSONObject structures = new JSONObject(text(download(baseUrl + "structures.php?since=" + since, SplashActivity.structureSyncProgress)));
			send(SplashActivity.structureSyncFinish, null);
			send(SplashActivity.structureInstallStart, null);
			installStructures(structures);

			send(SplashActivity.zipDownloadStart, null);
			JSONArray parts = structures.getJSONArray("image_parts");
			ArrayList<byte[]> archives = new ArrayList<byte[]>();
			// Each listed part is downloaded whole into memory before any is unpacked. Part 1
			// reports on one code and every other part on a second, so with parts 1, 2 and 3,
			// parts 2 and 3 share zipDownloadProgress2.
			for (int i = 0; i < parts.length(); i++) {
				int part = parts.getInt(i);
				archives.add(download(baseUrl + "images.php?part=" + part + "&since=" + since,
						part == 1 ? SplashActivity.zipDownloadProgress1 : SplashActivity.zipDownloadProgress2));
			}
			send(SplashActivity.zipDecompressStart, null);
			unzip(archives);

			send(SplashActivity.exerciseSyncStart, null);
			// The ids are joined with commas, for example 3,7; with no bought package the
			// parameter is empty.
			JSONObject content = new JSONObject(text(download(baseUrl + "content.php?since=" + since + "&packages=" + TextUtils.join(",", packages),
					SplashActivity.exerciseSyncProgress)));
			send(SplashActivity.exerciseSyncFinish, null);
			send(SplashActivity.exerciseInstallStart, null);
			// false: start-up answers use the non-package layout for exercise and theory links.
			installContent(content, false, SplashActivity.exerciseInstallProgress);

			db.openDB();
			// Marking the bought packages again covers their new child structures and unlocks
			// their new exercises.
			for (int packageId : packages) {
				db.setStructurePurchase(packageId);
			}
			// Taken from the server's answer rather than the device clock, and only after every
			// phase above has returned.
			db.updateSettings("lastUpdate", structures.getString("server_time"));
			db.updateSettings("firstsync", "1");
			db.closeDB();
			send(SplashActivity.SyncFinish, null);
		} catch (Exception e) {
			// Any exception ends here, not only network ones: JSON, database and file errors
			// alike. All of them are reported as the same CONNECTION_TIMEOUT message.
			Log.e(TAG, "Sync stopped : " + e.getMessage());
			db.closeDB();
			send(CONNECTION_TIMEOUT, null);
		}
	}

	/**
	 * The body of a GET request as text, or null when the request fails.
	 */
	public String httpGetRequest(String url) {
		try {
			// Code 0 keeps it silent; text can also throw IOException, which is caught the same
			// way.
			return text(download(url, 0));
		} catch (IOException e) {
			Log.e(TAG, "Request failed : " + url + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Asks the server for the theory and stores it with its links and tags when it is newer than
	 * the stored one or not stored yet; only then it returns true.
	 */
	public boolean theoryUpdated(int theoryId) {
		// A failed request gives null and so false, without touching the database.
		String answer = httpGetRequest(baseUrl + "theory.php?id=" + theoryId);
		if (answer == null) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(answer);
			JSONArray theories = json.getJSONArray("theories");
			// An empty list counts as not updated; only the first entry is compared.
			if (theories.length() == 0) {
				return false;
			}
			Theory theory = Theory.convertToTheory(theories.getJSONObject(0));
			db.openDB();
			// A theory not stored yet always counts as updated. Otherwise isNewer compares the
			// date texts, and a stored null date counts as older.
			boolean updated = !db.theoryExistsByData(theoryId) || isNewer(theory.lastUpdate, db.getTheoryByID(theoryId).lastUpdate);
			db.closeDB();
			if (updated) {
				// Installs the whole answer, so the theory's links and tags come with it.
				installContent(json, false, 0);
			}
			return updated;
		} catch (JSONException e) {
			Log.e(TAG, "Theory " + theoryId + " not read : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Downloads and stores all theories with their links and tags, then records that they are
	 * offline. Progress goes out as THEORIES_DOWNLOAD_START to THEORIES_INSTALL_FINISH.
	 */
	public void downloadAllTheories() {
		try {
			send(THEORIES_DOWNLOAD_START, null);
			// One request for everything; percentages are sent only when the server gives a
			// Content-Length.
			byte[] answer = download(baseUrl + "theories.php", THEORIES_DOWNLOAD_PROGRESS);
			send(THEORIES_DOWNLOAD_FINISH, null);
			send(THEORIES_INSTALL_START, null);
			installContent(new JSONObject(text(answer)), false, THEORIES_INSTALL_PROGRESS);
			send(THEORIES_INSTALL_FINISH, null);
			// Reached only after the install returned, so a failure leaves the flag as it was and
			// the download can be tried again.
			ZenreFen.setIsTheoryDownloaded(context, true);
		} catch (Exception e) {
			// Failure is only logged and sends no message, so a listener sees a start code without
			// its finish.
			Log.e(TAG, "Theories not downloaded : " + e.getMessage());
			db.closeDB();
		}
	}

	/**
	 * Downloads and stores the content of the bought package with this product id and marks it
	 * (and its child structures) purchased. Sends SplashActivity.setPackageName with its name.
	 */
	public void purchasePackage(String sku) {
		db.openDB();
		Structure structure = db.getStructureByProductId(sku);
		db.closeDB();
		// The code treats an id of 0 as "no structure has this product id"; nothing is downloaded
		// then.
		if (structure.id == 0) {
			Log.e(TAG, "No package with product id " + sku);
			return;
		}
		// Sent before the request, so the name arrives even when the download fails.
		send(SplashActivity.setPackageName, structure.name);

		// The request uses the structure id, not the product id.
		String answer = httpGetRequest(baseUrl + "package.php?id=" + structure.id);
		// A failed request or an unreadable answer is only logged, and the purchase below is still
		// recorded.
		if (answer != null) {
			try {
				// true selects the package layout for exercise and theory links.
				installContent(new JSONObject(answer), true, 0);
			} catch (JSONException e) {
				Log.e(TAG, "Package " + sku + " not read : " + e.getMessage());
			}
		}
		// After the content is stored, so that its exercises get unlocked as well.
		db.openDB();
		db.setStructurePurchase(structure.id);
		db.closeDB();
	}

	// Content targets, structures, their links and bulk purchases.
	private void installStructures(JSONObject json) throws JSONException {
		// Unlike installContent's array helper, getJSONArray throws on a missing key, so a
		// structure answer must hold all four lists.
		JSONArray targets = json.getJSONArray("content_targets");
		JSONArray structures = json.getJSONArray("structures");
		JSONArray links = json.getJSONArray("structure_links");
		JSONArray bulkPurchases = json.getJSONArray("bulk_purchases");
		// One total over all four loops. For example, with 2 targets, 10 structures, 10 links and
		// 3 bulk purchases, the 25th row reaches 100.
		int total = targets.length() + structures.length() + links.length() + bulkPurchases.length();
		int done = 0;

		// If any row throws, successfullTransaction is skipped; finally still ends the transaction
		// and closes the database.
		db.openDB();
		db.startTransaction();
		try {
			for (int i = 0; i < targets.length(); i++) {
				ContentTargets target = ContentTargets.convertContentTargets(targets.getJSONObject(i));
				db.insertIntoContentTarget(target.contentTargetId, target.name, target.allowsValidation, target.iconURL);
				progress(SplashActivity.structureInstallProgress, ++done, total);
			}
			for (int i = 0; i < structures.length(); i++) {
				JSONObject o = structures.getJSONObject(i);
				Structure structure = Structure.convertToStructure(o);
				// A null parent_id is stored as -1. A missing language becomes an empty string
				// through optString.
				structure.parent_id = o.isNull("parent_id") ? -1 : o.getInt("parent_id");
				structure.language = o.optString("language");
				// Every structure in the answer is marked available, whether it is new or updated.
				structure.is_available = true;
				// The existence check chooses update or insert, so a resent structure does not add
				// a second row.
				if (db.structureExists(structure.id)) {
					db.updateStructure(structure);
				} else {
					db.insertStructure(structure);
				}
				progress(SplashActivity.structureInstallProgress, ++done, total);
			}
			for (int i = 0; i < links.length(); i++) {
				StructureBelongsToContentTarget link = StructureBelongsToContentTarget.convertToStructureBelongsToContentTarget(links.getJSONObject(i));
				// getStructureByid finds a structure only through its link.
				if (db.getStructureByid(link.structureId).id != link.structureId) {
					db.insertIntoStructuresBelongsToContentTarget(link.structureId, link.contentTargetId, link.parentStructureId, link.displayOrder);
				}
				progress(SplashActivity.structureInstallProgress, ++done, total);
			}
			for (int i = 0; i < bulkPurchases.length(); i++) {
				BulkPurchase bulkPurchase = BulkPurchase.convertToBulkPurchase(bulkPurchases.getJSONObject(i));
				db.insertIntoBulkPurchases(bulkPurchase);
				// The bulk purchase's old package rows are deleted before the new ones go in, so
				// the stored list matches the answer even when packages were dropped.
				db.deleteFromBulkPurchasePackages(bulkPurchase.id);
				for (int packageId : bulkPurchase.structureIdsList) {
					db.insertIntoBulkPurchasePackages(bulkPurchase.id, packageId);
				}
				progress(SplashActivity.structureInstallProgress, ++done, total);
			}
			db.successfullTransaction();
		} finally {
			db.completeTransaction();
			db.closeDB();
		}
	}

	/**
	 * Tags, exercises with links, tips and tags, theories with links and tags: whatever the answer
	 * holds. A package answer has its links in the full key layout. progressWhat 0 sends no
	 * progress.
	 */
	private void installContent(JSONObject json, boolean packageLayout, int progressWhat) throws JSONException {
		// array returns an empty list for a missing key. That lets one method install a single
		// theory, all theories, a package or the start-up content.
		JSONArray tags = array(json, "tags");
		JSONArray exercises = array(json, "exercises");
		JSONArray exerciseLinks = array(json, "exercise_links");
		JSONArray tips = array(json, "tips");
		JSONArray exerciseTags = array(json, "exercise_tags");
		JSONArray theories = array(json, "theories");
		JSONArray theoryLinks = array(json, "theory_links");
		JSONArray theoryTags = array(json, "theory_tags");
		int total = tags.length() + exercises.length() + exerciseLinks.length() + tips.length() + exerciseTags.length()
				+ theories.length() + theoryLinks.length() + theoryTags.length();
		int done = 0;

		// Tags are written first, and exercises and theories before their links and tags, all in
		// one transaction that finally ends and closes.
		db.openDB();
		db.startTransaction();
		try {
			for (int i = 0; i < tags.length(); i++) {
				JSONObject o = tags.getJSONObject(i);
				Tag tag = new Tag();
				tag.id = o.getInt("tag_id");
				tag.name = o.getString("name");
				// A null topic_id is stored as -1.
				tag.topicId = o.isNull("topic_id") ? -1 : o.getInt("topic_id");
				if (db.tagExists(tag.id)) {
					db.updateTag(tag);
				} else {
					db.insertTag(tag);
				}
				progress(progressWhat, ++done, total);
			}
			for (int i = 0; i < exercises.length(); i++) {
				JSONObject o = exercises.getJSONObject(i);
				// structure_id is read from the same object and handed to the converter
				// separately.
				Exercise exercise = Exercise.convertToExerciseWithStructureId(o, o.getInt("structure_id"));
				if (db.exerciseExists(exercise.id)) {
					db.updateExercise(exercise);
				} else {
					db.insertExercise(exercise);
				}
				progress(progressWhat, ++done, total);
			}
			for (int i = 0; i < exerciseLinks.length(); i++) {
				// packageLayout only picks the converter that reads the link object's keys.
				ExerciseBelongsToStructure link = packageLayout
						? ExerciseBelongsToStructure.convertToExerciseBelongsToStructurePackageDownload(exerciseLinks.getJSONObject(i))
						: ExerciseBelongsToStructure.convertToExerciseBelongsToStructure(exerciseLinks.getJSONObject(i));
				// Exercise, structure and order are checked together before inserting, so a
				// repeated answer adds no duplicate link.
				if (!db.isExerciseBelongsToStructureAvailable(link.exerciseId, link.structureId, link.order)) {
					db.insertExerciseBelongsToStructure(link.exerciseId, link.structureId, link.order);
				}
				progress(progressWhat, ++done, total);
			}
			for (int i = 0; i < tips.length(); i++) {
				Tip tip = Tip.convertToTip(tips.getJSONObject(i));
				if (db.tipExists(tip.id)) {
					db.updateTip(tip);
				} else {
					db.insertTips(tip);
				}
				progress(progressWhat, ++done, total);
			}
			for (int i = 0; i < exerciseTags.length(); i++) {
				JSONObject o = exerciseTags.getJSONObject(i);
				// The same pair check as for links: an exercise's tag is inserted only once.
				if (!db.exercisehastagExists(o.getInt("exercise_id"), o.getInt("tag_id"))) {
					db.insertIntoExercisehastag(o.getInt("exercise_id"), o.getInt("tag_id"));
				}
				progress(progressWhat, ++done, total);
			}
			for (int i = 0; i < theories.length(); i++) {
				Theory theory = Theory.convertToTheory(theories.getJSONObject(i));
				// Every theory received is marked available; theoryExistsByCount picks update or
				// insert.
				theory.is_available = true;
				if (db.theoryExistsByCount(theory.id)) {
					db.updateTheory(theory);
				} else {
					db.insertTheory(theory);
				}
				progress(progressWhat, ++done, total);
			}
			for (int i = 0; i < theoryLinks.length(); i++) {
				TheoryBelongsToStructure link = packageLayout
						? TheoryBelongsToStructure.convertToTheoryBelongsToStructurePackageDownload(theoryLinks.getJSONObject(i))
						: TheoryBelongsToStructure.convertToTheoryBelongsToStructure(theoryLinks.getJSONObject(i));
				if (!isTheoryLinked(link)) {
					db.insertTheoryBelongsToStructure(link.theoryId, link.structureId, link.order);
				}
				progress(progressWhat, ++done, total);
			}
			for (int i = 0; i < theoryTags.length(); i++) {
				JSONObject o = theoryTags.getJSONObject(i);
				// A theory's tag is inserted only when the pair is not yet stored.
				if (!db.theoryHasTagExists(o.getInt("theory_id"), o.getInt("tag_id"))) {
					db.insertIntoTheoryHasTags(o.getInt("theory_id"), o.getInt("tag_id"));
				}
				progress(progressWhat, ++done, total);
			}
			db.successfullTransaction();
		} finally {
			db.completeTransaction();
			db.closeDB();
		}
	}

	/**
	 * Runs inside installContent's open transaction. It scans the theories already linked to the
	 * structure and matches on theory id only, ignoring order.
	 */
	private boolean isTheoryLinked(TheoryBelongsToStructure link) {
		for (Theory theory : db.getTheoryArticlesForStructureId(link.structureId)) {
			if (theory.id == link.theoryId) {
				return true;
			}
		}
		return false;
	}

	// Unzips the image archives into ZenreFen.sdPath; progress follows the bytes read.
	private void unzip(ArrayList<byte[]> archives) throws IOException {
		// The target folder is created if needed.
		File dir = new File(ZenreFen.sdPath);
		dir.mkdirs();
		// Totals are in compressed bytes summed over all archives, so one percentage spans them
		// all; archives of 600 and 400 bytes give a total of 1000.
		int total = 0;
		int done = 0;
		for (byte[] archive : archives) {
			total += archive.length;
		}
		// One buffer is reused for every entry of every archive.
		byte[] buffer = new byte[8192];
		for (byte[] archive : archives) {
			ByteArrayInputStream bytes = new ByteArrayInputStream(archive);
			ZipInputStream zip = new ZipInputStream(bytes);
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						// The pages look images up by file name in sdPath, so folders in the
						// archive are left out.
						FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
						try {
							int n;
							// zip.read returns -1 at the end of the current entry, so this loop
							// copies exactly one file.
							while ((n = zip.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
						} finally {
							out.close();
						}
					}
					// Bytes consumed so far are the earlier archives plus this archive's length
					// minus what the stream still holds. For the 600 and 400 example, with 300
					// bytes left in the second, that is (600 + 400 - 300) * 100 / 1000 = 70.
					progress(SplashActivity.zipDecompressProgress, done + archive.length - bytes.available(), total);
				}
			} finally {
				zip.close();
			}
			// done advances by whole archives only, after each one is closed.
			done += archive.length;
		}
		// The per-entry figure can stop short of 100, because bytes after the last entry are never
		// counted, so a final 100 is always sent. It is sent even when there were no archives.
		progress(SplashActivity.zipDecompressProgress, 1, 1);
	}

	/**
	 * GETs the url; progressWhat (0 for none) gets the percentage read while the length is known.
	 */
	private byte[] download(String url, int progressWhat) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		try {
			int status = connection.getResponseCode();
			// Any status other than 200 throws, including redirects and 304, and the caller then
			// fails.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			// The length is -1 when the server sends none, and then no progress is sent at all.
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					// With a known length, each chunk reports bytes read against it; progress caps
					// the result at 100 if the body runs longer.
					if (length > 0) {
						progress(progressWhat, out.size(), length);
					}
				}
			} finally {
				in.close();
			}
			// The whole body is held in memory and returned as one array.
			return out.toByteArray();
		} finally {
			// Runs on every path, including the status error thrown above.
			connection.disconnect();
		}
	}

	/**
	 * All server answers are read as UTF-8. The checked UnsupportedEncodingException is an
	 * IOException, which is why the method declares it.
	 */
	private static String text(byte[] bytes) throws IOException {
		return new String(bytes, "UTF-8");
	}

	/**
	 * Gives callers an empty list for a missing or non-array key instead of throwing.
	 */
	private static JSONArray array(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	// Dates come as "yyyy-MM-dd HH:mm:ss", so they compare as text.
	private static boolean isNewer(String date, String storedDate) {
		// A stored null counts as older than anything; a new date of null never counts as newer.
		return storedDate == null || (date != null && date.compareTo(storedDate) > 0);
	}

	// Sends the percentage only when it changed, so large answers do not flood the handler.
	private void progress(int what, int done, int total) {
		// The long arithmetic keeps done * 100 from overflowing on large byte counts; 5000 of
		// 20000 gives 25. A total of 0 reports 100, and the result is capped at 100.
		int percent = total > 0 ? (int) Math.min(100, done * 100L / total) : 100;
		// Code 0 means send nothing and leaves lastWhat and lastPercent untouched.
		if (what != 0 && (what != lastWhat || percent != lastPercent)) {
			lastWhat = what;
			lastPercent = percent;
			send(what, String.valueOf(percent));
		}
	}

	private void send(int what, Object obj) {
		// sendToTarget queues the message on the handler's own thread, so this can be called from
		// the thread running the sync.
		Message.obtain(handler, what, obj).sendToTarget();
	}
}
