/*
 * Shows a list of in-use bike statistics: each Data row is inflated from nav_top_bike_inuse_item
 * and filled with its name, value and unit. Rows whose itemType equals Config.UNIT_HOUR treat
 * itemValue as seconds and split it between a leading count in the hourValueLL block and the main
 * value field. All other rows hide that block. addData replaces the whole list, clear empties it,
 * and both redraw the list.
 */
package com.telnerex.ralvivex.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerex.App;
import com.telnerex.ralvivex.R;
import com.ralvivex.model.Data;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * BikeInUse adapter
 */
public class BikeInUseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Application context of the one passed in; getView uses it only to look up the unit strings.
	 */
	private Context context;
	private List<Data> datas = new ArrayList<>();

	public BikeInUseAdapter(Context context) {

		this.context = context.getApplicationContext();
		inflater = (LayoutInflater) App.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the rows rather than appending: the old rows are dropped before the new ones are
	 * copied in, so the caller's list object is not kept.
	 */
	public void addData(List<Data> datas){
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	public void clear(){
		this.datas.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Data getItem(int position) {

		// Only an empty list yields null; a position outside a non-empty list still throws from
		// List.get.
		return datas != null && datas.size() > 0 ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		Data bean = datas.get(position);

		// A row is inflated and its views cached in a ViewHolder only when the ListView offers no
		// recycled row; otherwise the holder stored in the tag is reused.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.nav_top_bike_inuse_item,
					null, false);
			viewHolder.itemUnit = (TextView) convertView
					.findViewById(R.id.itemUnit);
			viewHolder.itemValue = (TextView) convertView
					.findViewById(R.id.itemValue);
			viewHolder.itemName = (TextView) convertView
					.findViewById(R.id.itemName);
			viewHolder.hourValueTv = (TextView) convertView
					.findViewById(R.id.hourValueTv);
			viewHolder.hourValueLL = (LinearLayout) convertView
					.findViewById(R.id.hourValueLL);
			viewHolder.hourValueUnit = (TextView) convertView
					.findViewById(R.id.hourValueUnit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Name, value and unit are written on every call so a recycled row never keeps text from
		// the row it showed before; the hour branch below may overwrite the value and units.
		String second="";
		viewHolder.itemUnit.setText(bean.itemUnit);
		viewHolder.itemName.setText(bean.itemName);

		viewHolder.itemValue.setText(bean.itemValue);
		// value is a number of seconds; show it as hour/minute or minute/second
		if (!StringUtil.isEmptyOrNull(bean.itemType)&&bean.itemType.equals(Config.UNIT_HOUR)) {
			// An hour-type row with an empty value hides the hour block and skips the conversion
			// below.
			viewHolder.hourValueLL.setVisibility(StringUtil.isEmptyOrNull(bean.itemValue) ? View.GONE : View.VISIBLE);
			second=bean.itemValue;
			if(!StringUtil.isEmptyOrNull(second)){
				// Example: 3725 seconds gives hour 1 (3725 / 3600 rounded down), a remainder of
				// 125 and minute 2; the leftover 5 seconds are not shown.
				if(Integer.parseInt(second)>=3600){
					int hour=new BigDecimal(second).divideToIntegralValue(new BigDecimal("3600")).intValue();
					BigDecimal bigHour=new BigDecimal(second).subtract(new BigDecimal(String.valueOf(hour*3600)));
					int minute=bigHour.divideToIntegralValue(new BigDecimal("60")).intValue();
					viewHolder.hourValueTv.setText(String.valueOf(hour));
					viewHolder.itemValue.setText(String.valueOf(minute));
					viewHolder.itemUnit.setText(context.getString(R.string.minute));
					viewHolder.hourValueUnit.setText(context.getString(R.string.hour));
				}else{
					// Example: 45 seconds shows 0 in the minute slot and 45 with the seconds unit.
					if(Integer.parseInt(second)<60){
						viewHolder.itemValue.setText(second);
						viewHolder.hourValueTv.setText("0");
						viewHolder.itemUnit.setText(context.getString(R.string.secondUnit));
						viewHolder.hourValueUnit.setText(context.getString(R.string.minute));
					}else{
						// Example: 150 seconds gives 150 / 60 = 2 minutes shown beside 0 hours;
						// the other 30 seconds are dropped by integer division.
						int minu=Integer.parseInt(second)/60;
						viewHolder.itemValue.setText(String.valueOf(minu));
						viewHolder.hourValueTv.setText("0");
						viewHolder.itemUnit.setText(context.getString(R.string.minute));
						viewHolder.hourValueUnit.setText(context.getString(R.string.hour));
					}
				}
			}
		}else{
			// Non-hour rows always hide the hour block, which also hides it on a recycled row that
			// last showed an hour-type item.
			viewHolder.hourValueLL.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation, so getView does not search the layout on
	 * every bind.
	 */
	private class ViewHolder {
		private TextView itemUnit;
		private TextView itemValue;
		private TextView hourValueTv,itemName,hourValueUnit;
		private LinearLayout hourValueLL;
	}

}
