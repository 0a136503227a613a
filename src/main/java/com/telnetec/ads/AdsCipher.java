/*
 * Wraps AdPlugDispatcher's byte transform in Base64 text. encrypt turns a string into no-wrap
 * Base64 under DEFAULT_KEY, decrypt reverses this with the same key, and decryptAlt decrypts under
 * ALT_KEY. Each returns null instead of throwing on any failure.
 */
package com.telnetec.ads;

import android.util.Base64;

public class AdsCipher {

	// placeholder keys
	private static final byte[] DEFAULT_KEY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };	
	/**
	 * Read only by decryptAlt.
	 */
	private static final byte[] ALT_KEY     = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	public static String encrypt(String text) {
		String result = null;
		try {
			// getBytes here and new String in both decrypt methods use the platform default
			// charset, so both ends must share it.
			byte[] src = text.getBytes();
			src = AdPlugDispatcher.transformEncrypt(src, DEFAULT_KEY);
			result = new String( Base64.encode(src, Base64.NO_WRAP) );
		} catch (Throwable e) {
		}
		return result;
	}
	
	public static String decrypt(String text) {
		String result = null;
		try {
			byte[] src = Base64.decode(text, Base64.NO_WRAP);
			src = AdPlugDispatcher.transformDecrypt(src, DEFAULT_KEY);
			result = new String(src);
		} catch (Throwable e) {
		}		
		return result;
	}
        
	public static String decryptAlt(String text) {
		String result = null;
		try {
			byte[] src = Base64.decode(text, Base64.NO_WRAP);
			src = AdPlugDispatcher.transformDecrypt(src, ALT_KEY);
			result = new String(src);
		} catch (Throwable e) {
		}		
		return result;
	}

}
