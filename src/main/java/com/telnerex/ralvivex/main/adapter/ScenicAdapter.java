/*
 * List adapter that shows each Data row as its name and a distance formatted by
 * StringUtil.showScenicDis. addAll appends rows and clear empties the list, and both refresh the
 * ListView. Row views are recycled, with a ViewHolder stored in each view's tag so the two
 * TextViews are looked up only once.
 */
package com.telnerex.ralvivex.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivex.model.Data;
import com.ralvivex.utils.StringUtil;
import com.telnerex.ralvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of stations or scenic spots: name and distance from the user.
 */
public class ScenicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The adapter owns this list. addAll copies the given elements into it, so later changes to
     * the caller's list do not change the rows.
     */
    private List<Data> datas = new ArrayList<>();

    public ScenicAdapter(Activity context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * This appends rather than replaces: calling it twice with the same 3 items shows 6 rows. A
     * caller that wants fresh rows calls clear first, as MDotFragment does.
     */
    public void addAll(List<Data> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void clear() {
        this.datas.clear();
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
        // The id is just the position, so ids are not stable when rows change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no view to reuse. Its holder goes into the tag, so
        // reused rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the row the list's layout params
            // without adding it to the list.
            convertView = inflater.inflate(R.layout.scenic_item, parent, false);
            viewHolder.scenicName = (TextView) convertView.findViewById(R.id.scenicName);
            viewHolder.scenicDistance = (TextView) convertView.findViewById(R.id.scenicDistance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Data bean = datas.get(position);
        // Both texts are set on every call, because a reused view still shows the previous row's
        // values.
        viewHolder.scenicName.setText(bean.name);
        viewHolder.scenicDistance.setText(StringUtil.showScenicDis(bean.distance));
        return convertView;
    }

    private class ViewHolder {
        private TextView scenicName;
        private TextView scenicDistance;
    }
}
