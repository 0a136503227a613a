/*
 * Singleton with a helper that clears a plug view's queued messages, plus static AES encrypt and
 * decrypt over a caller-given key.
 */
package com.telnetec.ads;

import android.os.Handler;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message dispatch to the plug SDK views, and the AES transform (16-byte key) of AdsCipher.
 */
public class AdPlugDispatcher {
	private static AdPlugDispatcher instance;

	public static synchronized AdPlugDispatcher getInstance() {
		if (instance == null) {
			instance = new AdPlugDispatcher();
		}
		return instance;
	}

	/** Drops the messages still queued for the view's handler. */
	public void unregister(int adId, Handler handler) {
		if (handler != null) {
			// A null token removes every pending callback and message of this handler, not only
			// those for one ad.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static byte[] transformEncrypt(byte[] src, byte[] key) throws GeneralSecurityException {
		return transform(Cipher.ENCRYPT_MODE, src, key);
	}

	public static byte[] transformDecrypt(byte[] src, byte[] key) throws GeneralSecurityException {
		return transform(Cipher.DECRYPT_MODE, src, key);
	}

	private static byte[] transform(int mode, byte[] src, byte[] key) throws GeneralSecurityException {
		// PKCS5 padding rounds the output up to whole 16-byte blocks: 20 input bytes encrypt to
		// 32, and exactly 16 also become 32.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key length picks the AES variant; a key that is not 16, 24 or 32 bytes long makes
		// init throw.
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(src);
	}
}
