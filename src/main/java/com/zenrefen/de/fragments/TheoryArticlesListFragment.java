/*
 * Lists the theory articles of one structure inside a ViewPager page. It looks up HtmlViewFragment
 * by tag for purchase state, search mode, preloaded theories and navigation. onCreateView runs
 * init, initData, initAndSetViews and evenListeners in that order, each using what the previous
 * one created. Unbought structures reuse theories already held by HtmlViewFragment, while bought
 * ones are read from the database. While theories are not yet stored offline, a header row offers
 * to download them all. That download runs on a worker thread reporting through mHandler, which
 * drives a progress dialog and refreshes the list at the end.
 */
package com.zenrefen.de.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrefen.de.SplashActivity;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.adapters.TheoryArticlesAdapter;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.Theory;
import com.zenrefen.de.synchronize.StartupSync;
import com.zenrefen.de.utils.Log;

import java.util.ArrayList;

public class TheoryArticlesListFragment extends Fragment{

	public static final String TAG = TheoryArticlesListFragment.class.getCanonicalName();
	/**
	 * Read from the StructureId argument and used only when bought theories are loaded from the
	 * database.
	 */
	int structureId = 0;
        boolean isStructureBought;
	View mainView;
	DBZenreFen db;
	ViewPager pager;
    ListView listTheoryArticles;
    TheoryArticlesAdapter adapter;
    ArrayList<Theory> theoryArticlesLists;
    /**
     * Created anew by each downloadAllTheories call; the handler writes progress to whichever
     * dialog is current.
     */
    ProgressDialog pd;

    
    private boolean isFromSearch = false;
    int count = 0;
    
    /**
     * These stay null unless the download header is inflated, and evenListeners and the finish
     * case check for that.
     */
    RelativeLayout rrHeaderDownloadAll = null;
    ViewGroup header = null;
    
	public TheoryArticlesListFragment(){
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.fragment_theory_articles_list, null);
		// The container is taken to be the ViewPager hosting this page; its adapter is notified
		// after a theory is opened.
		pager = (ViewPager) container;
		try {
			// If there are no arguments, the exception is caught and every setup step after it is
			// skipped.
			structureId = getArguments().getInt("StructureId");
                        isStructureBought = ((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).isStructureBought();
                        
                        isFromSearch = ((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).isFromSearch();
			init();
			initData();
            initAndSetViews();
			evenListeners();
			Log.i(TAG, "Fragment Count : " + getActivity().getSupportFragmentManager().getBackStackEntryCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).setStructureName("");
		((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).setHeaderTitle();
		
		return mainView;
	}
	
	/**
	 * Initializes required dabase and arraylists
	 */
	private void init() {
		Log.i(TAG, "Init Called");
		db = new DBZenreFen(getActivity());
		theoryArticlesLists = new ArrayList<Theory>();
	}
	
	/**
	 * This method will initialise all data
	 */
	private void initData() {
		Log.i(TAG, "Init Data Called");
                
	        if (!this.isStructureBought) {
                    // Theories already loaded in HtmlViewFragment
                	theoryArticlesLists.addAll(((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).getTheories());
                        Log.i(TAG, "Total theory articles: " + theoryArticlesLists.size());
                } else {
                    // get theories from db
                	db.openDB();
	                theoryArticlesLists.addAll(db.getTheoryArticlesForStructureId(structureId));
	                db.closeDB();
	        }
	}
	
	/**
	 * This method will initialise views and set adapter 
	 */
	private void initAndSetViews() {
		Log.i(TAG, "Init and Setview Called");
		listTheoryArticles = (ListView) mainView.findViewById(R.id.list_theory_articles);
		
		// The header is added before setAdapter, which older ListView versions require for header
		// views. It appears only while theories are not downloaded and the list is not showing
		// search results.
		if(!ZenreFen.getIsTheoryDownloaded(getActivity()) && !isFromSearch)
			inflateHeaderToDownloadAllTheory();
		
		adapter = new TheoryArticlesAdapter(getActivity(), R.layout.single_theory_article_item, theoryArticlesLists, mHandler);
		listTheoryArticles.setAdapter(adapter);
		
		// An empty list shows the not-available text, which searchMessageDisplay may then reword
		// or hide.
		if(theoryArticlesLists.size() <= 0) {
			TextView t = (TextView) mainView.findViewById(R.id.theory_articles_txt_not_available);
			t.setVisibility(View.VISIBLE);
		}
		if(isFromSearch) {
			searchMessageDisplay();
		}
	}
	
	private void inflateHeaderToDownloadAllTheory() {
		LayoutInflater l = getActivity().getLayoutInflater();
		// Reuses the structure row layout with exercise lines and progress label hidden so the
		// header looks like a row. It is added as non-selectable, so it raises no item click.
		header = (ViewGroup) l.inflate(R.layout.single_parent_structure, listTheoryArticles, false);
		listTheoryArticles.addHeaderView(header, null, false);
		
		((LinearLayout) header.findViewById(R.id.ll_exercise_lines_container)).setVisibility(View.GONE);
		((TextView) header.findViewById(R.id.lbl_progress)).setVisibility(View.GONE);
		
		((TextView) header.findViewById(R.id.lbl_structure_title)).setText("Alle Merkzettel(Gratis) offline verf\u00fcgbar machen");
		((TextView) header.findViewById(R.id.lbl_structure_title)).setTextColor(Color.parseColor("#888888"));
		((TextView) header.findViewById(R.id.lbl_structure_subtitle)).setText("mehr als 600 Merkzettel, ~3.000 A4 Seiten, 1.000 Abbildungen, ca. 20 MB");
		((TextView) header.findViewById(R.id.lbl_structure_subtitle)).setSingleLine(false);
		((TextView) header.findViewById(R.id.lbl_structure_subtitle)).setTextColor(Color.parseColor("#888888"));
		
		// The inner container, not the header itself, receives the download click set up in
		// evenListeners.
		rrHeaderDownloadAll = (RelativeLayout) header.findViewById(R.id.rr_content_container);
	}
	
	// Updates the download progress dialog; 2007 marks the end of the download
	private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
        	// Payloads are parsed from their string form, so obj must print as an integer. The
        	// dialog max is 100, so each value is read out of 100.
        	switch (message.what) {
	            case SplashActivity.zipDecompressProgress:
	            	int completed_unzip = Integer.valueOf(message.obj.toString());
	            	pd.setProgress(completed_unzip);
	                break;
	            // Codes 1001 and 1003 reset the bar to 0, and 1002 sets it from the payload, in
	            // the same way as the named sync phases below.
	            case 1001:
	            	pd.setProgress(0);
	                break;
	            case 1002:
	            	int completed_lines = Integer.valueOf(message.obj.toString());
	                pd.setProgress(completed_lines);
	                break;
	            case 1003:
	            	pd.setProgress(0);
	                break;
	            case StartupSync.THEORIES_DOWNLOAD_START:
	            	pd.setProgress(0);
	                break;
	            case StartupSync.THEORIES_DOWNLOAD_PROGRESS:
	            	int completed_items = Integer.valueOf(message.obj.toString());
	                pd.setProgress(completed_items);
	                break;
	            case StartupSync.THEORIES_DOWNLOAD_FINISH:
	            	pd.setProgress(100);
	                break;
	            case StartupSync.THEORIES_INSTALL_START:
	            	pd.setProgress(0);
	                break;
	            case StartupSync.THEORIES_INSTALL_PROGRESS:
	            	int completed_installs = Integer.valueOf(message.obj.toString());
	                pd.setProgress(completed_installs);
	                break;
	            case StartupSync.THEORIES_INSTALL_FINISH:
	            	pd.setProgress(100);
	            	break;
                case 2007:
                	pd.setProgress(100);
                	
                    // Each download makes a new dialog, so this one is done with.
                    pd.dismiss();
                	// Removing the header takes the download offer away once the download has run.
                	if(header != null)
                		listTheoryArticles.removeHeaderView(header);
                	
                	// The list is redrawn with its current contents; theoryArticlesLists itself is
                	// not reloaded here.
                	adapter.refreshRecords(theoryArticlesLists);
                    
                    if(theoryArticlesLists.size() <= 0) {
            			TextView t=(TextView) mainView.findViewById(R.id.theory_articles_txt_not_available);
            			t.setVisibility(View.VISIBLE);
            		}
                	break;
	        }
        	
        	return false;
        }
    });
	/**
	 * This method will apply all event listeners on views
	 */
	private void evenListeners() {
		// Clicks on the non-selectable header never reach listClick.
		listTheoryArticles.setOnItemClickListener(listClick);
		
		if(rrHeaderDownloadAll != null)
			rrHeaderDownloadAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a connection the tap does nothing.
					if(ZenreFen.isOnline())
					downloadAllTheories();
				}
			});
	}
	
	private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition goes through the header-aware adapter, so the position still maps
			// to the right Theory when the header row is present.
			Theory content = (Theory) listTheoryArticles.getItemAtPosition(position);
			
			Log.i(TAG, "position : " + position);
        	((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).setIsOpenTheory(true);
            ((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).openTheory(content.id);
            // Tells the pager adapter its pages changed once the theory has been opened.
            pager.getAdapter().notifyDataSetChanged();
		}
	};
	
	private void searchMessageDisplay() {
		// A blank search phrase prompts for a term. With a phrase, an empty result list shows the
		// no-results text, and any results hide the message.
		if(((HtmlViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HtmlViewFragment")).searchPhrase.trim().equals("")) {
			TextView t=(TextView) mainView.findViewById(R.id.theory_articles_txt_not_available);
			t.setText(getActivity().getResources().getString(R.string.enter_search_term));
		}else if(theoryArticlesLists.size() <= 0) {
			TextView t=(TextView) mainView.findViewById(R.id.theory_articles_txt_not_available);
			t.setText(getActivity().getResources().getString(R.string.no_search_results_available_theory));
		}else {
			TextView t=(TextView) mainView.findViewById(R.id.theory_articles_txt_not_available);
			t.setVisibility(View.GONE);
		}
	}
	
	private void downloadAllTheories() {
		pd = null;
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled, so it stays until the 2007 message dismisses it.
		pd.setCancelable(false);
		pd.setTitle(getString(R.string.download_all_theory_dialog_text));
		pd.setMax(100);
		pd.show();
		
		// The sync runs off the calling thread. mHandler was built with the looper of the thread
		// that created the fragment, so progress and finish messages are handled on that thread.
		Thread t = new Thread(){
			@Override
			public void run() {
				StartupSync service = new StartupSync(getActivity(), mHandler);
				service.downloadAllTheories();
				
				// The 2007 message is sent once downloadAllTheories returns.
				Message m = new Message();
		       	m.what = 2007;
				mHandler.sendMessage(m);
			}
		};
		t.start();
	}
}
