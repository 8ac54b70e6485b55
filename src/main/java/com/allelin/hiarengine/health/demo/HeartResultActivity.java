/*
 * Shows one measurement result passed in the intent as a HealthRecord: the date, the heart rate,
 * and either the breath rate or, for a finger-detect record, SpO2, each with a status text and a
 * proportional bar. onCreate reads the record first, because setupViews already consults it to
 * decide on the share button. It then fills the views and, when the num extra asks for it,
 * prepends the record to the stored history for its mode. The screen is kept on for 15 seconds
 * after opening, and both the back button and the back key close it with RESULT_CANCELED.
 */
package com.allelin.hiarengine.health.demo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.util.HealthSettings;
import com.allelin.hiarengine.health.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeartResultActivity extends FullScreenActivity {
    private static final String TAG = HeartResultActivity.class.getSimpleName();

    /**
     * Created lazily by keepScreenOn and released in onDestroy; its delayed message clears the
     * keep-screen-on flag.
     */
    private Handler keepScreenHandler;

    private RelativeLayout shareButton;
    private TextView backButton;

    private TextView reportTimeView;

    private TextView heartInfoView;
    private LinearLayout breathBar;
    private LinearLayout spo2Bar;

    private TextView breathInfoView;

    private ImageView breathImage;
    private TextView breathUnitView;

    private TextView instructionsView;

    private TextView heartStatusView;

    private View heartLeftView;
    private View heartRightView;

    private TextView breathStatusView;

    private View breathLeftView;
    private View breathRightView;

    private HealthRecord historyModel;
    /**
     * Copied from the record in loadModel; selects SpO2 instead of the breath rate for the second
     * value, its bar and the history list it is saved to.
     */
    private boolean fingerDetect;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rel_share:
                    // The record goes to ShareActivity under "share_model", the key that activity
                    // reads, with request code 1.
                    Intent intent = new Intent(HeartResultActivity.this, ShareActivity.class);
                    intent.putExtra("share_model", historyModel);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.txt_back:
                    cancelAndFinish();
                    break;
                default:
                    break;
            }
        }
    };

    private void setupViews() {
        setContentView(R.layout.activity_heart_result);

        shareButton = findViewById(R.id.rel_share);
        backButton = findViewById(R.id.txt_back);
        reportTimeView = findViewById(R.id.txt_report_time);

        heartInfoView = findViewById(R.id.txt_result_heart_info);
        breathInfoView = findViewById(R.id.txt_result_breath_info);

        breathImage = findViewById(R.id.img_breath);
        breathUnitView = findViewById(R.id.txt_breath_unit);

        breathBar = findViewById(R.id.lin_breath_bar);
        spo2Bar = findViewById(R.id.lin_spo2_bar);

        instructionsView = findViewById(R.id.txt_instructions_detail);

        heartStatusView = findViewById(R.id.txt_result_heart_status);
        breathStatusView = findViewById(R.id.txt_result_breath_status);

        heartLeftView = findViewById(R.id.view_heart_left);
        heartRightView = findViewById(R.id.view_heart_right);

        breathLeftView = findViewById(R.id.view_breath_left);
        breathRightView = findViewById(R.id.view_breath_right);

        shareButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Sharing is hidden when the settings turn it off, and for every finger-detect record
        // whatever the setting.
        if (!HealthSettings.getInstance(HealthArApplication.getAppContext()).isSupportShare() ||
                        historyModel.isFingerDetect()) {
            shareButton.setVisibility(View.GONE);
        }
    }

    private void loadModel() {
        // The caller must put a HealthRecord under "history_model"; every later step reads it.
        historyModel = (HealthRecord) getIntent().getSerializableExtra("history_model");
        fingerDetect = historyModel.isFingerDetect();
    }

    private void bindResult() {
        // 指夹模式下隐藏呼吸进度条，显示血氧进度条
        if (fingerDetect) {
            breathImage.setImageResource(R.drawable.ic_spo2);
            breathUnitView.setText(R.string.string_spo2_unit);
            breathBar.setVisibility(View.GONE);
            spo2Bar.setVisibility(View.VISIBLE);

            // In finger mode the breath slot shows SpO2.
            breathInfoView.setText(historyModel.getSpo2());
            instructionsView.setText(R.string.string_instructions_detail_finger_detect);
        } else {
            breathImage.setImageResource(R.drawable.ic_lungs);
            breathUnitView.setText(R.string.string_breath_min);
            breathBar.setVisibility(View.VISIBLE);
            spo2Bar.setVisibility(View.GONE);

            breathInfoView.setText(historyModel.getBreathRate());
            instructionsView.setText(R.string.string_instructions_detail);
        }

        reportTimeView.setText(historyModel.getDate());
        heartInfoView.setText(historyModel.getHeartRate());
        bindHeartBar();
        bindBreathBar();

        // 保存历史记录
        if (1 == getIntent().getIntExtra("num", 0)) {
            // The list is read and saved under the same fingerDetect flag, so face and finger
            // records stay in separate histories.
            List<Map<String, String>> historyList = HealthSettings.getInstance(HealthArApplication.getAppContext()).getHistory(fingerDetect);
            Map<String, String> mapItem = new HashMap<>();
            mapItem.put("time", historyModel.getDate());
            mapItem.put("sex", historyModel.getSex());
            mapItem.put("age", historyModel.getAge());
            mapItem.put("heart", historyModel.getHeartRate());
            mapItem.put("breath", historyModel.getBreathRate());
            mapItem.put("spo2", historyModel.getSpo2());
            mapItem.put("heart_status", historyModel.getHeartStatus());
            mapItem.put("breath_status", historyModel.getBreathStatus());
            mapItem.put("finger_detect", String.valueOf(historyModel.isFingerDetect()));
            historyList.add(0, mapItem);
            HealthSettings.getInstance(HealthArApplication.getAppContext()).saveHistory(historyList, fingerDetect);
        }
    }

    // 绑定心率进度条，总长160
    private void bindHeartBar() {
        heartStatusView.setText(historyModel.getHeartStatus());
        // The rate string must parse as an integer. A rate of 80 gives weights 80 and 80, so the
        // filled left part takes half of the 160 scale.
        int heartRate = Integer.valueOf(historyModel.getHeartRate());
        // A width of 0 with a weight lets the parent LinearLayout share its width between the two
        // views in proportion to their weights.
        LinearLayout.LayoutParams leftLayout = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, heartRate);
        heartLeftView.setLayoutParams(leftLayout);

        LinearLayout.LayoutParams rightLayout = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, 160 - heartRate);
        heartRightView.setLayoutParams(rightLayout);
    }

    // 绑定呼吸率或血氧进度条
    private void bindBreathBar() {
        breathStatusView.setText(historyModel.getBreathStatus());
        // 获取呼吸率或者血氧
        int value = Integer.valueOf(fingerDetect ? historyModel.getSpo2() :
            historyModel.getBreathRate());
        // 血氧从90起算
        if (fingerDetect) {
            value -= 90;
        }

        // 负值按0处理
        if (value < 0) {
            // An SpO2 of 88 gives -2 here and is raised to 0, so the bar shows empty, with weights
            // 0 and 10.
            value = 0;
        }

        // maxBar is the full width of each scale. An SpO2 of 96 becomes 6 of 10 (weights 6 and 4,
        // 60% filled); a breath rate of 18 is 18 of 36, half filled.
        int maxBar = fingerDetect ? 10 : 36;
        int rightWeight = maxBar - value;

        LinearLayout.LayoutParams leftLayout = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, value);
        breathLeftView.setLayoutParams(leftLayout);

        LinearLayout.LayoutParams rightLayout = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, rightWeight);
        breathRightView.setLayoutParams(rightLayout);
    }

    @Override
    public boolean isImmersiveMode() {
        // Not immersive: the system bars stay visible with the light status-bar style.
        return false;
    }

    /**
     * Bound to the main looper, so the window flag is cleared on the UI thread; every message
     * clears it, whatever the message holds.
     */
    private class ScreenFlagHandler extends Handler {
        ScreenFlagHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.logDebug(TAG, "clearFlags FLAG_KEEP_SCREEN_ON");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void keepScreenOn() {
        Logger.logDebug(TAG, "addFlags FLAG_KEEP_SCREEN_ON");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (null == keepScreenHandler) {
            keepScreenHandler = new ScreenFlagHandler(Looper.getMainLooper());
        }
        // Each call posts its own clear message, so with two calls the flag is cleared 15 s after
        // the first.
        keepScreenHandler.sendEmptyMessageDelayed(0, 15000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebug(TAG, "onCreate");

        // loadModel must run before setupViews, which reads historyModel, and bindResult must run
        // after setupViews, which finds the views it fills.
        loadModel();
        setupViews();
        bindResult();
        keepScreenOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
        if (null != keepScreenHandler) {
            // Removing pending messages stops a clear from reaching the window after the activity
            // is destroyed.
            keepScreenHandler.removeCallbacksAndMessages(null);
            keepScreenHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back press, so only the first acts; other keys reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelAndFinish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
