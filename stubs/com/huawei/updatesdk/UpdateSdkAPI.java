// Stand-in for the app-update SDK: an update check that always answers "no update available".
package com.huawei.updatesdk;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public final class UpdateSdkAPI {
    /** Value of the "status" extra meaning no update is available. */
    public static final int STATUS_NO_UPDATE = 3;

    private static CheckUpdateCallBack callBack;

    private UpdateSdkAPI() {
    }

    /** Holds the callback until releaseCallBack() and tells it, via onUpdateInfo, there is no update. */
    public static void checkAppUpdate(Context context, CheckUpdateCallBack callBack, boolean showPrompt,
            boolean mandatory) {
        synchronized (UpdateSdkAPI.class) {
            UpdateSdkAPI.callBack = callBack;
        }
        // Calls back before checkAppUpdate returns; the real SDK answers asynchronously.
        if (callBack != null) {
            Intent intent = new Intent();
            intent.putExtra("status", STATUS_NO_UPDATE);
            callBack.onUpdateInfo(intent);
        }
    }

    public static synchronized void releaseCallBack() {
        callBack = null;
    }
}
