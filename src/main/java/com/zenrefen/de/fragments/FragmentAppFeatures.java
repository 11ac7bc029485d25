/*
 * Shows a bundled HTML page, "appfeature.html", in a WebView, with the back button and the logo
 * both acting as back. onCreateView inflates the layout and then runs init, initViews, setViews
 * and viewEventListeners in turn, each step using views found by the step before it.
 */
package com.zenrefen.de.fragments;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zenrefen.de.R;
import com.zenrefen.de.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FragmentAppFeatures extends Fragment {

    public static final String TAG = "FragmentAppFeatures";
    View mainView;
    private WebView mWebViewAppFeatures;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_app_features, null);

        init();
        return mainView;
    }


    private void init() {
        initViews();
    }

    private void initViews() {
        mWebViewAppFeatures = (WebView) mainView.findViewById(R.id.web_app_features);

        setViews();
    }

    private void setViews() {

        // A transparent background lets the layout behind the WebView show through.
        mWebViewAppFeatures.setBackgroundColor(0x00000000);
        mWebViewAppFeatures.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        String _data = "";

        try {
            AssetManager am = getResources().getAssets();
            InputStream is = am.open("appfeature.html");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads one byte at a time until read returns -1 at the end of the stream.
            int i = is.read();
            while (i != -1) {
                baos.write(i);
                i = is.read();
            }
            // toString decodes the bytes with the platform's default charset.
            _data = baos.toString();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();

            // On a read error _data stays empty, so the WebView loads an empty page.
            Log.e(TAG, "Error in readFile : " + e.getMessage());
        }

        Log.i(TAG, "_data : " + _data);

        // The asset base URL makes relative links and images in the page resolve against the app's
        // assets folder.
        mWebViewAppFeatures.loadDataWithBaseURL("file:///android_asset/", _data, "text/html", "UTF-8", null);

        viewEventListeners();
    }

    private void viewEventListeners() {
        ((ImageView) mainView.findViewById(R.id.btn_action_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both images only trigger the activity's back handling.
                getActivity().onBackPressed();
            }
        });

        ((ImageView) mainView.findViewById(R.id.img_action_logo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

    }
}
