/*
 * Adapter for the wallet's CouponData rows. Each row shows the face value through the payAmount
 * format, plus the coupon name, activity name, usable range and expiry through the
 * couponExpiration format. add swaps in a new list, clear empties it, and both refresh the list.
 * Row views are recycled through a ViewHolder kept in the tag, so the five TextViews are found
 * only once per inflated row. The stored context is used only to read those two format strings in
 * getView.
 */
package com.telnerex.ralvivex.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivex.model.CouponData;
import com.ralvivex.utils.StringUtil;
import com.telnerex.App;
import com.telnerex.ralvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons of the wallet. add replaces the rows (the wallet adds the same list again on every
 * reload); a null list leaves it empty.
 */
public class CouponAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CouponData> datas = new ArrayList<>();

    public CouponAdapter(Context context) {
        // Holding the application context instead of the given one means the adapter does not keep
        // the calling screen reachable.
        this.context = context.getApplicationContext();
        inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clearing first makes this a replacement: adding the same 4 coupons on two reloads shows 4
     * rows, not 8.
     */
    public void add(List<CouponData> data) {
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CouponData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponData bean = datas.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated with a null parent, so the root's layout_ attributes from the
            // XML are not applied.
            convertView = inflater.inflate(R.layout.coupon_item, null, false);
            viewHolder.faceValue = (TextView) convertView.findViewById(R.id.couponFaceValue);
            viewHolder.couponName = (TextView) convertView.findViewById(R.id.couponName);
            viewHolder.activityName = (TextView) convertView.findViewById(R.id.couponActivityName);
            viewHolder.usableRange = (TextView) convertView.findViewById(R.id.couponUsableRange);
            viewHolder.expirationTime = (TextView) convertView.findViewById(R.id.couponExpirationTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // payAmount is a format string filled with one argument, the amount produced by
        // StringUtil.formatAmount.
        viewHolder.faceValue.setText(String.format(context.getString(R.string.payAmount), StringUtil.formatAmount(bean.faceValue)));
        viewHolder.couponName.setText(StringUtil.formatStr(bean.couponName));
        viewHolder.activityName.setText(StringUtil.formatStr(bean.activityName));
        viewHolder.usableRange.setText(StringUtil.formatStr(bean.usableRange));
        // couponExpiration is filled in the same way, with the expiration time from formatStr.
        viewHolder.expirationTime.setText(String.format(context.getString(R.string.couponExpiration), StringUtil.formatStr(bean.expirationTime)));
        return convertView;
    }

    private class ViewHolder {
        TextView faceValue;
        TextView couponName;
        TextView activityName;
        TextView usableRange;
        TextView expirationTime;
    }
}
