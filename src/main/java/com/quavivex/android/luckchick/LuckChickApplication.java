/*
 * Sets up process-wide network state when the app starts: it records the single application
 * instance, checks whether Wi-Fi is connected, and if not reads the preferred mobile APN to find
 * an HTTP proxy. The proxy lives in a static field that other code reads through getProxy, and
 * onCreate runs this check before the account is initialized.
 */
package com.quavivex.android.luckchick;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.quavivex.android.luckchick.manager.ServiceAccount;

import org.apache.http.HttpHost;

public class LuckChickApplication extends Application {


	private static final String LOG_TAG="LuckChickApplication";
	private static HttpHost proxy;
	private static ConnectivityManager connMgr;
	private static LuckChickApplication sInstance;
	/**
	 * The platform builds the application before any other component, so sInstance is set early;
	 * getInstance returns null until then.
	 */
	public LuckChickApplication(){
		sInstance=this;
	}
	public static LuckChickApplication getInstance(){
		return sInstance;
	}
	
	/**
	 * Every screen needs the account, so the proxy check and the account's device info are set up
	 * before the first activity starts.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		initConnectProxy();
		ServiceAccount.getInstance().initAccountInfo();
	}

	public static HttpHost getProxy(){
		return proxy;
	}
	
	public boolean isWifiAvailable(){
		if(connMgr==null){
			connMgr=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi that is switched on but not connected carries nothing, so it counts as absent.
		return wifi.isConnected();
	}

	/**
	 *checking apn，if using cmwap mode connection，set global proxy for it
	 */
	public void initConnectProxy() {
		// Cleared first, so a proxy found on an earlier call does not survive when Wi-Fi is up or
		// the APN has none; null stands for no proxy.
		proxy = null;
		Log.d(LOG_TAG, "----------------------checking apn....... ");
		// 当前没有wifi连接时才检查apn网络情况
		if (!isWifiAvailable()) {
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			Cursor cursor;
			try {
				cursor = getContentResolver().query(uri, null, null,
						null, null);
			} catch (SecurityException e) {
				// Newer platforms let only privileged apps read the preferred APN: no proxy then.
				Log.d(LOG_TAG, "----------------------apn not readable: " + e);
				cursor = null;
			}
			if (cursor != null) {
				if (cursor.moveToNext()) {
					String proxyStr = cursor.getString(cursor
							.getColumnIndex("proxy"));
					// Only the first APN row is read; a null, empty or blank proxy column leaves
					// proxy null, otherwise that host and the port column form the HttpHost.
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						Log.d(LOG_TAG, "----------------------use proxy to connect: "
										+ proxyStr
										+ " -- port:"
										+ cursor.getInt(cursor.getColumnIndex("port")));
						proxy = new HttpHost(proxyStr,
								cursor.getInt(cursor.getColumnIndex("port")));
					}
				}
				cursor.close();
			}
			
		}

	}
	
}
