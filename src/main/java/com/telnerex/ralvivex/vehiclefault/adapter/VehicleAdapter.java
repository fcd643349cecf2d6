/*
 * Shows a list of Data rows as check boxes labelled by faultTypeName and keeps track of which rows
 * are checked. When a box changes, choiceData is updated first and the registered
 * OnItemClickListener is then called with that row's position. getChoiceData turns the chosen rows
 * into VehickeFailureModel id and name pairs. setOnItemClickListener must be called before the
 * user can tick any box, because the callback is invoked without a null check.
 */
package com.telnerex.ralvivex.vehiclefault.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.telnerex.App;
import com.telnerex.ralvivex.R;
import com.ralvivex.interfaces.OnItemClickListener;
import com.ralvivex.model.Data;
import com.ralvivex.model.VehickeFailureModel;

import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The rows on display; add appends to this list and clear empties it.
     */
    private List<Data> datas = new ArrayList<Data>();
    private OnItemClickListener onItemClickListener;
    /**
     * Holds the checked Data objects in the order they were checked. Data does not override
     * equals, so contains and remove match by object identity.
     */
    private List<Data> choiceData;

    public List<VehickeFailureModel> getChoiceData() {
        // Builds a fresh list on every call and returns an empty list, never null, when nothing is
        // checked. If row 2 is checked and then row 0, the result is [row 2, row 0].
        List<VehickeFailureModel>models=new ArrayList<>();
        if(choiceData!=null&&choiceData.size()>0){
            for(Data data:choiceData){
                VehickeFailureModel bean=new VehickeFailureModel();
                bean.faultTypeId=data.faultTypeId;
                bean.faultTypeName=data.faultTypeName;
                models.add(bean);
            }
        }
        return models;
    }

    public VehicleAdapter(Context context) {
        this.context = context.getApplicationContext();
        this.inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        choiceData=new ArrayList<>();
    }

    public void add(List<Data> data) {
        // Appends without removing duplicates; if the same Data object appears twice, both rows
        // share one checked state.
        this.datas.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        // Clears only the rows. choiceData keeps its earlier picks, so getChoiceData still returns
        // them.
        this.datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Data getItem(int position) {
        // Returns null only when the list is empty; a position out of range still throws from get.
        return datas != null && datas.size() > 0 ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position must be below getCount, because get throws otherwise.
        final Data bean = datas.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent; the holder below is stored as the tag so recycled views
            // skip findViewById.
            convertView = inflater.inflate(R.layout.vehicle_item, null, false);

            viewHolder.rootLL = (LinearLayout) convertView.findViewById(R.id.rootLL);
            viewHolder.vehicleName = (CheckBox) convertView.findViewById(R.id.vehicleName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.vehicleName.setText(bean.faultTypeName);
        // Odd rows align right and even rows align left: position 3 has 3 % 2 = 1 and goes right,
        // while position 4 goes left.
        if(position%2!=0){
            viewHolder.rootLL.setGravity(Gravity.RIGHT);
        }else{
            viewHolder.rootLL.setGravity(Gravity.LEFT);
        }
        // The box shows whether this row is in choiceData, set while no listener is attached. A new
        // listener is then attached on every bind, so a recycled view reports changes for the row
        // it shows now.
        viewHolder.vehicleName.setOnCheckedChangeListener(null);
        viewHolder.vehicleName.setChecked(choiceData.contains(bean));
        viewHolder.vehicleName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Because setChecked above ran with no listener attached, this fires only when
                    // the user actually changes the box, so a bean is added once for each check.
                    choiceData.add(bean);
                }else {
                    choiceData.remove(bean);
                }
                // Called after choiceData is updated, so the callback can read the current picks
                // through getChoiceData.
                onItemClickListener.onItemClick(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        CheckBox vehicleName;//车辆故障
        LinearLayout rootLL;
    }

    /**
     * Must be set before any row can be toggled.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
