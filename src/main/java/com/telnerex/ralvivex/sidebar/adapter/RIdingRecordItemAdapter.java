/*
 * Adapter for ride statistic tiles. Each tile shows itemValue, itemUnit and itemName as stored,
 * with no formatting here, because SetupDatas formats the values when it builds the tiles. addData
 * replaces the tiles and refreshes. PaySuccessAdapter reuses this class unchanged for the trip
 * summary. Tile views are recycled through a ViewHolder kept in the tag.
 */
package com.telnerex.ralvivex.sidebar.adapter;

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
 * The tiles of a finished ride (SetupDatas.ridingRecordDetailDatas): value, unit and name.
 */
public class RIdingRecordItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Data> datas = new ArrayList<>();

    public RIdingRecordItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the tiles.
     */
    public void addData(List<Data> data) {
        // Clearing first means that setting the 3 tiles from ridingRecordDetailDatas twice still
        // shows 3 tiles.
        datas.clear();
        datas.addAll(data);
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
        // The id is the position, which is enough because the tiles are always replaced as a
        // whole.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Data bean = datas.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout_ attributes of the tile XML root are not applied.
            convertView = inflater.inflate(R.layout.ridingrecord_detail_item, null, false);
            viewHolder.itemValue = (TextView) convertView.findViewById(R.id.itemValue);
            viewHolder.itemUnit = (TextView) convertView.findViewById(R.id.itemUnit);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three texts are set on every call, so a reused tile shows only this item's values.
        viewHolder.itemValue.setText(bean.itemValue);
        viewHolder.itemUnit.setText(bean.itemUnit);
        viewHolder.itemName.setText(bean.itemName);
        return convertView;
    }

    private class ViewHolder {
        TextView itemValue;
        TextView itemUnit;
        TextView itemName;
    }
}
