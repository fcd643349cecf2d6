package com.utilities;

import android.content.Context;

import com.ralvivex.model.Data;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.PreUtils;
import com.ralvivex.utils.StringUtil;
import com.telnerex.App;
import com.telnerex.ralvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles (itemName, itemValue, itemUnit, itemType) of the ride panels.
 */
public class SetupDatas {

    private static SetupDatas instance;

    public static SetupDatas getInstance() {
        if (instance == null) {
            instance = new SetupDatas();
        }
        return instance;
    }

    /**
     * The ride in progress, from the values the ride upload stores: time (seconds, shown as
     * hours and minutes), distance, calorie and current speed.
     */
    public List<Data> bikeInUseData(Context context) {
        PreUtils preUtils = App.getInstance().getPreUtils();
        List<Data> datas = new ArrayList<>();
        String rideTime = preUtils.rideTime.getValue();
        Data time = item(context.getString(R.string.itemRideTime),
                StringUtil.isEmptyOrNull(rideTime) ? "0" : rideTime, context.getString(R.string.minute));
        time.itemType = Config.UNIT_HOUR;
        datas.add(time);
        datas.add(item(context.getString(R.string.itemRideDistance),
                StringUtil.formatDis(preUtils.rideDistance.getValue()), context.getString(R.string.kmeterCn)));
        datas.add(item(context.getString(R.string.itemCalorie),
                StringUtil.formatCalorie(preUtils.calorie.getValue()), context.getString(R.string.unitCalorie)));
        datas.add(item(context.getString(R.string.itemCurrentSpeed),
                StringUtil.formatDis(preUtils.currentSpeed.getValue()), context.getString(R.string.unitSpeed)));
        return datas;
    }

    /**
     * A finished ride: average and top speed and the carbon saved (time, distance and calorie have
     * their own places on the ride screens).
     */
    public List<Data> ridingRecordDetailDatas(Context context, Data data) {
        List<Data> datas = new ArrayList<>();
        datas.add(item(context.getString(R.string.itemAverageSpeed),
                StringUtil.formatDis(data.averageSpeed), context.getString(R.string.unitSpeed)));
        datas.add(item(context.getString(R.string.itemMaxSpeed),
                StringUtil.formatDis(data.maxSpeed), context.getString(R.string.unitSpeed)));
        datas.add(item(context.getString(R.string.itemCarbonEmission),
                StringUtil.formatDis(data.carbonEmission), context.getString(R.string.unitCarbon)));
        return datas;
    }

    private Data item(String name, String value, String unit) {
        Data data = new Data();
        data.itemName = name;
        data.itemValue = value;
        data.itemUnit = unit;
        return data;
    }
}
