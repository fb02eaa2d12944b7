/*
 * Turns a click on an ad, delivered as a URI query string, into an on-device action. Each entry
 * point parses the query into a map with JallaTixURIUtility, stamps an "eventtype" value and
 * branches on the numeric "action" key: 1 tracks the click and opens JallaTixActivity, 2 launches
 * or downloads an app, 3 places or dials a phone number, and 4 opens the landing page in a
 * browser. The token, adId, adGroupId, publisherId and customData fields are filled by AdWebView
 * and act as defaults whenever the query lacks those keys. Every path needs context, so no click
 * may arrive after destoryJavascriptAgent has cleared it.
 */
package com.jallatix.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

final class AdClickHandler
{
	/**
	 * The listener may be null, so each entry point checks it before reporting a click.
	 */
	public AdClickHandler(Context context,IJallaTixAdViewListener listener)
	{
	   this.context = context;
	   this.listener = listener;
	}
	
	/**
	 * After this call context is null, and any later click that reaches the package manager or
	 * starts an activity fails on it.
	 */
	public void destoryJavascriptAgent()
	{
		context = null;
	}

	public void clickAd(String trackStr) {

		if(listener!=null)
		{
			listener.onJallaTixAdViewClick(this);
		}
		
		HashMap<String, String> map;
		map = JallaTixURIUtility.parserURIQuery(trackStr);
		// This path reports event type 2, onWebClickAd reports 8, and app-download paths re-stamp
		// 9, so a tracking action records which path fired.
		map.put("eventtype", String.valueOf(2));
		int actionType =Integer.valueOf(map.get("action"));
		switch (actionType) {
		case 1:
			sendTrackAction(map,false);
			break;
		case 2:
			handleAppAction(map);
			break;
		case 3:
		{
			// The listener needs a final reference to the map because it runs later, when the
			// button is pressed.
			final HashMap<String, String> tempMap = map;
			final AlertDialog dialog =new AlertDialog.Builder(context).create();
			dialog.setMessage(map.get("tip"));
			dialog.setCancelable(true);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() { 			
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					try {
						// When the host package holds CALL_PHONE, the number is called directly;
						// otherwise the dialer opens with the number filled in, so the call still
						// needs the user.
						int permission = context.getPackageManager().checkPermission(Manifest.permission.CALL_PHONE, SdkEnvironment.packageName);
						if(permission == PackageManager.PERMISSION_GRANTED)
						{
							Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(tempMap.get("lpg").replace("tel://", "tel:")));
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							context.startActivity(i);
						}
						else
						{
							Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(tempMap.get("lpg").replace("tel://","tel:")));
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							context.startActivity(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			});		
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {         
				  public void onClick(DialogInterface box, int which) {         
				    dialog.cancel();         
				  }         
				});         
			dialog.show();
				break;
		}
		case 4:
			openBrowser(map);
			break;
		}
	}

	/**
	 * Only action 1 is handled here. The listener is told of the click only in that case, unlike
	 * clickAd, which reports every click.
	 */
	public void clickVideo(String trackStr){

		HashMap<String, String> map;
		map = JallaTixURIUtility.parserURIQuery(trackStr);
		map.put("eventtype", String.valueOf(2));
		int actionType =Integer.valueOf(map.get("action"));
		if(actionType == 1)
		{
			if(listener!=null)
			{
				listener.onJallaTixAdViewClick(this);
			}
			sendTrackAction(map,true);
		}

	}
	
	/**
	 * Same dispatch as clickAd, but stamped as event type 8, and action 3 goes straight to the
	 * dialer without a confirmation dialog. Every exception in the phone branch is swallowed
	 * silently.
	 */
	public void onWebClickAd(String trackStr) {
		if(listener!=null)
		{
			listener.onJallaTixAdViewClick(this);
		}
		
		HashMap<String, String> map;
		map = JallaTixURIUtility.parserURIQuery(trackStr);
		map.put("eventtype", String.valueOf(8));
		int actionType =Integer.valueOf(map.get("action"));
		switch (actionType) {
		case 1:
			sendTrackAction(map,false);
			break;
		case 2:
			handleAppAction(map);
			break;
		case 3:
			try {
				int permission = context.getPackageManager().checkPermission(Manifest.permission.CALL_PHONE, SdkEnvironment.packageName);
				if(permission == PackageManager.PERMISSION_GRANTED)
				{
					// No dialog asked the user first, so the dialer lets the user place the call.
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(map.get("lpg").replace("tel://", "tel:")));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					context.startActivity(i);
				}
				else
				{
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(map.get("lpg").replace("tel://","tel:")));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					context.startActivity(i);
				}
			} catch (Exception e) {
			}
			break;
		case 4:
			openBrowser(map);
			break;
		}
	}

	/**
	 * Each URL that parserTrackURL extracts becomes its own action holding "trackUrl", queued on
	 * the track module as a template track. An exception stops the loop and drops the remaining
	 * URLs.
	 */
	public void adtrack(String trackStr){

		try{
			JallaTixAction action = null;

			JallaTixTrackModule track = null;

			for(String trackUrl : JallaTixURIUtility.parserTrackURL(trackStr))			
			{
				action = new JallaTixAction();
				action.params.putString("trackUrl", trackUrl);
				track = JallaTixTrackModule.getInstance();
				track.pushJallaTixAction(JallaTixCode.Track_Template_Action,
						action);
			}
		}catch(Exception e){}

	}

	/**
	 * Builds the tracking parameters: query values for token, adid and adgroupid win over this
	 * handler's fields, "Tag" is added only when the query has one, and "CustomData" only when it
	 * is non-null. The activity extras below come from the query alone, so a key missing there
	 * goes in as null rather than falling back to a field.
	 */
	private void sendTrackAction(HashMap<String,String>map,boolean bVideoAd){
		
		JallaTixAction action = new JallaTixAction();
		
		action.params.putString("EventType", map.get("eventtype"));
		
		if (map.containsKey("token")) {
			action.params.putString("Token", map.get("token"));
		} else {
			action.params.putString("Token", token);
		}
		
		if (map.containsKey("adid")) {
			action.params.putString("AdID", map.get("adid"));
		} else {
			action.params.putString("AdID", adId);
		}
		
		if (map.containsKey("adgroupid")) {
			action.params.putString("AdGroupID", map.get("adgroupid"));
		} else {
			action.params.putString("AdGroupID", adGroupId);
		}
		
		if (map.containsKey("tag")) {
			action.params.putString("Tag", map.get("tag"));
		}
		
		if(customData !=null)
		{
			action.params.putString("CustomData", this.customData);
		}
		
		action.params.putString("PublisherID", this.publisherId);
		
		
		try {
			Intent it = new Intent(context,JallaTixActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			// JallaTixActivity receives "vad" for video ads and "ad" otherwise.
			if(bVideoAd)
			{
				it.putExtra("type", "vad");
			}
			else
			{
			   it.putExtra("type", "ad");
			}
			it.putExtra("lpg",map.get("lpg"));
			it.putExtra("adid",map.get("adid"));
			it.putExtra("adgroupid",map.get("adgroupid"));
			it.putExtra("token",map.get("token"));
			it.putExtra("pid", this.publisherId);
			if(this.customData!=null)
			{
			  it.putExtra("customdata",this.customData);
			}
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
		}		
	}
	
	private void openBrowser(HashMap<String,String>map){
		try {
			String uriStr = map.get("lpg");
			// Only customData is filled into the landing-page URL template; the other three
			// template arguments are null.
			String url = SdkEnvironment.fillUrlTemplate(uriStr, null,null, null, this.customData);
			Intent intent = new Intent();
			// The stock browser is asked for first; the catch below drops this component when it
			// is absent.
			intent.setComponent(new ComponentName("com.android.browser",
					"com.android.browser.BrowserActivity"));
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Without the stock browser, any app that views the address opens it.
				context.startActivity(intent.setComponent(null));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Missing keys become empty strings, so isAppInstalled and the tip test below never see null.
	 */
	private void handleAppAction(HashMap<String,String>map) {
		String pkgname = "";
		String actname = "";
		String bundleVersion = "";
		String tip = "";
		final HashMap<String, String> tempMap = map;
		if (map.containsKey("packagename")) {
			pkgname = map.get("packagename");
		}
		if (map.containsKey("activityname")) {
			actname = map.get("activityname");
		}
		if (map.containsKey("version")) {
			bundleVersion = map.get("version");
		}
		if (map.containsKey("tip")) {
			tip = map.get("tip");
		}
		
		// Web clicks (event type 8) become event type 9 before any dialog or download starts.
		if (map.get("eventtype").equals("8") || "8" == map.get("eventtype"))
		{
			map.put("eventtype", String.valueOf(9));
		}

		// An installed package whose version name matches exactly is launched at the given
		// activity; anything else leads to a download, with a confirmation dialog first when a tip
		// is present.
		if (isAppInstalled(pkgname, bundleVersion)) {
			try {
				 //实现从本应用程序直接启动另外一个应用程序,注意第一个参数是包名,第二个参数是要启动的程序的完全限定名
				 Intent intent = new Intent();
				 intent.setComponent (new ComponentName(pkgname,actname));
				 intent.setAction ("android.intent.action.MAIN");
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 intent.addCategory("android.intent.category.LAUNCHER");
				 context.startActivity(intent);
				
			} catch (Exception e) {
			}
		} else {
			// A non-empty tip gets a confirmation dialog first; an empty tip starts the download
			// at once.
			if(tip!=""&&!"".equals(tip))
			{
				final AlertDialog dialog =new AlertDialog.Builder(context).create();
				dialog.setTitle("提示");
				dialog.setMessage(tip);
				dialog.setCancelable(true);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() { 			
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						// The dialog path always sets event type 9, whatever the click's original
						// type.
						tempMap.put("eventtype", String.valueOf(9));
						
						JallaTixAction action = new JallaTixAction();
						action.params.putString("EventType", tempMap.get("eventtype"));
						
						if (tempMap.containsKey("token")) {
							action.params.putString("Token", tempMap.get("token"));
						} else {
							action.params.putString("Token", token);
						}
						
						if (tempMap.containsKey("adid")) {
							action.params.putString("AdID", tempMap.get("adid"));
						} else {
							action.params.putString("AdID", adId);
						}
						
						if (tempMap.containsKey("adgroupid")) {
							action.params.putString("AdGroupID", tempMap.get("adgroupid"));
						} else {
							action.params.putString("AdGroupID", adGroupId);
						}
						
						if (tempMap.containsKey("tag")) {
							action.params.putString("Tag",tempMap.get("tag"));
						}
						
						if(customData !=null)
						{
							action.params.putString("CustomData", customData);
						}
						
						action.params.putString("PublisherID", publisherId);
						// The APK is downloaded only when external storage exists and is writable;
						// otherwise a toast tells the user.
						File sd = Environment.getExternalStorageDirectory();
						if (sd.exists() && sd.canWrite()) {
							startApkDownload(tempMap);
						} else {
							Toast.makeText(context, "Can't find sdcard!", Toast.LENGTH_LONG).show();
						}
						
					} 
				});		
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {         
					  public void onClick(DialogInterface box, int which) {         
					    dialog.cancel();         
					  }         
					});
				
				dialog.show();
			}
			else
			{
				startApkDownload(tempMap);
			}
			
		}
	}
	
	private void startApkDownload(HashMap<String, String> map) {
		try {
			Intent intent = new Intent(context, JallaTixApkService.class);
			Bundle data = new Bundle();
			data.putInt("action", 0);
			data.putString("lpg", map.get("lpg"));
			
			if (map.containsKey("name")) {
				data.putString("name",map.get("name"));
			} else {
				File file = new File(map.get("lpg"));
				data.putString("name", file.getName());
			}
			intent.putExtra("ExtraData", data);
			if(context!=null)
			{
				context.startService(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True only when the package exists and its versionName equals the given version, so an
	 * installed copy with another version counts as absent and is downloaded again.
	 * NameNotFoundException gives false.
	 */
	private Boolean isAppInstalled(String pkgname, String version) {
		PackageInfo pi = null;
		Boolean isInstalled = false;
		try {
			pi = context.getPackageManager().getPackageInfo(pkgname, 0);
			boolean isSame = (pi.packageName == pkgname || pkgname.equals(pi.packageName)) && ((pi.versionName == version) || version.equals(pi.versionName));
			if (isSame) {
				isInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	/**
	 * Package-visible so AdWebView can reach it; destoryJavascriptAgent sets it to null.
	 */
	Context context;

	private final IJallaTixAdViewListener listener;

	/**
	 * Together with the fields below, set by AdWebView's setters and used as tracking defaults
	 * when a click query lacks the matching key.
	 */
	String token;
	
	String adId;
	
	String adGroupId;
	
	String publisherId;
	
	String customData;
}
