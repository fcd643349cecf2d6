/*
 * List adapter for ride order records shown in RidingRecordInitActivity's list. addData appends,
 * clear empties, and both notify the list. getView binds each record through a recycled view
 * holder: it shows distances under 1 km in metres, trims the rent and return timestamps, shows the
 * payment row only for unpaid orders, and passes pay clicks with the row position to the listener
 * set through setOnAlertEventListener.
 */
package com.telnerex.ralvivex.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerex.App;
import com.telnerex.ralvivex.R;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.OrderInfoList;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.widget.UIRoundAngleTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RidingRecordInitAdapter extends BaseAdapter {

    /**
     * Never null; addData appends without replacing, so a caller reloading the list must call
     * clear first.
     */
    private List<OrderInfoList> datas = new ArrayList<OrderInfoList>();
    private LayoutInflater inflater;
    private Context context;
    private OnAlertEventListener onAlertEventListener;

    public RidingRecordInitAdapter(Context context) {
        // Only the application context is kept; it is used here to read the distance unit strings.
        this.context = context.getApplicationContext();
        inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addData(List<OrderInfoList> data) {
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
    public OrderInfoList getItem(int position) {
        // Returns null only when the list is empty; a position out of range still throws from
        // List.get.
        return datas != null && datas.size() > 0 ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderInfoList bean = datas.get(position);
        ViewHolder viewHolder;
        // A new row is inflated and its child views looked up once, then stored as the tag;
        // recycled rows reuse that holder instead of searching again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ridingrecordinit_item, null, false);
            viewHolder.bikeIcon = (ImageView) convertView.findViewById(R.id.bikeIcon);
            viewHolder.bikeName = (TextView) convertView.findViewById(R.id.bikeName);
            viewHolder.realPayAmount = (TextView) convertView.findViewById(R.id.realPayAmount);
            viewHolder.rentDate = (TextView) convertView.findViewById(R.id.rentDate);
            viewHolder.rentTime = (TextView) convertView.findViewById(R.id.rentTime);
            viewHolder.rentShopName = (TextView) convertView.findViewById(R.id.rentShopName);
            viewHolder.returnDate = (TextView) convertView.findViewById(R.id.returnDate);
            viewHolder.returnTime = (TextView) convertView.findViewById(R.id.returnTime);
            viewHolder.returnShopName = (TextView) convertView.findViewById(R.id.returnShopName);
            viewHolder.rideDistance = (TextView) convertView.findViewById(R.id.rideDistance);
            viewHolder.rideDistanceUnit = (TextView) convertView.findViewById(R.id.rideDistanceUnit);
            viewHolder.toPay = (UIRoundAngleTextView) convertView.findViewById(R.id.toPay);
            viewHolder.isNeedPayment = (LinearLayout) convertView.findViewById(R.id.isNeedPayment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bikeName.setText(StringUtil.formatStr(bean.bicycleModelName));
        viewHolder.rentShopName.setText(StringUtil.formatStr(bean.rentShopName));
        viewHolder.returnShopName.setText(StringUtil.formatStr(bean.returnShopName));
        viewHolder.realPayAmount.setText(StringUtil.formatAmount(bean.realPayAmount));
        viewHolder.rideDistance.setText(StringUtil.formatDis(bean.rideDistance));
        String dis = bean.rideDistance;
        // A missing distance shows "0.0" in kilometres.
        if (StringUtil.isEmptyOrNull(dis)) {
            viewHolder.rideDistance.setText("0.0");
            viewHolder.rideDistanceUnit.setText(context.getResources().getString(R.string.tripDistUnit));
        } else {
            // 不足1公里时以米为单位显示
            if (Double.parseDouble(bean.rideDistance) < 1) {
                BigDecimal distance = new BigDecimal(dis);
                viewHolder.rideDistance.setText(String.valueOf(distance.multiply(new BigDecimal("1000")).intValue()));
                viewHolder.rideDistanceUnit.setText(context.getResources().getString(R.string.disUnit));
            } else {
                viewHolder.rideDistance.setText(StringUtil.formatDis(bean.rideDistance));
                viewHolder.rideDistanceUnit.setText(context.getResources().getString(R.string.tripDistUnit));
            }
        }
        String ymd;
        String hms;
        if (!StringUtil.isEmptyOrNull(bean.rentTime)) {
            // The timestamp is split at its first space into a date part and a time part.
            ymd = bean.rentTime.split(" ")[0].trim();
            hms = bean.rentTime.split(" ")[1].trim();
            // A date part longer than five characters loses its first five, so yyyy-MM-dd becomes
            // MM-dd, and the time keeps its first five characters, so hh:mm:ss becomes hh:mm. A
            // shorter date part is shown unchanged with the full time.
            if (ymd.length() > 5) {
                viewHolder.rentDate.setText(ymd.substring(5, ymd.length()));
                viewHolder.rentTime.setText(hms.substring(0, 5));
            } else {
                viewHolder.rentDate.setText(ymd);
                viewHolder.rentTime.setText(hms);
            }
        } else {
            // Cleared so a recycled row does not keep the previous record's rent time.
            viewHolder.rentDate.setText("");
            viewHolder.rentTime.setText("");
        }

        if (!StringUtil.isEmptyOrNull(bean.returnTime)) {
            // Set back to visible because a recycled row may have been hidden for a record without
            // a return time.
            viewHolder.returnTime.setVisibility(TextView.VISIBLE);
            viewHolder.returnDate.setVisibility(TextView.VISIBLE);

            ymd = bean.returnTime.split(" ")[0].trim();
            hms = bean.returnTime.split(" ")[1].trim();
            if (ymd.length() > 5) {
                viewHolder.returnDate.setText(ymd.substring(5, ymd.length()));
                viewHolder.returnTime.setText(hms.substring(0, 5));
            } else {
                viewHolder.returnDate.setText(ymd);
                viewHolder.returnTime.setText(hms);
            }

        } else {
            viewHolder.returnTime.setVisibility(TextView.GONE);
            viewHolder.returnDate.setVisibility(TextView.GONE);
        }

        // Only orderStatus 1 shows the payment row; every other status hides it.
        if (bean.orderStatus == 1) {
            viewHolder.isNeedPayment.setVisibility(LinearLayout.VISIBLE);
        } else {
            viewHolder.isNeedPayment.setVisibility(LinearLayout.GONE);
        }

        // A new listener is set on each bind so the click reports this row's current position;
        // onAlertEventListener must be set before any pay button is clicked.
        viewHolder.toPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlertEventListener.clickEvent(position);
            }
        });

        return convertView;
    }

    public void setOnAlertEventListener(OnAlertEventListener onAlertEventListener) {
        this.onAlertEventListener = onAlertEventListener;
    }

    private class ViewHolder {
        ImageView bikeIcon;
        TextView bikeName;
        TextView rentTime;
        TextView returnTime;
        TextView realPayAmount;
        TextView rideDistance;
        TextView rideDistanceUnit;
        TextView rentDate;
        TextView returnDate;
        UIRoundAngleTextView toPay;
        TextView rentShopName;
        TextView returnShopName;
        LinearLayout isNeedPayment;
    }

}
