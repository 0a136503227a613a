/*
 * Static helpers over the "user" SharedPreferences file, which holds the user id, account and
 * password. Each setter opens an editor and commits one key synchronously. setAccountPasswd writes
 * both credentials in a single commit, and the getters return the caller's default when a key is
 * absent.
 */
package com.welrotro.cartoon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserKeeper {
	public static final String USER_USERID = "userId";
	public static final String USER_ACCOUNT = "account";
	public static final String USER_PASS = "password";
	private static final String PREFERENCES_NAME = "user";

	public static SharedPreferences getPref(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
	}

	public static void set(Context ctx, String Key, String values) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Key, values);
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		editor.commit();
	}

	public static void set(Context ctx, String Key, int values) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(Key, values);
		editor.commit();
	}

	public static void set(Context ctx, String Key, boolean values) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(Key, values);
		editor.commit();
	}

	public static String get(Context ctx, String Key, String defValues) {
		SharedPreferences pref = getPref(ctx);

		return pref.getString(Key, defValues);
	}

	public static int get(Context ctx, String Key, int defValues) {
		SharedPreferences pref = getPref(ctx);
		return pref.getInt(Key, defValues);
	}

	/**
	 * Both keys go into one editor, so they are saved together in a single commit.
	 */
	public static void setAccountPasswd(Context ctx, String account,
			String password) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USER_ACCOUNT, account);
		editor.putString(USER_PASS, password);
		editor.commit();
	}

	public static String getUserId(Context ctx) {
		SharedPreferences pref = getPref(ctx);
		// Returns an empty string when no user id has been stored.
		return pref.getString(USER_USERID, "");
	}
}
