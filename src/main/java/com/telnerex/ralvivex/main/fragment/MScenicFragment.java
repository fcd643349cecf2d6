package com.telnerex.ralvivex.main.fragment;

/**
 * The search screen's tab of scenic spots: the same list as the stations tab.
 */
public class MScenicFragment extends MDotFragment {

    public static MScenicFragment newInstance(String title) {
        return new MScenicFragment();
    }
}
