/*
 * Keeps the rows in its own list and mirrors them into a ScenicAdapter once the view exists.
 * setItemDatas replaces the stored rows and, if the adapter has been built, replaces its rows as
 * well. onCreateView builds the adapter from whatever rows were stored. A tapped row is serialised
 * with Gson into the result intent, so the caller can parse it back into a Data.
 */
package com.telnerex.ralvivex.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnShotScenicListener;
import com.ralvivex.model.Data;
import com.ralvivex.utils.IIntent;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.main.adapter.ScenicAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's tab of stations. A picked row ends the screen with RESULT_OK and the row's
 * Data as JSON under "json". Rows that arrive before the view exists are kept until it does.
 */
public class MDotFragment extends Fragment implements OnShotScenicListener {

    /**
     * This list is the source of rows and outlives the adapter, which is rebuilt whenever the view
     * is recreated.
     */
    private List<Data> datas = new ArrayList<>();
    private ScenicAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scenic_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.fragmentListView);
        adapter = new ScenicAdapter(getActivity());
        // Loading the stored rows here covers setItemDatas calls made before the view existed,
        // while adapter was still null.
        adapter.addAll(datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The result carries the tapped row as JSON, and the host activity ends right
                // after setting RESULT_OK.
                Intent intent = IIntent.getInstance();
                intent.putExtra("json", GsonUtil.getGson().toJson(adapter.getItem(position)));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void setItemDatas(List<Data> datas) {
        // Clearing first makes every call a replacement, and a null list leaves the tab empty.
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        if (adapter != null) {
            // ScenicAdapter.addAll appends, so clearing first is what replaces the rows. With 5
            // rows shown, a call with 2 rows shows 2, not 7.
            adapter.clear();
            adapter.addAll(this.datas);
        }
    }
}
