package com.quamezo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.telnerex.ralvivex.R;

/**
 * A utility class that creates a cluster icon from text.
 */
public class IconGenerator {

    private View mContainer;

    private TextView mTextView;
    private RelativeLayout closterBg;

    private final Context mContext;

    /**
     * One inflated view is reused for every icon, so text and background from earlier calls remain
     * until overwritten.
     */
    public IconGenerator(Context context) {
        mContext = context;
        mContainer = LayoutInflater.from(mContext).inflate(R.layout.polymerization_bubble, null);
        mTextView = (TextView) mContainer.findViewById(R.id.text);
        closterBg = (RelativeLayout) mContainer.findViewById(R.id.closterBg);
    }

    /**
     * Makes a marker icon from the text provided,
     * using a default text/container style.
     *
     * @param text the text for the marker
     * @return a marker icon which can be used as an image in a marker
     */
    public BitmapDescriptor getBitmap(String text) {
        mTextView = (TextView) mContainer.findViewById(R.id.text);
        mTextView.setText(text);
        // fromView renders the container as it is now, so setBackground must run before this call
        // to affect the icon.
        return BitmapDescriptorFactory.fromView(mContainer);
    }

    /**
     * 更新集合图标背景
     *
     * @param zoom 地图缩放级别
     */
    public void setBackground(float zoom) {  //每次新建先把集合背景置空，后续再判断是否需要有背景
        mContainer.setBackgroundResource(R.drawable.transparent_background);

        // Above zoom 11 (e.g. 12) the count text shows on ic_cluster_bg. At 11 or below the text
        // is hidden and the city background is used.
        if (zoom > 11) {
            closterBg.setBackgroundResource(R.mipmap.ic_cluster_bg);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
            closterBg.setBackgroundResource(R.mipmap.ic_cluster_city_bg);
        }
    }

}
