/*
 * Decrypts one Base64 string under a text key; there is no encrypting side.
 */
package com.quavivex.android.luckchick.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES, as the server sends the token: Base64 text of DES/ECB/PKCS5Padding under the first eight
 * bytes of the key.
 */
public class DES {

	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		// DESKeySpec throws InvalidKeyException when the key's UTF-8 form is shorter than eight
		// bytes; a wrong key usually fails later, at doFinal, on the padding.
		DESKeySpec keySpec = new DESKeySpec(decryptKey.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return new String(cipher.doFinal(Base64.decode(decryptString, Base64.DEFAULT)), "UTF-8");
	}
}
