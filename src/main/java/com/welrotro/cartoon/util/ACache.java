/*
 * Small on-disk key-value string cache where each entry has its own expiry, held as one lazily
 * created instance under the app cache directory. Each key maps to a file named by its MD5 hex
 * digest. The file holds the expiry time in milliseconds, a newline, then the value. Reads return
 * the value only before its deadline and delete the file otherwise.
 */
package com.welrotro.cartoon.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件缓存：每个key一个文件，首行为过期时间(毫秒)，其后为内容
 */
public class ACache {
	private static volatile ACache instance = null;
	private File cacheDir;

	public static ACache getInstance() {
		if (instance == null) {
			synchronized (ACache.class) {
				if (instance == null) {
					instance = new ACache(new File(SoftApplication.getContext().getCacheDir(), "ACache"));
				}
			}
		}
		return instance;
	}

	private ACache(File dir) {
		cacheDir = dir;
	}

	private File getFile(String key) {
		// Creating the directory on every lookup lets the first put succeed without a separate
		// setup step.
		cacheDir.mkdirs();
		return new File(cacheDir, MD5.getMessageDigest(key.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 保存字符串，saveTime秒后过期
	 */
	public synchronized void put(String key, String value, int saveTime) {
		// Seconds become an absolute deadline: saveTime 3600 at time T gives T+3600000. The long
		// multiplier keeps a large saveTime from overflowing int.
		long deadline = System.currentTimeMillis() + saveTime * 1000L;
		try (FileOutputStream out = new FileOutputStream(getFile(key))) {
			out.write((deadline + "\n" + value).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取字符串，没有或已过期返回null
	 */
	public synchronized String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			byte[] buf = new byte[(int) file.length()];
			in.readFully(buf);
			String text = new String(buf, StandardCharsets.UTF_8);
			int i = text.indexOf('\n');
			// i > 0 requires a non-empty timestamp before the newline. A missing newline, an
			// unparsable number or a passed deadline all fall through to deleting the file.
			if (i > 0 && System.currentTimeMillis() < Long.parseLong(text.substring(0, i))) {
				return text.substring(i + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.delete();
		return null;
	}
}
