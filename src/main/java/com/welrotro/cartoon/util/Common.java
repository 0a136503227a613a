/*
 * Static helpers shared across the app: tracking the foreground activity, network and device
 * queries, number formatting, and reading manifest meta-data and resources. Most go through the
 * application context from SoftApplication, so they work without an Activity. BaseActivity writes
 * the foreground class on resume and clears it on pause, and isForeground compares against that
 * value.
 */
package com.welrotro.cartoon.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welrotro.cartoon.BuildConfig;
import com.welrotro.cartoon.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

/**
 * 公用工具方法
 */
public class Common {

	/** 当前处于前台(resumed)的Activity类，由BaseActivity在onResume/onPause时设置 */
	private static Class<?> foregroundActivity = null;

	public static void setForegroundActivity(Class<?> cls) {
		foregroundActivity = cls;
	}

	/**
	 * 该Activity是否在前台
	 */
	public static boolean isForeground(Class<? extends Activity> cls) {
		// Classes are compared by identity, so a subclass of cls does not count, and a null cls is
		// always false.
		return cls != null && cls == foregroundActivity;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean CheckNetwork() {
		ConnectivityManager cm = (ConnectivityManager) SoftApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 文件大小转为B/KB/MB/GB
	 */
	public static String convertSize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int i = 0;
		// Divides by 1024 until the value is under 1024 or the unit reaches GB. Examples: 1536
		// gives 1.5 at KB and returns "1.5KB"; 500 stays "500B"; 2 TB stays in GB as "2048GB".
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		// Plain byte counts print unformatted, while larger units go through double2string for at
		// most two decimals.
		return (i == 0 ? String.valueOf(size) : double2string(value)) + units[i];
	}

	public static String doNullStr(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 保留两位小数(四舍五入)
	 */
	public static double double2Money(double value) {
		// Going through String.valueOf rounds the printed decimal rather than the binary value, so
		// 1.005 becomes 1.01 instead of 1.0.
		return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 保留两位小数并去掉末尾的0，如 2.0 -> "2"，1.50 -> "1.5"
	 */
	public static String double2string(double value) {
		// stripTrailingZeros drops zeros after the point. toPlainString keeps a value like 100
		// from printing in exponent form as 1E+2.
		return new BigDecimal(String.valueOf(double2Money(value))).stripTrailingZeros().toPlainString();
	}

	public static String getAndroidID() {
		return Settings.Secure.getString(SoftApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 读取application的meta-data，没有时返回null
	 */
	public static String getMetaValue(String key) {
		try {
			Context ctx = SoftApplication.getContext();
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			// Meta-data values may be numbers or booleans, so they are turned into text with
			// toString.
			if (ai.metaData != null && ai.metaData.get(key) != null) {
				return ai.metaData.get(key).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 本机号码，取不到时返回""
	 */
	public static String getMsisdn() {
		try {
			TelephonyManager tm = (TelephonyManager) SoftApplication.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			return doNullStr(tm.getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName() {
		return SoftApplication.getContext().getPackageName();
	}

	/**
	 * dp转px
	 */
	public static int getPixels(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.75 is 8.25,
		// plus 0.5 gives 8.75, so 8px.
		return (int) (dp * SoftApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * length位随机数字串
	 */
	public static String getRandom(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each digit is drawn from 0 to 9 on its own, so leading zeros can occur. A length of
			// 0 or below gives an empty string.
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * 是否使用TelneTec广告SDK，由资源is_use_telnetec_sdk("1"为使用)决定
	 */
	public static boolean isUseTelneTecSDK() {
		return TextUtils.equals("1", SoftApplication.getContext().getString(R.string.is_use_telnetec_sdk));
	}

	/**
	 * The settings page compares this with the cached update's versionCode.
	 */
	public static int thisVersionCode() {
		return BuildConfig.VERSION_CODE;
	}
}
