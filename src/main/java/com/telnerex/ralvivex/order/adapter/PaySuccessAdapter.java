package com.telnerex.ralvivex.order.adapter;

import android.content.Context;

import com.telnerex.ralvivex.sidebar.adapter.RIdingRecordItemAdapter;

/**
 * The ride statistics tiles on the trip summary: the same tiles as a riding record's.
 */
public class PaySuccessAdapter extends RIdingRecordItemAdapter {

    public PaySuccessAdapter(Context context) {
        super(context);
    }
}
