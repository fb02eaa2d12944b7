/*
 * getProxyConfig reads the active network from ConnectivityManager and fills a ProxyConfig with a
 * mode code. For mobile networks it also fills in the system default proxy host and port.
 */
package com.brabeto.android.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * Follows a banner's clicks into the browser, and tells how requests connect.
 */
final class AdTracker {
    final AdView adView;

    AdTracker(AdView adView) {
        this.adView = adView;
    }

    /**
     * Mode 0 when no network is connected, 1 on Wi-Fi, 2 on a mobile network with its proxy.
     */
    static final ProxyConfig getProxyConfig(Context context) {
        ProxyConfig config = new ProxyConfig();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that is listed but not connected counts as none; this branch sets no host or
        // port.
        if (info == null || !info.isConnected()) {
            config.mode = 0;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            config.mode = 1;
        } else {
            config.mode = 2;
            config.host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            // Proxy.getDefaultPort returns -1 when no proxy is set, which leaves the port null. A
            // port of 80 becomes "80".
            config.port = port > 0 ? String.valueOf(port) : null;
        }
        return config;
    }
}
