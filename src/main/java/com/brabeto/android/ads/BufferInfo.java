package com.brabeto.android.ads;

import strings.StringDecoder;

final class BufferInfo{
    long startTime;
    String text;
    long endTime;
    BufferInfo(String text, long startTime, long endTime){
    	this.text = text;this.startTime = startTime;this.endTime=endTime;
    }
    BufferInfo(String text){
    	this.text = text;
    }
   public final String toString(){
	    return new StringBuilder(StringDecoder.decode(1044)).append(startTime)
	        .append(StringDecoder.decode(1057))
	        .append(endTime).append(StringDecoder.decode(1069))
	        .append(text).toString();
   }
}
