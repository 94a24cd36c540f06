/*
 * Reports whether the device's Wi-Fi network is connected. It asks the ConnectivityManager system
 * service for the Wi-Fi NetworkInfo, and answers false when either the service or that info is
 * missing.
 */
package com.BelreVo.smartphone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SmartphoneUtil {

    /**
     * Whether the phone is connected to a Wi-Fi network.
     */
    public static boolean checkWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }
}
