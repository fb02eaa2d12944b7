package com.brabeto.android.ads;

import strings.StringDecoder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//ContentValues类用于简化存储数据库的数据
final class KeyValueDatabase{
	long maxBytes = 1024 * 1024;
	private String dbName;
	private Context context;
	private Cursor cursor;
	
	SQLiteDatabase database;
	
	KeyValueDatabase(Context context, String dbName){ this.context = context;this.dbName = dbName; }
	
	//Replace like "update" i.e. the value, if the key exists, insert otherwise 
	final synchronized int put(String key, String value) {
		int result = 0;
		if(key == null || key.length() == 0 || value == null || value.length() == 0) return result;
		 //key和value长度与数据库文件大小之和不能超出最大容量
	    if(get(key) == null) {//key不存在
	    	if((key.length() + value.length() + context.getDatabasePath(dbName).length()) <= maxBytes) result = insertRow(key, value);
	    } else {
	    	result = updateRow(key, value);//key已存在
	   }
	   return result;
	}
	
	private int updateRow(String key, String value){
    	int result = 0;
    	
    	try{
    		open();
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(1136), value);
            
            int rowCount = database.update(StringDecoder.decode(1111), values, StringDecoder.decode(1142) + "=?", new String[]{key});
        	if(rowCount > 0) result = 1;//成功更新表数据
    	} catch(Exception e){
    	} finally {
    		close();
    	}
    	return result;
	}
	
	private int insertRow(String key, String value){
    	int result = 0;
    	
    	try {
    		open();
    		
    		ContentValues values = new ContentValues();
    		values.put(StringDecoder.decode(1142), key);
    		values.put(StringDecoder.decode(1136), value);
    		
    		long rowId = database.insert(StringDecoder.decode(1111), null, values);//插入新行数据
    		if(rowId != -1) result = 1;//插入数据成功
    	} catch(Exception e) {
    	} finally {
    		close();
    	}
    	return result;
	}
	
	final synchronized String get(String key) {
		String value = null;
		
		if(key == null || key.length() == 0) return value;
		try{
			open();
			cursor = database.query(StringDecoder.decode(1111), null, StringDecoder.decode(1142) + "=?", new String[]{key}, null, null, null);
			cursor.moveToFirst();
			if(cursor.getCount() != 0 && !cursor.isAfterLast() && cursor.getString(1) != null) value = cursor.getString(2);//第二列非空时取第三列的值
		
		} catch(Exception e) {
		} finally {
			close();
		}
		return value;
	}
	
	final synchronized String[] listValues(String[] fields){
		String selection = null;
		if(fields != null && fields.length > 0){
			StringBuffer where = new StringBuffer(StringDecoder.decode(1092) + fields[0] + StringDecoder.decode(1106));
			for(int i = 1; i < fields.length; i++) 
				where.append(StringDecoder.decode(1108)).append(fields[i]).append(StringDecoder.decode(1106));
			selection = where.append(StringDecoder.decode(184)).toString();
		}
	    
		try{
			open();
			cursor = database.query(StringDecoder.decode(1111), null, selection
					, null, null, null, null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			if(count == 0) return null;
			String[] values = new String[count];
			
			for(int i = 0; !cursor.isAfterLast() && cursor.getString(1) != null; i++){
				values[i] = cursor.getString(1);
				cursor.moveToNext();
			}
			return values;
		} catch(Exception ex) { 
		} finally { 
			close(); 
		}
		return null;
	}
	
	void open(){
		if(database == null){
			DatabaseHelper dbHelper = new DatabaseHelper(this, context, dbName, null, 1);

			//getWritableDatabase()方法创建或打开存有对应名称数据库文件
            database = dbHelper.getWritableDatabase();
		}
	}
	
	void close(){
		//要释放cursor，否则还是会在SQLiteCursor中泄露
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
        if(database != null) {
    		database.close();
        	database = null;
        }
	}
}
