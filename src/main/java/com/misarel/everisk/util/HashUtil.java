/*
 * Computes MD5 digests as hex strings from a stream, a String or a byte array, each formatted its
 * own way: md5Stream and md5Bytes give 32 lowercase hex characters, while md5Text gives uppercase.
 * transformString passes its input to JniLib with a fixed integer.
 */
package com.misarel.everisk.util;

import com.fkp.andjni.JniLib;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class HashUtil {
	public static String md5Stream(InputStream in) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(in);
			byte data[] = new byte[1024];
			int len;
			while ((len = bis.read(data)) > 0) {
				digest.update(data, 0, len);
			}
			BigInteger bi = new BigInteger(1, digest.digest());
			// Signum 1 makes BigInteger treat the digest as unsigned, and %032x restores the
			// leading zeros that BigInteger drops.
			return String.format("%032x", bi);
		} finally {
			if (bis != null) {
				// Closing the buffered wrapper also closes the caller's stream.
				bis.close();
			}
		}
	}

	/**
	 * 字符MD5
	 */
	public static String md5Text(String text) throws NoSuchAlgorithmException {

		MessageDigest digest = MessageDigest.getInstance("MD5");
		// getBytes() uses the platform default charset, and the uppercase step below uses the
		// default Locale.
		digest.update(text.getBytes());

		byte[] md5sum = digest.digest();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < md5sum.length; i++) {
			int number = md5sum[i] & 0xFF;
			// Pads single-digit bytes, so 0x0A becomes "0a" rather than "a".
			if(number <= 0xF)
				builder.append('0');
			builder.append(Integer.toHexString(number));
		}
		return builder.toString().toUpperCase(Locale.getDefault());

	}

	public static String md5Bytes(byte[] input) {
		char[] hexDigits = {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input);
			byte[] md5sum = digest.digest();
			char[] hexChars = new char[32];
			for (int j = 0, i = 0; i < 16; i++) {
				int k = md5sum[i];
				// k is sign-extended from the byte, so the masks keep only one nibble each; for -1
				// (0xFF) both digits are 'f'.
				hexChars[(j++)] = hexDigits[(k >>> 4 & 0xF)];
				hexChars[(j++)] = hexDigits[(k & 0xF)];
			}
			return new String(hexChars);
		} catch (Exception e) {
            new StringBuilder("HashUtil.getMD5 Exception ").append(e.toString());
		}
		return null;
	}
	public static String transformString(String str) {
		return (String) JniLib.cL(str, 225);
	}
}
