/*
 * Static helpers for the app's screens: link text, relative time labels, digit checks, one shared
 * progress dialog and starting another installed app. The rest is a picture cache that keeps
 * downloaded images as local files and indexes them in a LuckSQLiteOpenHelper table, whose name is
 * passed in as dbName. getBitmapByUrlAndSaveToDb tries the indexed file first, drops stale
 * entries, then downloads into a new temp file and records it. cleanUnusedPic walks the same table
 * and removes rows and files the caller's PicJudge rejects.
 */
package com.quavivex.android.luckchick.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.quavivex.android.luckchick.Config;
import com.quavivex.android.luckchick.net.NetUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	private static final String TAG = "CommonUtils";
	
	/**
	 * 从如 &lt;a&gt;中国&lt;/a&gt;字符串中抽取 中国
	 */
	public static String ExtractTextFromLink(String htmlText){
		String strRet = null;
		// Both .* are greedy and matches() needs the whole input to fit. For "<a x>A</a><a>B</a>",
		// group 1 is "B", because the first .* runs to the last ">" that still leaves a closing
		// tag.
		String regexStr = "<a.*>(.*)</a>";
		Pattern pattern = Pattern.compile(regexStr);
		Matcher matcher = pattern.matcher(htmlText);
		// The loop body runs at most once; without a full match the method returns null.
		while(matcher.matches()){
			strRet = matcher.group(1);
			break;
		}
		return strRet;
	}
	
	/**
	 * 将时间与当前时间对比，输出直观相对时间
	 * @param date
	 * @return strRet 当时间差小于一小时，输出 XX分钟前 
	 * 				  当时间差小于一天，输出 XX小时前
	 * 				  否则输出 X-X （月-日）
	 */
	public static String CheckTimeFromNow(Date date){
		Calendar cal = Calendar.getInstance();
		Date now = cal.getTime();
		
		String strRet = null;
		// Elapsed seconds. For 5400 s: it is not under 3600 but is under 86400, so 5400/60/60
		// gives "1小时前". A date in the future gives a negative n, which falls into the minutes
		// branch.
		int n = (int) ((now.getTime() - date.getTime()) / 1000);
		
		if (n < 3600) {
			strRet = (n / 60) + "分钟前";
		} else if (n < 86400) {
			strRet = (n / 60 / 60) + "小时前";
		} else{
			// getMonth() 从 0 开始计数
			strRet = (date.getMonth() + 1)+"-"+date.getDate();
		}
		return strRet;
		
	}
	
	public static boolean IsNumeric(String strEditText){
		boolean bRet = false;
		if(!TextUtils.isEmpty(strEditText)){
			// With matches(), [0-9]* accepts only strings made wholly of ASCII digits. It would
			// also accept "", which the isEmpty check above rules out.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(strEditText);
			if(isNum.matches()){
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * One dialog shared by every caller; showing a new one first cancels any still on screen.
	 */
	private static ProgressDialog sProgressDialog;
	public static void ShowProgressDialog(Context context,String msg){
		if(null != sProgressDialog ){
			MissProgressDialog();
		}
		// No title, not indeterminate, cancelable, so the user can dismiss it with back.
		sProgressDialog = ProgressDialog.show(context, null,msg, false, true);
	}
	public static void ShowProgressDialog(Context context,int resId){
		if(null != sProgressDialog ){
			MissProgressDialog();
		}
		String msg = context.getResources().getString(resId);
		sProgressDialog = ProgressDialog.show(context, null,msg,false, true);
	}

	/**
	 * Cancels only while showing; the reference is kept, so later calls test isShowing again.
	 */
	public static void MissProgressDialog(){
		if(null != sProgressDialog && sProgressDialog.isShowing()){
			sProgressDialog.cancel();
		}
	}
	
	public static boolean openApp(Context context,String packageName){
        boolean result = false;
        try {
            // 未安装时抛出异常
            context.getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // A package with no launcher activity gives false.
            if (apps == null || apps.size() <= 0) return result;
            // Only the first launcher activity returned is started.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null ) {
                String className = ri.activityInfo.name;
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                launchIntent.setComponent(cn);
                // NEW_TASK lets the start succeed when context is not an Activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(launchIntent);
                    result = true;
                } catch (ActivityNotFoundException e) {
                    return result;
                }
                
            }
        } catch (Exception e) {
            // Any failure, including a package that is not installed, gives false.
            return result;
        }
        return result;
    }
	
	/**
	 * 根据URL从文件或网络获得位图
	 * @param dbName 数据库名
	 * @param db 数据库对象
	 * @param dbHelper 数据库帮助类对象
	 * @param url 图片的URL
	 * @param fileSize 文件大小
	 * @return mBitmap 如果没有返回null
	 */
	public static Bitmap getBitmapByUrlAndSaveToDb(String dbName,SQLiteDatabase db,
			LuckSQLiteOpenHelper dbHelper,String url,int fileSize){
		String filename = null;//位图文件路径及文件名
		Bitmap mBitmap = null;
		
		//根据给出的url在数据库中搜索出位图文件路径及文件名
		filename = dbHelper.getPicFileName(dbName,db, url, fileSize);
		Log.d(TAG,"dbName = "+dbName+" url = "+url+" filename = "+filename+" fileSize = "+Integer.toString(fileSize));
		// A row whose file is missing, or whose file will not decode, is removed along with that
		// file. mBitmap then stays null, so the download below writes a fresh row instead of
		// leaving a stale one.
		if (filename != null){
			//判断文件是否存在
			File picfile = new File(filename);
			if (picfile.exists()){
				Log.d(TAG,"filename is exist");

				//文件存在，就生成 Bitmap
				mBitmap = BitmapFactory.decodeFile(filename);
				if (mBitmap == null){
					Log.d(TAG,"but bitmap cannot be created from it");

					//文件删除,数据库条目删除
					picfile.delete();
					int dbid = dbHelper.getPicID(dbName,db, url);
					Log.d(TAG,"the will be deleted db id is "+Integer.toString(dbid));
					dbHelper.deletePicRecord(dbName,db, dbid);
				}
			}else{
				Log.d(TAG,"filename is NOT exist");

				//文件不存在，删除数据库条目
				int dbid = dbHelper.getPicID(dbName,db, url);
				Log.d(TAG,"the will be deleted db id is "+Integer.toString(dbid));
				dbHelper.deletePicRecord(dbName,db, dbid);
			}
		}
		
		//当不能从本地文件成功获得 Bitmap 时，从网络获取并保存到文件
		if (mBitmap == null){

			//创建一个临时文件
			File picTempFile = null;
			// If the directory or temp file cannot be made, picTempFile stays null. It is still
			// passed to the download, and no row is written afterwards.
			try{
				//查看临时文件目录是否存在，不存在就创建
				File picTempPath = new File(Config.FILE_SAVE_PATH);
				if (picTempPath.exists() == false){
					Log.d(TAG,"make FILE_SAVE_PATH dir");
					picTempPath.mkdirs();
				}
				
				//创建临时文件
				picTempFile = File.createTempFile( "pic", null, new File(Config.FILE_SAVE_PATH) );
			}catch(Exception e){
				Log.d(TAG,"create temp pic file has exception: "+e.toString());
				e.printStackTrace();
			}
			
			//根据URL从网络下载位图到临时文件
			mBitmap = NetUtils.downloadImageByUrl(url, picTempFile);
			// A failed download leaves no file, so no record points at an empty or broken one.
			if (mBitmap == null){Log.d(TAG,"bitmap download failed");
				if (picTempFile != null){picTempFile.delete();}
			}
			
			//保存路径到数据库
			if (picTempFile!=null && picTempFile.exists()){
				Log.d(TAG,"tempfile name and path: "+picTempFile.getPath());
				// The row ties the URL to the temp file path. A later call for the same URL finds
				// it through getPicFileName, which compares without regard to case.
				dbHelper.insertPicRecord(dbName, db, url,picTempFile.getPath(), fileSize);
			}else{Log.d(TAG,"tempFile creatd failed");}			
		}
		
		return mBitmap;		
	}
	
	/**
	 * interface PicJudge 用于 cleanUnusedPic 函数中与调用方进行通信
	 *
	 */
	public interface PicJudge {  
        /**
         * Return false for a picture that is no longer wanted; cleanUnusedPic then deletes its
         * file and row.
         */
        public boolean isExist(String url,int fileSize);  
    }
	
	/**
	 * 清理无用的图片
	 * @param dbName 表名
	 * @param db 数据库对象
	 * @param dbHelper 数据库帮助类对象
	 * @param judge 清理条件判断接口
	 */	
	public static void cleanUnusedPic(String dbName,SQLiteDatabase db,LuckSQLiteOpenHelper dbHelper,PicJudge judge){
		Cursor c = dbHelper.getAllPicRecords(dbName, db);	
		String fileName;
		int fileSize;
		String url;
		
		if (c !=null ){
			c.moveToPosition(-1);
		}

		while(c.moveToNext()){
			url = c.getString(1);
			fileSize = c.getInt(3);
		
			//调用接口函数，接口由使用CommonUtils的类实现 
    		if(!(judge.isExist(url, fileSize))){
    			fileName = c.getString(2);
    			File tempfile = new File(fileName);
    			
    			Log.d(TAG,"cleanUnusedPic dbName = "+dbName+" url = "+url+" temp filename = "+fileName+" fileSize = "+Integer.toString(fileSize));

    			if (tempfile.exists()){
    				tempfile.delete();
        			Log.d(TAG,"cleanUnusedPic temp file does exist");
    			}else{
        			Log.d(TAG,"cleanUnusedPic temp file does NOT exist");
    			}
    			// After each delete the cursor is closed and the query restarts from the first
    			// row. With rows A, B, C where only B is unused, the visits are A, B (deleted), A
    			// again, then C.
    			dbHelper.deletePicRecord(dbName, db, c.getInt(0));
    			//删除后重新查询，从头开始遍历
    			c.close();
    			c = dbHelper.getAllPicRecords(dbName, db);
    			if (c != null){c.moveToPosition(-1);}
    		} 
		}
		// Closes whichever cursor the last re-query produced.
		c.close();

	}
	
	
}
