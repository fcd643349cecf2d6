/*
 * Cluster item that pairs a fixed Baidu map position with a Data record and picks the record's
 * marker icon from its fields. Both icon getters make the same choice. Type 1 gets the scenic-spot
 * icon. Type 0 gets one of four dot icons chosen by shopType "0" to "3". Every other case gets the
 * city cluster background. A new descriptor is built from a resource on each call, so nothing is
 * cached between calls.
 */
package com.quamezo;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.quamezo.clustering.ClusterItem;
import com.telnerex.ralvivex.R;
import com.ralvivex.model.Data;
import com.ralvivex.utils.StringUtil;

/**
 * 自定义自己需要的MarkItem
 */
public class MarkerItem implements ClusterItem {
    /**
     * Public and not final, so callers can swap the record later. Both icon getters read bean.type
     * on every call, so bean must be non-null before either runs.
     */
    public Data bean;
    /**
     * Final and set only in the constructor, which keeps the ClusterItem rule that the position
     * never changes.
     */
    private final LatLng mPosition;

    public MarkerItem(LatLng latLng, Data inDatas) {
        mPosition = latLng;
        this.bean = inDatas;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        BitmapDescriptor mBitmapCity;
        // Type 1 returns the scenic-spot icon without looking at shopType.
        if (bean.type == 1) {
            mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_nav_scenic_spot);
        } else if (bean.type == 0) {
            // A null or empty shopType on a type 0 item falls to the city background. Matching is
            // exact string equality, so "1" picks the first dot icon, while " 1" or "01" falls to
            // the city background.
            if (!StringUtil.isEmptyOrNull(bean.shopType)) {
                if (bean.shopType.equals("0")) {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_normal_net_dot);
                } else if (bean.shopType.equals("1")) {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_first_net_dot);
                } else if (bean.shopType.equals("2")) {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_second_net_dot);
                } else if (bean.shopType.equals("3")) {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_third_net_dot);
                } else {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_cluster_city_bg);
                }
            } else {
                mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_cluster_city_bg);
            }
        } else {
            // Any type other than 0 or 1, for example 2 or -1, gets the city background.
            mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_cluster_city_bg);
        }
        return mBitmapCity;
    }

    /**
     * Runs the same branches with the same resources as getBitmapDescriptor, so the two getters
     * return matching icons for the same bean.
     */
    @Override
    public BitmapDescriptor getBitmapDescriptorCity() {
        BitmapDescriptor mBitmapCity;
        if (bean.type == 1) {
            mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_nav_scenic_spot);
        } else if (bean.type == 0) {
            if (!StringUtil.isEmptyOrNull(bean.shopType)) {
                if (bean.shopType.equals("0")) {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_normal_net_dot);
                } else if (bean.shopType.equals("1")) {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_first_net_dot);
                } else if (bean.shopType.equals("2")) {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_second_net_dot);
                } else if (bean.shopType.equals("3")) {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_third_net_dot);
                } else {
                    mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_cluster_city_bg);
                }
            } else {
                mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_cluster_city_bg);
            }
        } else {
            mBitmapCity = BitmapDescriptorFactory.fromResource(R.mipmap.ic_cluster_city_bg);
        }
        return mBitmapCity;
    }

}
