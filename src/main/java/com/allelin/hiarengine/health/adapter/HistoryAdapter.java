/*
 * Feeds a list view with history records, each a string-keyed map, and sends taps on a row to a
 * registered listener. setItems stores the list and triggers a redraw. getView inflates the row
 * layout only when no recycled view is given, caches its child views in a ViewHolder kept as the
 * view's tag, and calls bindView to fill them for the position. bindView picks an
 * oxygen-saturation or a breathing-rate display per record from its "finger_detect" value and
 * installs a click handler that reads the shared list when tapped.
 */
package com.allelin.hiarengine.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelin.hiarengine.health.demo.R;

import java.util.List;
import java.util.Map;

/**
 * History adapter.
 *
 */
public class HistoryAdapter extends BaseAdapter {
    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    private HistoryClickListener mItemClickListener;
    /**
     * Null until setItems is called; getCount reports 0 in that state.
     */
    private List<Map<String, String>> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Holds the child views found once at inflation, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        RelativeLayout mLayout;
        TextView mTimeView;
        TextView mSexView;
        TextView mAgeView;
        TextView mHeartRateView;
        TextView mBreathRateView;
        TextView mHealthStateView;
        TextView mBreathStateView;
        ImageView mBreathImg;
        TextView mBreathMeasureUnit;
    }

    /**
     * activity click interface.
     */
    public interface HistoryClickListener {
        /**
         * item click listener.
         *
         * @param itemData item data
         */
        void onRecordClick(Map<String, String> itemData);
    }

    public HistoryAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Only the exact string "true" selects the SpO2 icon, value and unit. A missing key or any
     * other value, such as "false" or "TRUE", falls through to the breath values.
     */
    private void bindView(ViewHolder holder, final int position) {
        Map<String, String> itemData = mData.get(position);
        if ("true".equals(itemData.get("finger_detect"))) {
            holder.mBreathImg.setImageResource(R.drawable.ic_spo2);
            holder.mBreathRateView.setText(itemData.get("spo2"));
            holder.mBreathMeasureUnit.setText(R.string.string_spo2_unit);
        } else {
            holder.mBreathImg.setImageResource(R.drawable.ic_lungs);
            holder.mBreathRateView.setText(itemData.get("breath"));
            holder.mBreathMeasureUnit.setText(R.string.string_breath_min);
        }
        holder.mTimeView.setText(itemData.get("time"));
        holder.mSexView.setText(itemData.get("sex"));
        String age = itemData.get("age");
        // An age of "0" leaves the field blank instead of formatting it: "0" shows nothing, while
        // "35" is passed into the age format string.
        if ("0".equals(age)) {
            holder.mAgeView.setText("");
        } else {
            holder.mAgeView.setText(String.format(mContext.getString(R.string.string_home_age), age));
        }
        holder.mHeartRateView.setText(itemData.get("heart"));
        holder.mHealthStateView.setText(itemData.get("heart_status"));
        holder.mBreathStateView.setText(itemData.get("breath_status"));
        // A new listener is set on every bind because recycled rows are reused for other
        // positions. The handler looks up mData at click time, so it passes whatever the list
        // holds at that index then.
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onRecordClick(mData.get(position));
                }
            }
        });
    }

    public void setListener(HistoryClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * attach data to view.
     *
     * @param data List<Map>
     */
    public void setItems(List<Map<String, String>> data) {
        // The list is kept by reference; notifyDataSetChanged makes the list view query getCount
        // and getView again.
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than record identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            convertView = mInflater.inflate(R.layout.item_history, parent, false);

            holder = new ViewHolder();
            holder.mLayout = convertView.findViewById(R.id.layout_history);
            holder.mTimeView = convertView.findViewById(R.id.txt_history_time_info);
            holder.mSexView = convertView.findViewById(R.id.txt_history_sex_info);
            holder.mAgeView = convertView.findViewById(R.id.txt_history_age_info);
            holder.mHeartRateView = convertView.findViewById(R.id.txt_history_heart_info);
            holder.mBreathRateView = convertView.findViewById(R.id.txt_history_breath_info);
            holder.mHealthStateView = convertView.findViewById(R.id.txt_history_health_status);
            holder.mBreathStateView = convertView.findViewById(R.id.txt_history_breath_status);
            holder.mBreathImg = convertView.findViewById(R.id.img_history_breath);
            holder.mBreathMeasureUnit = convertView.findViewById(R.id.txt_history_breath_unit);
            convertView.setTag(holder);

        } else {
            // A recycled view already carries the holder set at its inflation, so only rebinding
            // is needed.
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, position);
        return convertView;
    }
}
