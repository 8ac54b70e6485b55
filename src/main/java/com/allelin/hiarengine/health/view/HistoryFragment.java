/*
 * Shows a list of saved health measurement records and opens one on the result screen when it is
 * tapped. A list of string maps arrives through the arguments set by newInstance, and onCreate
 * reads it into historyData. onCreateView builds the adapter and passes that list to refreshData,
 * which switches between the list and an empty-state text. Tapping a row makes the adapter call
 * itemListener, which copies the row's map into a HealthRecord, starts the result activity for a
 * result and then notifies the hosting HistoryActivity.
 */
package com.allelin.hiarengine.health.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allelin.hiarengine.health.adapter.HistoryAdapter;
import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.demo.HeartResultActivity;
import com.allelin.hiarengine.health.demo.HistoryActivity;
import com.allelin.hiarengine.health.demo.R;
import com.allelin.hiarengine.health.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 结果列表
 */
public class HistoryFragment extends Fragment {
    private static final String TAG = HistoryFragment.class.getSimpleName();
    /**
     * Starts as an empty list, so refreshData gets a non-null list when the fragment has no
     * arguments. onCreate replaces it with the argument list.
     */
    private ArrayList<Map<String, String>> historyData = new ArrayList<>();

    private ListView listView;
    private TextView emptyText;

    private HistoryAdapter adapter;

    /**
     * newInstance stores data under the "historyData" key, which onCreate reads back through getArguments().
     */
    public static HistoryFragment newInstance(ArrayList<Map<String, String>> data) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("historyData", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        listView = view.findViewById(R.id.list_history);
        emptyText = view.findViewById(R.id.txt_history_null);
        // A new adapter is built with each new view, so the listener and items below are set again
        // on it every time.
        adapter = new HistoryAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setListener(itemListener);
        // Runs after the adapter and views exist, which refreshData needs. The data here is what
        // onCreate read from the arguments.
        refreshData(historyData);
        return view;
    }

    /**
     * Needs the adapter and views set up by onCreateView. A null or empty list shows the empty text and
     * hides the list.
     */
    public void refreshData(List<Map<String, String>> data) {
        Logger.logDebug(TAG, "refreshData");
        // The adapter gets the list even when it is null or empty; the visibility switch below
        // only decides which view is shown.
        adapter.setItems(data);
        if (data != null && data.size() > 0) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(TAG, "onCreate");
        if (getArguments() != null) {
            // This is an unchecked cast of the serialized list. If the bundle has no such key,
            // getSerializable returns null and historyData becomes null, which refreshData handles
            // as empty.
            historyData = (ArrayList<Map<String, String>>) getArguments().getSerializable("historyData");
        }
    }

    // 点击一项数据后，跳转到结果页面，展示历史数据
    HistoryAdapter.HistoryClickListener itemListener = new HistoryAdapter.HistoryClickListener() {
        @Override
        public void onRecordClick(Map<String, String> map) {
            // Each map value is copied as a string, and a missing key gives null.
            // Boolean.parseBoolean ignores case and returns true only for "true", so "TRUE" gives
            // true while "yes" or a missing finger_detect gives false.
            HealthRecord record = new HealthRecord();
            record.setDate(map.get("time"));
            record.setSex(map.get("sex"));
            record.setAge(map.get("age"));
            record.setHeartRate(map.get("heart"));
            record.setBreathRate(map.get("breath"));
            record.setSpo2(map.get("spo2"));
            record.setHeartStatus(map.get("heart_status"));
            record.setBreathStatus(map.get("breath_status"));
            record.setFingerDetect(Boolean.parseBoolean(map.get("finger_detect")));

            Intent intent = new Intent(getActivity(), HeartResultActivity.class);
            // The record is passed as an extra, so HealthRecord has to be Serializable or
            // Parcelable for this putExtra overload to compile. The num extra is set to -1 beside
            // it.
            intent.putExtra("num", -1);
            intent.putExtra("history_model", record);
            // onRecordOpened runs after the start request, and the cast requires getActivity() to return a
            // HistoryActivity.
            startActivityForResult(intent, 1);
            ((HistoryActivity) getActivity()).onRecordOpened();
        }
    };
}
