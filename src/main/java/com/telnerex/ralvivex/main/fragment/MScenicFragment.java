package com.telnerex.ralvivex.main.fragment;

import android.os.Bundle;

/**
 * The search screen's tab of scenic spots: the same list as the stations tab.
 */
public class MScenicFragment extends MDotFragment {

    public static MScenicFragment newInstance(String title) {
        MScenicFragment fragment = new MScenicFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }
}
