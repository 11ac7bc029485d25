/*
 * Base fragment that gives subclasses a shared public handler, a title, two menu visibility flags
 * and message codes for hiding the share and option menus.
 */
package com.zenrefen.de.fragments;

import android.os.Handler;

import androidx.fragment.app.Fragment;

public class FragmentWrapper extends Fragment {

    private static String TAG = "FragmentWrapper";
    public static final int HIDE_SHARE_MENU = 3150;
    public static final int HIDE_OPTION_MENU = 3151;

    public Handler mHandler;
    public String title;

    public boolean menuVisible = false;
    public boolean optionVisible = false;

}
