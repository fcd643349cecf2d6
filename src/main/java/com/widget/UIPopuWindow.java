/*
 * Shows a full-width popup below an anchor view with a shop's details: start and end lines,
 * distance, travel time and two grids of shop entries. The constructor inflates the layout, and
 * seupAttr binds its views and two adapters, so both must finish before any setter runs. setData
 * fills most fields from a Data object and works out distance from the saved location.
 * setStartAddress, setDuration and setTravalDistance then overwrite single fields. showPopupWindow
 * toggles between showing and dismissing, and tapping the detail area also dismisses.
 */
package com.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.telnerex.App;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.main.adapter.ShopDetailAdapter;
import com.ralvivex.model.Data;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.widget.UIGridView;
import com.ralvivex.widget.UIRoundAngleTextView;
import com.utilities.BaiduMapUtil;

import java.math.BigDecimal;

public class UIPopuWindow extends PopupWindow {

	/**
	 * Root view inflated from shop_detail_top; seupAttr looks up every view field inside it.
	 */
	private View conentView;
	private Context context;
	private UIGridView shopBikeTypeGridView,shopServiceGridView;
	private ImageView ivEndIcon;
	private TextView travalDistance,travalUnit,showDetailEnd,showDetailStart;;
	private TextView minute;
	/**
	 * Both grids use the same adapter class, told apart by setType: 1 for the service grid and 2
	 * for the vehicle grid.
	 */
	private ShopDetailAdapter shopServiceAdapter,shopBikeAdapter;
	private UIRoundAngleTextView shopType;
	private LinearLayout shopDetailLL;

	@SuppressWarnings("deprecation")
	public UIPopuWindow(final Activity context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the width and height set below decide the popup's size.
		conentView = inflater.inflate(R.layout.shop_detail_top, null);
		// Binding has to follow inflation because seupAttr searches conentView.
		seupAttr();
		// The display width is used so the popup spans the whole screen.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(conentView);
		setWidth(w);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(false);
		setOutsideTouchable(false);
		update();
		// Colour 0 is fully transparent, so only the inflated layout is drawn.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
	}

	private void seupAttr() {
		travalUnit = (TextView) conentView.findViewById(R.id.travalUnit);
		travalDistance = (TextView) conentView.findViewById(R.id.travalDistance);
		minute = (TextView) conentView.findViewById(R.id.minute);
		shopServiceGridView = (UIGridView) conentView.findViewById(R.id.shopInfrastructureGridView);
		shopBikeTypeGridView = (UIGridView) conentView.findViewById(R.id.shopVehicleModelGridView);
		shopServiceAdapter = new ShopDetailAdapter(context);
		shopServiceGridView.setAdapter(shopServiceAdapter);
		shopBikeAdapter = new ShopDetailAdapter(context);
		shopBikeTypeGridView.setAdapter(shopBikeAdapter);
		shopBikeAdapter.setType(2);
		shopServiceAdapter.setType(1);
		ivEndIcon = (ImageView) conentView.findViewById(R.id.endIcon);
		shopType = (UIRoundAngleTextView) conentView.findViewById(R.id.shopType);
		showDetailEnd = (TextView) conentView.findViewById(R.id.showDetailEnd);
		showDetailStart = (TextView) conentView.findViewById(R.id.showDetailStart);
		shopDetailLL = (LinearLayout) conentView.findViewById(R.id.shopDetail);
		shopDetailLL.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
	}

	/**
	 * While showing, a second call closes the popup instead of showing it again; otherwise it
	 * drops down below parent.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent);
		} else {
			this.dismiss();
		}
	}

	public void setData(Data data,LatLng latLng) {
		shopDetailLL.setVisibility(View.VISIBLE);
		// Each list is added only when it holds entries; a null or empty list leaves that
		// adapter's current entries as they are.
		if(data.shopVehicleModelList!=null&&data.shopVehicleModelList.size()>0){
			shopBikeAdapter.addAll(data.shopVehicleModelList);
		}
		if(data.shopInfrastructureList!=null&&data.shopInfrastructureList.size()>0){
			shopServiceAdapter.addAll(data.shopInfrastructureList);
		}
		// Type 0 gets the netpoint icon, and every other type gets the scenic icon.
		if(data.type == 0){
			ivEndIcon.setImageResource(R.mipmap.ic_pop_detail_netpoint);
		}else{
			ivEndIcon.setImageResource(R.mipmap.ic_pop_detail_scenic);
		}
		// A null, empty or "0" shopType hides the badge. Any other value is parsed as an index
		// into the showType array, so "2" shows its third entry.
		if(StringUtil.isEmptyOrNull(data.shopType)){
			shopType.setVisibility(View.GONE);
		}else if(data.shopType.equals("0")){
			shopType.setVisibility(View.GONE);
		}else{
			shopType.setVisibility(View.VISIBLE);
			shopType.setText(context.getResources().getStringArray(R.array.showType)[Integer.parseInt(data.shopType)]);
		}
		// The start line uses the address stored in preferences, not the latLng argument.
		showDetailStart.setText(String.format(context.getString(R.string.showDetailStart), StringUtil.formatStr(App.getInstance().getPreUtils().locAddr.getValue())));
		showDetailEnd.setText(String.format(context.getString(R.string.showDetailEnd), StringUtil.formatStr(data.name)));
		try{
			// "4.9E-324" is the value stored when no location has been obtained
			if(StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().lat.getValue()) 
					|| StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().lng.getValue())
					|| "4.9E-324".equals(App.getInstance().getPreUtils().lat.getValue())
					|| "4.9E-324".equals(App.getInstance().getPreUtils().lng.getValue())){
				travalDistance.setText("0");
				travalUnit.setText(context.getString(R.string.metreCn));
			}else{
				// The saved location becomes the second point. BaiduMapUtil supplies the distance
				// text and a unit, where "M" selects metres and anything else kilometres.
				LatLng cLatLng = new LatLng(Double.parseDouble(App.getInstance().getPreUtils().lat.getValue()),Double.parseDouble(App.getInstance().getPreUtils().lng.getValue()));
				travalDistance.setText(BaiduMapUtil.getShopDistance(latLng, cLatLng));
				if(BaiduMapUtil.getShopUnit(latLng, cLatLng).equals("M")){
					travalUnit.setText(context.getString(R.string.metreCn));
				}else{
					travalUnit.setText(context.getString(R.string.kmeterCn));
				}
			}
		}catch (Exception e){
			// Any failure, such as a saved coordinate that does not parse, falls back to 0 metres,
			// as in the no-location case.
			travalDistance.setText("0");
			travalUnit.setText(context.getString(R.string.metreCn));
		}
	}
	/**
	 * Replaces only the start line that setData built from the stored address.
	 */
	public void setStartAddress(String startAddress){
		showDetailStart.setText(String.format(context.getString(R.string.showDetailStart), startAddress));
	}
	/**
	 * Divides duration by 60 to two decimals with half-even rounding, then intValue drops the
	 * fraction: 150 gives 2.50 and shows 2, and 119 gives 1.98 and shows 1.
	 */
	public void setDuration(int duration){
		try {
			BigDecimal bg = new BigDecimal(String.valueOf(duration));
			minute.setText(String.valueOf(bg.divide(new BigDecimal("60"), 2, BigDecimal.ROUND_HALF_EVEN).intValue()));
		} catch (Exception e) {
			minute.setText("0");
		}
	}

	/**
	 * Below 1000 the raw value is shown in metres, so 850 shows "850". From 1000 up, its string
	 * goes to StringUtil.showScenicDisInTraval and the unit becomes kilometres.
	 */
	public void setTravalDistance(int traDistance){
		if (traDistance<1000) {
			travalDistance.setText(String.valueOf(traDistance));
			travalUnit.setText(context.getString(R.string.metreCn));
		} else {
			travalDistance.setText(StringUtil.showScenicDisInTraval(String.valueOf(traDistance)));
			travalUnit.setText(context.getString(R.string.kmeterCn));
		}
	}

}
