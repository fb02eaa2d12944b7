package com.brabeto.android.ads;

import strings.StringDecoder;

import android.content.Context;

final class LocalStore {
	private AdCallback listener;
	//所有实例共用一个数据库
	static KeyValueDatabase store;	
	LocalStore(Context context){
		if(store == null) store = new KeyValueDatabase(context, StringDecoder.decode(2086));
	}
	
	final void setCallback(AdCallback listener){
		if(listener != null) this.listener = listener; 
	}
	
	private void notifyCallback(String script){
		if(listener != null) listener.onCallback(script);
	}
	
	//设置缓存区大小(KB)
	public final void _a(int size){
		store.maxBytes = size << 10;
	}
	
	//写入键值并回调结果
	public final void _b(String key, String value, String label){
		if(label == null || label.length() == 0) return;
		
		int result = store.put(key, value);		
		notifyCallback(StringDecoder.decode(170) + label + StringDecoder.decode(182) + result + StringDecoder.decode(184));
	}
	
	static int putValue(String key, String value) { return store.put(key, value); }
	
	//读取键对应的值并回调
	public final void _c(String key, String label){
		if(label == null || label.length() == 0) return;
		
		String value = store.get(key);
		notifyCallback(StringDecoder.decode(170) + label + StringDecoder.decode(1119) + value + StringDecoder.decode(1122));
	}
	
	//删除键,两个保留键除外
	public final void _d(String key){
		if (StringDecoder.decode(1081).equalsIgnoreCase(key) || StringDecoder.decode(1087).equalsIgnoreCase(key)) return;
		
		KeyValueDatabase db = store;
		
		if(key == null || key.length() == 0) return;
		try{
			db.open();
			db.database.delete(StringDecoder.decode(1111), StringDecoder.decode(1142) + "=?", new String[]{key});
		} catch(Exception  e) {
		} finally {
			db.close();
		}
	}
	
	//清除所有条目
	public final void _e(){
		KeyValueDatabase db = store;
		String selection = null;
        String[] fields = new String[]{StringDecoder.decode(1081),StringDecoder.decode(1087)};
        if(fields != null && fields.length > 0){
       	    StringBuffer where = new StringBuffer(StringDecoder.decode(1092) + fields[0] + StringDecoder.decode(1106));
       	    for(int i = 1; i < fields.length; i++) 
       		    where.append(StringDecoder.decode(1108)).append(fields[i]).append(StringDecoder.decode(1106));
       	    selection = where.append(StringDecoder.decode(184)).toString();
        }
		try{
		    db.open();
		    db.database.delete(StringDecoder.decode(1111), selection, null);
		} catch(Exception  e) {
		} finally {
			db.close();
		}
	}
	
	//按序号读取并回调
	public final void _f(int index, String label){
		if(label == null || label.length() == 0) return;
		
		KeyValueDatabase db = store;
		String[] values = null;
        String[] fields = new String[]{StringDecoder.decode(1081),StringDecoder.decode(1087)};
        
		values = db.listValues(fields);
		
    	String value = null;
		if(values != null && index >= 0 && index < values.length) value = values[index];
        
        notifyCallback(StringDecoder.decode(170) + label + StringDecoder.decode(1119) + value + StringDecoder.decode(1122));
	}
	
	//读取全部并拼接后回调
	public final void _g(String label){
		if(label == null || label.length() == 0) return;
		
		KeyValueDatabase db = store;
		String[] values = null;
		String value = null;
        String[] fields = new String[]{StringDecoder.decode(1081),StringDecoder.decode(1087)};
        
		values = db.listValues(fields);
        
		if(values != null && values.length > 0){
       		StringBuffer joined = new StringBuffer(values[0]);
       		for(int i = 1; i < values.length; i++) joined.append(StringDecoder.decode(25)).append(values[i]);
       		value = joined.toString();
       	}

		notifyCallback(StringDecoder.decode(170) + label + StringDecoder.decode(1119) + value + StringDecoder.decode(1122));
	}
	
	//条目数量
	public final int _h(){
		String[] values = null;
        String[] fields = new String[]{StringDecoder.decode(1081),StringDecoder.decode(1087)};
        
		values = store.listValues(fields);
		return values == null ? 0 : values.length;
	}
}
