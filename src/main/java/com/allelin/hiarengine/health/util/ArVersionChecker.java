/*
 * Reads the installed version code of the AR engine service package and reports one of three
 * outcomes through VersionCallback: unavailable, low or normal. setCallback must be called before
 * checkVersion, because every outcome is reported only when a callback is set.
 */
package com.allelin.hiarengine.health.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * ArVersionChecker
 */
public class ArVersionChecker {
    private static final String TAG = ArVersionChecker.class.getSimpleName();
    private Context context;
    private VersionCallback callback;

    public ArVersionChecker(Context context) {
        this.context = context;
    }

    /**
     * A missing package gives unavailable. A code of at most three digits also gives unavailable.
     * A code at or below 100000156 gives low, and any higher code gives normal. For example, 123
     * is unavailable, 100000156 is low and 100000157 is normal.
     */
    public void checkVersion() {
        Logger.logDebug(TAG, "checkVersionByPkg");
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo("com.huawei.arengine.service", 0).versionCode;
            Logger.logDebug(TAG, "checkVersionByPkg versionCode: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With no callback the method does not return here, so version stays 0. "0" has one
            // digit, so it takes the first branch, which then reports nothing.
            if (callback != null) {
                Logger.logDebug(TAG, "checkVersionByPkg nameNotFoundException");
                callback.onVersionUnavailable();
                return;
            }
        }
        if (String.valueOf(version).length() <= 3) {
            if (callback != null) {
                Logger.logDebug(TAG, "checkVersionByPkg androidVersionLow");
                callback.onVersionUnavailable();
            }
        } else if (version <= 100000156) {
            if (callback != null) {
                Logger.logDebug(TAG, "checkVersionByPkg versionLow");
                callback.onVersionLow();
            }
        } else if (callback != null) {
            Logger.logDebug(TAG, "checkVersionByPkg versionNormal");
            callback.onVersionNormal();
        }
    }

    public void setCallback(VersionCallback callback) {
        this.callback = callback;
    }

    public interface VersionCallback {
        void onVersionNormal();

        void onVersionLow();

        void onVersionUnavailable();
    }
}
