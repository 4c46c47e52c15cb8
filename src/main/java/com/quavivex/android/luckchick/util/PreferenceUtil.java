/*
 * Offers a string-set lookup by key; it reads the default preferences and returns null.
 */
package com.quavivex.android.luckchick.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferenceUtil {
	public static Set<String> getStringSet(Context context,String key){
		PreferenceManager.getDefaultSharedPreferences(context);
		return null;
	}
}
