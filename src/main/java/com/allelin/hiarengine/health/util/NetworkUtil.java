/*
 * Reports whether the active network has been validated by the system as reaching the internet. A
 * connection that is only up, but unvalidated, counts as false.
 */
package com.allelin.hiarengine.health.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * 网络检测
 */
public class NetworkUtil {
    /**
     * 判断是否有网络
     *
     * @param context context
     * @return<p>{@code true}</p>
     * <p>{@code false}</p>
     */
    public static final boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // With no active network, getNetworkCapabilities yields null, and the method returns
        // false.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
