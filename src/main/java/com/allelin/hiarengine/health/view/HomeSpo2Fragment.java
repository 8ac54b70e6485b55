/*
 * Shows the blood-oxygen start screen with back and start-test buttons. Each time the view is
 * created, it starts an app update check and shows a dialog if no internet connection is found.
 * The update callback stores the reported status in updateStatus and logs the other results.
 * Button taps go to a HomeSpo2Listener set by the host, and onDestroyView closes the dialog and
 * releases the button references.
 */
package com.allelin.hiarengine.health.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.allelin.hiarengine.health.demo.R;
import com.allelin.hiarengine.health.dialog.DisconnectDialog;
import com.allelin.hiarengine.health.util.Logger;
import com.allelin.hiarengine.health.util.NetworkUtil;

/**
 * 检测SPO2首页
 */
public class HomeSpo2Fragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HomeSpo2Fragment.class.getSimpleName();
    private TextView backButton;
    private TextView startTestButton;
    private DisconnectDialog tipDialog;
    private HomeSpo2Listener listener;

    /**
     * Holds the last status from the update check. It is -1 until the first onUpdateInfo arrives,
     * and -99 if that intent has no status extra.
     */
    private int updateStatus = -1;
    private CheckUpdateCallBack updateCallback;
    /**
     * Set from the connectivity check each time showTipIfNeeded runs.
     */
    private boolean isNetworkOk = false;

    public static HomeSpo2Fragment newInstance() {
        return new HomeSpo2Fragment();
    }

    private void showTipIfNeeded() {
        // A new dialog is built on each call and stored in tipDialog, which onDestroyView
        // dismisses.
        tipDialog = new DisconnectDialog(getContext());
        isNetworkOk = NetworkUtil.isInternetConnected(getContext());
        if (!isNetworkOk) { // 获取不到网络，弹窗进行提示
            // Shown only when the connectivity check fails. When the device is online, the dialog
            // exists but stays hidden.
            tipDialog.showWithDim(true);
        }
    }

    private void initUpdateCallback() {
        // Built again before each update check in onCreateView. The anonymous class writes
        // updateStatus on this fragment.
        updateCallback = new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent != null) {
                    // Missing extras read as -99, false or null, so the log line shows those
                    // defaults instead of failing.
                    updateStatus = intent.getIntExtra("status", -99);
                    int failcause = intent.getIntExtra("failcause", -99);
                    String failReason = intent.getStringExtra("failreason");
                    boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                    Logger.logError(TAG, "onUpdateInfo status: " + updateStatus + ",failcode: " + failcause
                            + ",isExit: " + isExit + ",failReason: " + failReason);
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                if (intent != null) {
                    int downloadCode = intent.getIntExtra("downloadStatus", -99);
                    int installState = intent.getIntExtra("installState", -99);
                    int installType = intent.getIntExtra("installType", -99);
                    Logger.logError(TAG, "onMarketInstallInfo installState: " + installState + ",installType: "
                            + installType + ",downloadCode: " + downloadCode);
                }
            }

            @Override
            public void onMarketStoreError(int responseCode) {
                Logger.logError(TAG, "onMarketStoreError responseCode: " + responseCode);
            }

            @Override
            public void onUpdateStoreError(int responseCode) {
                Logger.logError(TAG, "onUpdateStoreError responseCode: " + responseCode);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreateView");
        // 检查更新
        initUpdateCallback();
        // The update check starts before the layout is inflated and is repeated every time onCreateView
        // runs.
        UpdateSdkAPI.checkAppUpdate(getContext(), updateCallback, true, false);
        View view = inflater.inflate(R.layout.fragment_spo2_home, container, false);
        backButton = view.findViewById(R.id.txt_home_back);
        startTestButton = view.findViewById(R.id.txt_home_start_test);
        // Both buttons use this fragment as their listener, and onClick tells them apart by id.
        backButton.setOnClickListener(this);
        startTestButton.setOnClickListener(this);
        // The network check runs on every view creation, so coming back to this screen after
        // reconnecting does not show the dialog again.
        showTipIfNeeded();
        return view;
    }

    public void setListener(HomeSpo2Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // An unknown id falls to default and does nothing, and a null listener also turns a tap
        // into a no-op.
        switch (v.getId()) {
            case R.id.txt_home_back:
                if (listener != null) {
                    listener.onBack();
                }
                break;
            case R.id.txt_home_start_test:
                if (listener != null) {
                    listener.onStartTest();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the button references and closes the tip, which the next onCreateView replaces; the
     * listener field is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logDebug(TAG, "onDestroyView");
        backButton = null;
        startTestButton = null;
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
    }

    /**
     * Host callbacks for the two buttons; onClick calls both on the main thread.
     */
    public interface HomeSpo2Listener {
        void onBack();
        void onStartTest();
    }
}
