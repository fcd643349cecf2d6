/*
 * Shows filter tiles, one per Data row, each labelled with either its infrastructure name or its
 * bicycle model name; the isInfrastructure flag picks which. The selectors list holds the ids of
 * the chosen tiles. setSelectors toggles one id and reset clears all of them, and both redraw.
 * getView draws a tile as pressed when its id for the current mode is in that list. Each tile is a
 * quarter of the screen width less 40, and half as tall as it is wide.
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
import com.ralvivex.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle Filter adapter
 */
public class VehickeFilterAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Data> datas = new ArrayList<>();
	/**
	 * Returns the selection list itself, not a copy, so a caller's changes to it show up on the
	 * next redraw.
	 */
	public List<String> getSelectors() {
		return selectors;
	}

	/**
	 * Chooses which id and name fields of Data are used; false means the bicycle model fields.
	 */
	private boolean isInfrastructure=false;
	private List<String> selectors;

	public VehickeFilterAdapter(Context context) {

		this.context = context.getApplicationContext();
		selectors = new ArrayList<String>();
		inflater = (LayoutInflater) App.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not redraw; set it before rows are shown, or follow it with a call that notifies.
	 */
	public void setInfrastructure(boolean isInfrastructure) {
		this.isInfrastructure = isInfrastructure;
	}

	/**
	 * Toggles one id: it is removed if present and appended otherwise, then the list redraws.
	 * Example: with [a], calling with a leaves [], and then calling with b gives [b].
	 */
	public void setSelectors(String id) {
		if(selectors.size()==0){
			selectors.add(id);
		}else{
			if(selectors.contains(id)){
				selectors.remove(id);
			}else{
				selectors.add(id);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Appends the given ids to any already selected, without redrawing; a null or empty list is
	 * ignored.
	 */
	public void initSelectors(List<String> list){
		if(list!=null&&list.size()>0)
			this.selectors.addAll(list);
	}
	public void reset(){
		selectors.clear();
		notifyDataSetChanged();
	}
	/**
	 * Appends to the current rows rather than replacing them; call clear first for a fresh list.
	 */
	public void add(List<Data> data){
		this.datas.addAll(data);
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

		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.vehicle_filter_item, null,
					false);
			viewHolder.bikeTypeName = (TextView) convertView
					.findViewById(R.id.bikeTypeName);
			viewHolder.filterLL = (LinearLayout) convertView
					.findViewById(R.id.filterLL);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Measures the tile with no size limits before its layout params are changed below.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		viewHolder.filterLL.measure(w, h);

		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)viewHolder.filterLL.getLayoutParams();
		// Example: a screen width of 1080 gives a width of 1080 / 4 - 40 = 230 and a height of
		// 115.
		params.width = (UIUtil.getScreenWidth(context) / 4) - 40;
		params.height=params.width/2;
		viewHolder.filterLL.setLayoutParams(params);
		// Selection state and background are reset on each bind so a recycled tile does not keep
		// the pressed look of the row it showed before.
		viewHolder.filterLL.setSelected(false);
		viewHolder.bikeTypeName.setSelected(false);
		viewHolder.filterLL.setBackgroundResource(R.mipmap.ic_fliter_normal);
		if(selectors!=null&&selectors.size()>0){
			// Which Data id is matched depends on the mode, the same flag that picks the label
			// below.
			if (isInfrastructure){
				if(selectors.contains(bean.infrastructureId)){
					viewHolder.filterLL.setBackgroundResource(R.mipmap.ic_fliter_press);
					viewHolder.bikeTypeName.setSelected(true);
				}
			}else{
				if(selectors.contains(bean.bicycleModelId)){
					viewHolder.filterLL.setBackgroundResource(R.mipmap.ic_fliter_press);
					viewHolder.bikeTypeName.setSelected(true);
				}
			}
		}

		if (isInfrastructure){
			viewHolder.bikeTypeName.setText(bean.infrastructureName);
		}else{
			viewHolder.bikeTypeName.setText(bean.bicycleModelName);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView bikeTypeName;
		private LinearLayout filterLL;
	}
}
