/*
 * Adapter for message Data rows. Each row shows messageTitle, createTime and messageContent, each
 * passed through StringUtil.formatStr. addDatas swaps in the whole list and refreshes. Row views
 * are recycled through a ViewHolder kept in the tag, so the three TextViews are found only once
 * per inflated row.
 */
package com.telnerex.ralvivex.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivex.model.Data;
import com.ralvivex.utils.StringUtil;
import com.telnerex.App;
import com.telnerex.ralvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages: title, time and text. addDatas replaces the rows, as a pull reloads them all.
 */
public class MsgAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Data> datas = new ArrayList<>();

    public MsgAdapter(Context context) {
        inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clearing before addAll makes this a replacement, so reloading the same 10 messages shows 10,
     * not 20. A null list throws in addAll after the old rows have already been cleared.
     */
    public void addDatas(List<Data> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Data bean = datas.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout_ attributes of the XML root are not applied, and the
            // list gives the row default layout params.
            convertView = inflater.inflate(R.layout.msg_item, null, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.msgTitle);
            viewHolder.time = (TextView) convertView.findViewById(R.id.msgTime);
            viewHolder.content = (TextView) convertView.findViewById(R.id.msgContent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set on every call, so a reused row never keeps an older message's
        // text.
        viewHolder.title.setText(StringUtil.formatStr(bean.messageTitle));
        viewHolder.time.setText(StringUtil.formatStr(bean.createTime));
        viewHolder.content.setText(StringUtil.formatStr(bean.messageContent));
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView time;
        TextView content;
    }
}
