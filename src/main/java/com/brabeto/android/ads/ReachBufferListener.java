package com.brabeto.android.ads;

import strings.StringDecoder;

//缓存达到监听器
class ReachBufferListener{
	final AudioPlayer owner;
	/**
	 * 缓存目标达成调用此方法
	 * @param url 下载完毕音频url路径
	 */
	public void onDownloadReachBuffer(String url){
		 if(url == null || owner.urls == null || owner.urls.length <= 0 || owner.label == null || owner.label.length() <= 0) return;
	     
		 int index = -1;
		 for(int i=0; i < owner.urls.length; i++){
			 if(url.equalsIgnoreCase(owner.urls[i])){
				 index = i;
				 break;
			 }
		 }
		 
		 if(index >= 0){
			 String info = StringDecoder.decode(170) + owner.label + StringDecoder.decode(182)
				 + index + StringDecoder.decode(25)
				 + "0" + StringDecoder.decode(184);
			 AudioPlayer.dispatchCallbacks(owner, info);
		 }
	 }
	 
	 ReachBufferListener(AudioPlayer player){ owner = player; }
}
