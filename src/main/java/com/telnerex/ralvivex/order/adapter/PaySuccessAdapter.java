package com.telnerex.ralvivex.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivex.model.Data;
import com.telnerex.ralvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ride statistics tiles (itemName, itemValue, itemUnit) on the trip summary.
 */
public class PaySuccessAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Data> datas = new ArrayList<>();

    public PaySuccessAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list.
     */
    public void addData(List<Data> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Data getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pay_success_item, parent, false);
        }
        Data bean = datas.get(position);
        ((TextView) convertView.findViewById(R.id.itemName)).setText(bean.itemName);
        ((TextView) convertView.findViewById(R.id.itemValue)).setText(bean.itemValue);
        ((TextView) convertView.findViewById(R.id.itemUnit)).setText(bean.itemUnit);
        return convertView;
    }
}
