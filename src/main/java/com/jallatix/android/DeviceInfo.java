/*
 * Collects device identity, screen, network and carrier facts for the SDK. init fills the static
 * fields once from the telephony, settings and window services and derives deviceId from hashes of
 * the Android ID, IMEI and SIM serial. The other methods work on demand: network type as a code
 * with a matching name, the CPU serial read from /proc/cpuinfo, and an operator name cached after
 * the first lookup.
 */
package com.jallatix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

final class DeviceInfo {
	public static String deviceId = "";
	public static String screenSize = "";
	public static String androidId = "";
	public static String imei = "";
	public static String simSerial = "";
	public static int densityDpi = 0;
	public static int shortSide = 0;
	public static String deviceHash = "";
	
	private static boolean needsRefresh = false;

	static final String getMacAddress(Context context)
	{
		String macAddress="";
		WifiManager wifiMan = (WifiManager)context
		.getSystemService(Context.WIFI_SERVICE);
		// Concatenating with an empty string turns a null MAC address into the text "null" rather
		// than a null result.
		macAddress=macAddress+wifiMan.getConnectionInfo().getMacAddress();
		
		return macAddress;
	}
	public static void init(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager!=null)
		{
			// The new ID is appended to the field's current contents; because the fields start
			// empty, the first init stores the ID alone, and a null ID is stored as "null".
			imei= imei+telephonyManager.getDeviceId();
			simSerial = simSerial+telephonyManager.getSimSerialNumber();
		}
		
		androidId = androidId+ Settings.Secure.getString(
				context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits are androidId's hash, sign-extended; the low 64 bits are imei's hash
		// shifted into the upper half, OR-ed with simSerial's hash.
		deviceId = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | simSerial.hashCode()).toString();
		deviceHash = CacheFileIO.getDeviceHash(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		densityDpi = dm.densityDpi;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// The long side always comes first, so a 720 by 1280 portrait screen gives "1280x720" and
		// a shortSide of 720, in either orientation.
		if(screenWidth>screenHeight){
			screenSize = screenWidth+"x"+screenHeight;
			shortSide = screenHeight;
		}else {
			screenSize = screenHeight+"x"+screenWidth;
			shortSide = screenWidth;
		}
		needsRefresh = false;
	}
	

	/**
	 * Returns 1 for Wi-Fi and 2 for mobile when that network is connecting or connected, and 0
	 * otherwise or for a null context. The first matching entry in the array wins.
	 * getNetworkTypeName turns these codes into labels.
	 */
	public static final int getNetworkType(Context context) {
		int netType = 0;
		if (context != null) {
			ConnectivityManager mgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] info = mgr.getAllNetworkInfo();
			for (int i = 0; i < info.length; ++i) {
				if (info[i].getType() == ConnectivityManager.TYPE_WIFI
						&& (info[i].getState() == NetworkInfo.State.CONNECTING
						|| info[i].getState() == NetworkInfo.State.CONNECTED)) {
					return 1;
				}
				if (info[i].getType() == ConnectivityManager.TYPE_MOBILE
						&& (info[i].getState() == NetworkInfo.State.CONNECTING
						|| info[i].getState() == NetworkInfo.State.CONNECTED)) {
					return 2;
				}
			}
		}
		return netType;
	}
	
	/**
	 * Runs cat on /proc/cpuinfo and returns the trimmed text after the first colon on the first
	 * line containing "Serial", so "Serial : 00ab12" gives "00ab12". When no line matches or
	 * reading fails, the fixed fallback string is returned. The process is destroyed in finally.
	 */
	public static String getCpuSerial(){
		String str = "",strCPU = "";    
		LineNumberReader reader = null;
		InputStreamReader ir = null;
		Process pp = null;
        strCPU="0000000000000000"; 
        try {    
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            ir = new InputStreamReader(pp.getInputStream());    
            reader = new LineNumberReader(ir);   
            for (int i = 0; true; i++) {
            	str = reader.readLine();    
                 if (str == null)
                   break;
                 if(str!=null)
                 {
                	 if(str.indexOf("Serial")>=0)
                 {
                	strCPU = str.substring(str.indexOf(":")+1, str.length()).trim();
                    break;     
                 }
                 }
            }    
        } catch (IOException e) 
        {    
        	strCPU="0000000000000000"; 
        } finally {
        	try {
        		if (reader != null)
        			reader.close();
        	} catch (IOException e) {
        	}
        	if (pp != null)
        		pp.destroy();
        }
		return strCPU;
	}
	
	public static String getNetworkTypeName(int netType) {
		switch (netType) {
		case 1:
			return "WIFI";
		case 2:
			return "WWAN";
		case 0:
		default:
			return "NS_NA";
		}
	}

	private static String operatorName = null;

	/**
	 * The first result is cached for the process, including "na", so later SIM changes are not
	 * seen.
	 */
	public static final String getOperatorName(Context context) {
		if (operatorName != null) {
			return operatorName;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// CDMA phones use the registered network's operator code; others use the SIM's, and
			// only while the SIM is ready. Otherwise operatorName stays null and becomes "na".
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA 
					&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				operatorName  = telephonyManager.getNetworkOperator();
			}
			else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				operatorName = telephonyManager.getSimOperator();
			}
  
			if (operatorName != null && !"".equals(operatorName)&& operatorName!="") {
				// The first three digits are the MCC and the rest the MNC, so "46001" gives 460
				// and 1. A code shorter than three characters or with non-digits throws.
				int mcc = Integer.valueOf(operatorName.substring(0, 3));
				int mnc = Integer.valueOf(operatorName.substring(3));

				// Only MCC 460 with the listed MNCs is replaced by a fixed name; any other code is
				// returned as the raw digit string.
				if (mcc == 460) {
					if (mnc == 0 || mnc == 2 || mnc == 7) {
						operatorName = "中国移动";
					} else if (mnc == 1 || mnc == 6) {
						operatorName = "中国联通";
					} else if (mnc == 3 || mnc == 5) {
						operatorName = "中国电信";
					}else if (mnc == 4) {
						operatorName = "中国卫星全球网络";
					}
				}
			} else {
				operatorName = "na";
			}
		} else {
			operatorName = "na";
		}
		return operatorName;
	}
}
