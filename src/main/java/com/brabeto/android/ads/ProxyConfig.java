/*
 * A plain holder; its fields are filled and read elsewhere.
 */
package com.brabeto.android.ads;

/**
 * How to connect: mode 0 is no network, 1 Wi-Fi, 2 a mobile network; host and port name its proxy,
 * if any.
 */
final class ProxyConfig {
    int mode;
    String host;
    String port;
}
