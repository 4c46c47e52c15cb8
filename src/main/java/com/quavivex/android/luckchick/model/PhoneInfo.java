/*
 * Gives the device facts: maker and model from Build, the phone number, and a device id. Each
 * getPhoneInfoInstance call wraps the given context in a new object that caches nothing, so every
 * getDeviceID call reads the settings or preferences again.
 */
package com.quavivex.android.luckchick.model;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 手机信息. Reads only what needs no privileged permission: the phone number only when the user
 * granted READ_PHONE_STATE, and the device id from ANDROID_ID, or else an id made once and kept in
 * the preferences.
 */
public class PhoneInfo {
	private static final String PREFERENCE_DEVICE_ID = "device_id";

	private Context mContext;

	private PhoneInfo(Context context) {
		mContext = context;
	}

	public static PhoneInfo getPhoneInfoInstance(Context context) {
		return new PhoneInfo(context);
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getPhoneNumber() {
		// checkCallingOrSelfPermission also counts the app's own grant; without that grant the
		// telephony call is never made and the number is null.
		if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getDeviceID() {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		String deviceId = pref.getString(PREFERENCE_DEVICE_ID, null);
		if (deviceId == null) {
			// A random UUID without its four hyphens gives 32 hex characters. commit writes it
			// before returning, so later calls read the same id.
			deviceId = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString(PREFERENCE_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}
}
