/*
 * Thin wrappers over Android Base64 with DEFAULT flags, so encoded text wraps its lines and ends
 * with a newline.
 */
package com.quavivex.android.luckchick.util;

import android.util.Base64;

/**
 * Base64 编码、解码
 */
public class BaseCoder {

	public static String encryptBASE64(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	public static byte[] decryptBASE64(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
