package com.zenrefen.de;

import android.content.Context;
import android.os.Handler;

import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.utils.Log;

/**
 * The Class JavascriptInterface.
 */
public class JavascriptInterface {

	/** The m context. */
	Context mContext;

	/** The save text. */
	String saveText = "";
	
	/** The type. */
	
	renderType type ;
	
	/** The id. */
	int ID;

	/** The Constant TAG. */
	public static final String TAG = "JavascriptInterface";
	
	/**
	 * The Enum renderType.
	 */
	public enum renderType 
	{
		
		Structure,
		Exercise, 
		Theory,
		Watchlist,
		Exam};

	Handler mHandler; 

	/**
	 * Instantiates a new javascript interface.
	 *
	 * @param context the context
	 * @param type the type
	 * @param id the id
	 */
	public JavascriptInterface(Context context,renderType type , int id) {
		mContext = context;
		this.type  = type;
		this.ID = id;

	}

	public JavascriptInterface(final Context context, final renderType type,final  int id,Handler mHandler) {
		mContext = context;
		this.type  = type;
		this.ID = id;
		this.mHandler = mHandler;
	}

	/**
	 * Send to android.
	 *
	 * @param saveText the save text
	 */
	@android.webkit.JavascriptInterface
	public void sendToAndroid(String saveText){
		// The text is kept on the instance, so it holds the last value sent.
		this.saveText =  saveText;

		
		// Each call makes its own database helper, and every branch opens and closes it around a
		// single write.
		DBZenreFen mDBZenreFen = new DBZenreFen(mContext);
		
		// Type and ID are fixed by the constructor, so one instance always writes to the same kind
		// of row. Watchlist and Exam fall to the default and save nothing.
		switch (type) 
		{
		case Structure:
			mDBZenreFen.openDB();
			Log.i(TAG, "Structure" + " : save loaded html");
			mDBZenreFen.setStructureLoaded(this.ID,this.saveText);
			mDBZenreFen.closeDB();
			break;
		case Exercise:
			mDBZenreFen.openDB();
			Log.i(TAG, "Exercise" + " : save loaded html");
			mDBZenreFen.setExerciseLoaded(this.ID,this.saveText);
			mDBZenreFen.closeDB();
			break;
		case Theory:
			mDBZenreFen.openDB();
			Log.i(TAG, "Theory" + " : save loaded html");
			Log.i(TAG, "Theory" + " : html : " + this.saveText );
			mDBZenreFen.setTheoryLoaded(this.ID,this.saveText);
			mDBZenreFen.closeDB();
			break;

		default:
		
			break;
		}
	}
}
