/*
 * Shows each InfrastructureData as a single label, and type decides which field. Type 2 shows
 * bicycleModelName, and any other value, including the default 0, shows infrastructureName.
 * getView reads type every time, so setType should be called before rows are drawn. addAll appends
 * and refreshes.
 */
package com.telnerex.ralvivex.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivex.model.InfrastructureData;
import com.telnerex.ralvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicle models (type 2) or facilities (type 1) of a station, one label each.
 */
public class ShopDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int type;
    private List<InfrastructureData> datas = new ArrayList<>();

    public ShopDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Changing the type does not refresh the list, so rows already on screen keep their old label
     * until they are drawn again.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void addAll(List<InfrastructureData> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public InfrastructureData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout's root must itself be a TextView, because the view is cast directly
            // below.
            convertView = inflater.inflate(R.layout.shop_detail_item, parent, false);
        }
        // For example, with type 2 a bicycle model row shows its model name, and with type 1 it
        // would show its infrastructureName instead.
        InfrastructureData bean = datas.get(position);
        ((TextView) convertView).setText(type == 2 ? bean.bicycleModelName : bean.infrastructureName);
        return convertView;
    }
}
