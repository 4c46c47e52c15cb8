/*
 * Wraps the JCE RSA ciphers and signing behind Base64 key text. initKey makes a pair, and
 * getPublicKey and getPrivateKey turn it into text. Every other call rebuilds a Key from such text
 * before using it through doFinal, and nothing is kept between calls.
 */
package com.quavivex.android.luckchick.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA 加密、解密和签名. Keys travel as Base64 text (X.509 public, PKCS#8 private). Decryption with
 * the public key uses no padding, so the block comes back with the PKCS#1 padding in front of the
 * data, as SecurityToolsUtils expects.
 */
public class RSACoder {
	private static final String KEY_ALGORITHM = "RSA";
	private static final String CIPHER_PADDED = "RSA/ECB/PKCS1Padding";
	private static final String CIPHER_RAW = "RSA/ECB/NoPadding";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	private static final String PUBLIC_KEY = "RSAPublicKey";
	private static final String PRIVATE_KEY = "RSAPrivateKey";

	public static Map<String, Object> initKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
		// 1024-bit keys: a cipher block is 128 bytes, and PKCS1 padding leaves room for at most
		// 117 bytes of data in one encrypt call; more throws IllegalBlockSizeException.
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put(PUBLIC_KEY, keyPair.getPublic());
		keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
		return keyMap;
	}

	public static String getPublicKey(Map<String, Object> keyMap) {
		// getEncoded gives the X.509 form for the public key and PKCS#8 for the private one, the
		// forms toPublicKey and toPrivateKey read back.
		return BaseCoder.encryptBASE64(((Key) keyMap.get(PUBLIC_KEY)).getEncoded());
	}

	public static String getPrivateKey(Map<String, Object> keyMap) {
		return BaseCoder.encryptBASE64(((Key) keyMap.get(PRIVATE_KEY)).getEncoded());
	}

	public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
		return doFinal(CIPHER_PADDED, Cipher.ENCRYPT_MODE, toPublicKey(key), data);
	}

	public static byte[] decryptByPrivateKey(byte[] data, String key) throws Exception {
		return doFinal(CIPHER_PADDED, Cipher.DECRYPT_MODE, toPrivateKey(key), data);
	}

	public static byte[] encryptByPrivateKey(byte[] data, String key) throws Exception {
		return doFinal(CIPHER_PADDED, Cipher.ENCRYPT_MODE, toPrivateKey(key), data);
	}

	public static byte[] decryptByPublicKey(byte[] data, String key) throws Exception {
		// With a 1024-bit key the result is the whole 128-byte block, padding included.
		return doFinal(CIPHER_RAW, Cipher.DECRYPT_MODE, toPublicKey(key), data);
	}

	public static String sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(toPrivateKey(privateKey));
		signature.update(data);
		// Returns the SHA-1 RSA signature as Base64 text with DEFAULT line wrapping.
		return BaseCoder.encryptBASE64(signature.sign());
	}

	private static byte[] doFinal(String transformation, int mode, Key key, byte[] data) throws Exception {
		// A new Cipher on each call, so no cipher state is shared between calls or threads.
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	private static PublicKey toPublicKey(String key) throws Exception {
		// A key string that is not valid Base64 fails in decode; one that decodes but is not an
		// RSA key fails with InvalidKeySpecException.
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(BaseCoder.decryptBASE64(key)));
	}

	private static PrivateKey toPrivateKey(String key) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(BaseCoder.decryptBASE64(key)));
	}
}
