/*
 * Singleton that reports whether the device has a usable connection, checking Wi-Fi first and then
 * the active network. The context sits in a public static field that every getInstance call
 * overwrites, and both checks read system services through it.
 */
package com.syvevex.yuediao.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetConnectionUtils {
    private static NetConnectionUtils instance;
    public static Context con;
    public static NetConnectionUtils getInstance(Context context){
        con = context;
        if (instance == null) {
            synchronized (NetConnectionUtils.class) {
            	instance = new NetConnectionUtils();
            }
        }
        return instance;
    }
    public boolean isConnecting() {
        // Short-circuits: the active-network check runs only when the Wi-Fi check fails.
        return isWiFiActive() || isNetworkAvailable();
    }

    private boolean isWiFiActive() {
        WifiManager mWifiManager = (WifiManager)con.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // Missing connection info counts as address 0, so it reads as no Wi-Fi.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        // Wi-Fi that is enabled but has no address yet (0) is treated as not connected.
        if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns true only when a ConnectivityManager exists and reports an active network that is
     * available; a null at any step gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}
