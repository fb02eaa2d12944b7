package com.brabeto.android.ads;

import strings.StringDecoder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//SQLiteOpenHelper类,其中包含onCreate()、onUpgrade()等方法


final class DatabaseHelper extends SQLiteOpenHelper{
	
	DatabaseHelper(KeyValueDatabase keyValueDB,Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion){
		//SQLiteOpenHelper构造函数的第二个参数是所要打开的数据库名
		super(context, dbName,  null, 1); 
	}

	@Override
	public final void onCreate(SQLiteDatabase db) { 		
		String sql = StringDecoder.decode(947);
   		db.execSQL(sql);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = StringDecoder.decode(829);
		db.execSQL(sql);
		onCreate(db);
	}
}
