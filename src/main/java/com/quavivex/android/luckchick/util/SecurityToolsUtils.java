/*
 * Wraps RSACoder and BaseCoder so callers work in strings. Outgoing text becomes bytes, goes
 * through RSA with a public or private key, and is carried as Base64. Incoming text is
 * Base64-decoded before RSA. generateRSAKeys returns the key pair as strings, keyed by the two
 * flag constants.
 */
package com.quavivex.android.luckchick.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全工具类，用以生成RSA密钥和生成对数据进行加密，解密
 * 
 */
public class SecurityToolsUtils {
	public final static int RSASECURITY_PUBLICKEY_FLAG = 1;
	public final static int RSASECURITY_PRIVATEKEY_FLAG = 2;

	/**
	 * 产生RSA密钥
	 * 
	 * @return 返回长度为2的Map
	 * @throws Exception
	 */
	public static Map<Integer, String> generateRSAKeys() throws Exception {
		Map<String, Object> keyMap = RSACoder.initKey();

		String publicKey = RSACoder.getPublicKey(keyMap);
		String privateKey = RSACoder.getPrivateKey(keyMap);

		Map<Integer, String> keys = new HashMap<Integer, String>();
		keys.put(RSASECURITY_PUBLICKEY_FLAG, publicKey);
		keys.put(RSASECURITY_PRIVATEKEY_FLAG, privateKey);
		return keys;
	}

	/**
	 * 使用公钥对数据进行加密，并加Base64转码
	 * 
	 * @param data
	 *            要加密的数据
	 * @param publicKey
	 *            公钥
	 * @return 加密＋Base64转码的数据
	 * @throws Exception
	 */
	public static String getEncodedDataByRSAPublicKey(String data, String publicKey) throws Exception {
		// getBytes here and new String in the decrypt methods both use the platform default
		// charset. Both ends must share it for non-ASCII text to survive the round trip.
		byte[] dataBytes = data.getBytes();

		byte[] encodedData = RSACoder.encryptByPublicKey(dataBytes, publicKey);

		return BaseCoder.encryptBASE64(encodedData);
	}

	/**
	 * 使用私钥对数据进行解密，并进行Base64解码
	 * 
	 * @param data
	 *            要解密的数据
	 * @param privateKey
	 *            私钥
	 * @return 解密＋Base64解码的数据
	 * @throws Exception
	 */
	public static String getDecodedDataByRSAPrivateKey(String data, String privateKey) throws Exception {
		byte[] dataBytes = BaseCoder.decryptBASE64(data);

		byte[] decodedData = RSACoder.decryptByPrivateKey(dataBytes, privateKey);

		return new String(decodedData);
	}

	/**
	 * 使用私钥对数据进行加密，并加Base64转码
	 * 
	 * @param data
	 *            要加密的数据
	 * @param privateKey
	 *            私钥
	 * @return 加密＋Base64转码的数据
	 * @throws Exception
	 */
	public static String getEncodedDataByRSAPrivateKey(String data, String privateKey) throws Exception {
		byte[] dataBytes = data.getBytes();

		byte[] encodedData = RSACoder.encryptByPrivateKey(dataBytes, privateKey);

		return BaseCoder.encryptBASE64(encodedData);
	}

	/**
	 * 使用公钥对数据进行解密，并进行Base64解码,默认数据有填充数
	 * 
	 * @param data
	 *            要解密的数据
	 * @param publicKey
	 *            公钥
	 * @return 解密＋Base64解码的数据
	 * @throws Exception
	 */
	public static String getDecodedDataByRSAPublicKey(String data, String publicKey) throws Exception {
		byte[] dataBytes = BaseCoder.decryptBASE64(data);

		byte[] decodedData = RSACoder.decryptByPublicKey(dataBytes, publicKey);

		// Scans back from the end to the last zero byte and keeps only what follows it. Decrypted
		// bytes {1, 0, 65, 66} stop at i = 1 and return "AB". Index 0 is never tested, so with no
		// zero byte after it the first byte is still dropped.
		int i = decodedData.length - 1;
		while (i > 0) {
			if (decodedData[i] == 0) {
				break;
			}
			i--;
		}

		return new String(decodedData, i + 1, decodedData.length - i - 1);//除去填充数  
	}

	/**
	 * 使用私钥对Base64解码后的数据添加签名
	 */
	public static String getRSASignByPrivateKey(String data, String privateKey) throws Exception {
		// The input must be Base64 text; its decoded bytes, not the string itself, are what gets
		// signed.
		byte[] dataBytes = BaseCoder.decryptBASE64(data);
		return RSACoder.sign(dataBytes, privateKey);
	}
	
}
