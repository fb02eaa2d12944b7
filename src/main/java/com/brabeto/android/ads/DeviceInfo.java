/*
 * Gathers device, network and system facts on demand from platform services, a sysfs file and
 * build properties. Every getter asks again on each call, except screen width and height, which
 * are cached at construction and change only when refreshScreenSize runs. Getters that touch
 * telephony, Wi-Fi, location or connectivity catch any Throwable. A missing service, a missing
 * permission or a method absent on an older release therefore gives the fallback value instead of
 * an exception. getMcc and getMnc both take their parts from getSimOperator.
 */
package com.brabeto.android.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.TimeZone;

/**
 * The device, network and locale facts sent with an ad request; the ad page reads the same facts.
 * A fact that can't be had (no permission, no service) is -1 or null.
 */
final class DeviceInfo {
    private Context context;
    private AdCallback callback;
    /**
     * Set from the display metrics at construction. After a rotation or resize they stay stale
     * until refreshScreenSize is called, unlike getOrientation and getDensity, which read the
     * current configuration on every call.
     */
    private int screenWidth;
    private int screenHeight;

    DeviceInfo(Context context) {
        this.context = context;
        refreshScreenSize();
    }

    final void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    final void refreshScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiInfo wifi() {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    /** The active network's type, or -1 when there is none. */
    public final int getNetworkType() {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A network that exists but isn't connected, such as one still connecting, also gives
            // -1. Otherwise the value is one of ConnectivityManager's TYPE constants.
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (Throwable t) {
            return -1;
        }
    }

    public final String getUdid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final String getDeviceId() {
        try {
            // On a device without telephony the manager can be null; the resulting
            // NullPointerException is caught like a missing permission and gives null.
            return telephony().getDeviceId();
        } catch (Throwable t) {
            return null;
        }
    }

    public final String getDeviceModel() {
        return Build.MODEL;
    }

    static final String getOsName() {
        return "Android";
    }

    static final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static final String getLanguage() {
        return AdUtils.getDeviceLanguage();
    }

    static final String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    public final float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public final int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    public final int getDensityDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public final Location getLocation() {
        try {
            // Only the network provider's cached fix is read and no update is requested, so the
            // result can be old, or null even while location is on.
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable t) {
            return null;
        }
    }

    public final String getMcc() {
        String operator = getSimOperator();
        // The SIM operator is three country digits followed by two or three network digits.
        // "310260" gives MCC "310" and MNC "260", and "26201" gives "262" and "01". Anything
        // shorter than five characters gives null for both.
        return operator != null && operator.length() >= 5 ? operator.substring(0, 3) : null;
    }

    public final String getMnc() {
        String operator = getSimOperator();
        return operator != null && operator.length() >= 5 ? operator.substring(3) : null;
    }

    private GsmCellLocation gsmCell() {
        try {
            CellLocation cell = telephony().getCellLocation();
            // A CDMA cell location or an absent one is not a GsmCellLocation, so getLac and
            // getCellId return -1 for it.
            return cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public final int getLac() {
        GsmCellLocation cell = gsmCell();
        return cell != null ? cell.getLac() : -1;
    }

    public final int getCellId() {
        GsmCellLocation cell = gsmCell();
        return cell != null ? cell.getCid() : -1;
    }

    public final int getSignalStrength() {
        try {
            // getLevel counts bars from 0 to 4. A null SignalStrength, or a release without
            // getSignalStrength, throws, and the Throwable catch turns that into -1.
            return telephony().getSignalStrength().getLevel();
        } catch (Throwable t) {
            return -1;
        }
    }

    public final int getBatteryLevel() {
        // Registering a null receiver only returns the sticky battery broadcast and registers
        // nothing. The level is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
    }

    private ActivityManager.MemoryInfo memory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public final long getFreeMemory() {
        return memory().availMem;
    }

    public final long getTotalMemory() {
        return memory().totalMem;
    }

    public final long getFreeStorage() {
        // Measures the partition that holds the app's files directory, not external storage.
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
    }

    public final long getTotalStorage() {
        return new StatFs(context.getFilesDir().getPath()).getTotalBytes();
    }

    public final int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The first CPU's highest frequency in kHz, or null where the system doesn't tell it. */
    public final String getCpuFrequency() {
        try {
            // Only the file's first line is returned, and the reader is closed in finally even
            // when reading fails. A missing file throws and gives null.
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            try {
                return reader.readLine();
            } finally {
                reader.close();
            }
        } catch (Throwable t) {
            return null;
        }
    }

    public final String getOperatorName() {
        try {
            return telephony().getNetworkOperatorName();
        } catch (Throwable t) {
            return null;
        }
    }

    public final String getSimOperator() {
        try {
            return telephony().getSimOperator();
        } catch (Throwable t) {
            return null;
        }
    }

    public final String getWifiName() {
        try {
            // When the SSID decodes as UTF-8 the platform returns it in double quotes, and those
            // quotes are kept here.
            return wifi().getSSID();
        } catch (Throwable t) {
            return null;
        }
    }

    public final String getMacAddress() {
        try {
            return wifi().getMacAddress();
        } catch (Throwable t) {
            return null;
        }
    }
}
