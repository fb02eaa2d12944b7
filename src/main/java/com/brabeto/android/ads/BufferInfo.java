package com.brabeto.android.ads;

import strings.StringDecoder;

final class BufferInfo{
    long offset;
    String label;
    long length;
    BufferInfo(String label, long offset, long length){
    	this.label = label;this.offset = offset;this.length=length;
    }
    BufferInfo(String label){
    	this.label = label;
    }
   public final String toString(){
	    return new StringBuilder(StringDecoder.decode(1044)).append(offset)
	        .append(StringDecoder.decode(1057))
	        .append(length).append(StringDecoder.decode(1069))
	        .append(label).toString();
   }
}
