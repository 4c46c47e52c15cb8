/*
 * Owns the app's SQLite file and two tables of identical layout, each mapping a picture URL to a
 * local file path and a size. Query methods take the table name and an already opened
 * SQLiteDatabase from the caller, rather than opening one themselves. Lookups load the whole table
 * and scan it in Java, comparing URLs without regard to case and stopping at the first hit.
 */
package com.quavivex.android.luckchick.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 操作数据库基类，对网络图片的URL、大小、保存路径管理
 *   
 * 
 */
public class LuckSQLiteOpenHelper extends SQLiteOpenHelper {	
	
    //数据库文件名
    private static final String DATABASE_NAME = "luck_chick.db";
    
    //版本号
    private static final int DATABASE_VERSION = 1;

    //表的公共COLUMN
    private static final String DATABASE_GIFT_PIC_URL = "neturl";
    private static final String DATABASE_GIFT_PIC_FILEPATH = "filepath";
    private static final String DATABASE_GIFT_PIC_FILESIZE = "filesize";

// 表的创建语句，如有新表需要，在此处添加创建语句    
    //礼物图片表
    public static final String DATABASE_GIFT_PIC_TABLE ="gift_pic_table";
    /**
     * _id is an autoincrement key, so it starts at 1. An id of 0 from getPicID therefore matches
     * no row.
     */
    private static final String DATABASE_GIFT_PIC_CREATE = 
    		"create table " +
    		DATABASE_GIFT_PIC_TABLE + " ( " +
			"_id integer primary key autoincrement," +
			DATABASE_GIFT_PIC_URL + " text not null," +
			DATABASE_GIFT_PIC_FILEPATH + " text not null," +
			DATABASE_GIFT_PIC_FILESIZE + " integer not null);";

    //赛车图片表
    public static final String DATABASE_SR_PIC_TABLE ="sr_pic_table";
    private static final String DATABASE_SR_PIC_CREATE = 
    		"create table " +
    		DATABASE_SR_PIC_TABLE + " ( " +
			"_id integer primary key autoincrement," +
			DATABASE_GIFT_PIC_URL + " text not null," +
			DATABASE_GIFT_PIC_FILEPATH + " text not null," +
			DATABASE_GIFT_PIC_FILESIZE + " integer not null);";
	
    // 单例模式，保证整个 App 内仅存在一个对应唯一数据库文件的 OpenHelper 实例	
    private static LuckSQLiteOpenHelper sInstance = null;

    public LuckSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * synchronized, so two threads cannot each build an instance. The first context passed is kept
     * in the static field, and later ones are ignored.
     */
    public static synchronized LuckSQLiteOpenHelper getInstance(Context context) { 
         // 这里没有传入 context.getApplicationContext( ) 
         if (sInstance == null) {
             sInstance = new LuckSQLiteOpenHelper(context);
         }
         return sInstance;  
    }
	
    /**
     * Runs only when the database file is first created, building both tables in one pass.
     */
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(DATABASE_GIFT_PIC_CREATE);
    	db.execSQL(DATABASE_SR_PIC_CREATE);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }    
    
    public void onOpen(SQLiteDatabase db){
    	super.onOpen(db);
    }
    
    /**
     * Scans every row in stored order and returns the filepath of the first URL equal to url
     * ignoring case, or null when none matches.
     */
    public String getPicFileName(String dbName,SQLiteDatabase db,String url,int filesize){
    	String filename = null;
    	Cursor c = getAllPicRecords(dbName,db);
    	String c_url;

    	if (c !=null ){
    		c.moveToPosition(-1);

    		while(c.moveToNext()){
    			c_url = c.getString(1);
    			if (c_url.equalsIgnoreCase(url)){
    				filename = c.getString(2);
    				break;
    			}
    		}
    	}    	
    	c.close();

    	return filename;
    }

    /**
     * Same scan as getPicFileName but returns _id. It returns 0 when nothing matches, and
     * deletePicRecord then removes nothing.
     */
    public int getPicID(String dbName,SQLiteDatabase db,String url){
    	int id = 0;
    	Cursor c = getAllPicRecords(dbName,db);
    	String c_url;

    	if (c !=null ){
    		c.moveToPosition(-1);

    		while(c.moveToNext()){
    			c_url = c.getString(1);
    			if (c_url.equalsIgnoreCase(url)){
    				id = c.getInt(0);
    				break;
    			}
    		}
    	}
    	
    	c.close();

    	return id;
    }
  
    public int deletePicRecord(String dbName,SQLiteDatabase db,int id){
    	// Returns the number of rows removed, which is 0 when the id is absent.
    	return db.delete(dbName, "_id=" + id, null);
    }   
    
    public long insertPicRecord(String dbName,SQLiteDatabase db,String url,String filepath,int filesize){
    	ContentValues cv = new ContentValues();
    	cv.put(DATABASE_GIFT_PIC_URL, url);
    	cv.put(DATABASE_GIFT_PIC_FILEPATH, filepath);
    	cv.put(DATABASE_GIFT_PIC_FILESIZE, filesize);
    	// Returns the new row id, or -1 if SQLite rejects the insert.
    	return db.insert(dbName, null, cv);
    }

    public Cursor getAllPicRecords(String dbName,SQLiteDatabase db){
    	// This column order fixes the indexes read elsewhere: 0 _id, 1 url, 2 filepath, 3
    	// filesize.
    	return db.query(dbName, new String[]
    			{"_id",
    			DATABASE_GIFT_PIC_URL, 
    			DATABASE_GIFT_PIC_FILEPATH,
    			DATABASE_GIFT_PIC_FILESIZE}, 
    			null, null, null, null, null);
    }
   
}
