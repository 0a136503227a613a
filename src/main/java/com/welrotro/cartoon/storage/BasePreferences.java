/*
 * Thin wrapper over one SharedPreferences file whose name each subclass supplies. Getters return
 * the stored value, or the given default when the key is absent. Setters write with apply, which
 * changes the in-memory value at once and saves to disk asynchronously.
 */
package com.welrotro.cartoon.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写基类，文件名由子类getFileName()给出
 */
public abstract class BasePreferences {
	private SharedPreferences sp;

	protected abstract String getFileName();

	public BasePreferences(Context context) {
		// getFileName is called from this constructor before the subclass's own field initializers
		// run, so implementations must not depend on subclass fields.
		sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
	}

	public int getIntValue(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setIntValue(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public long getLongValue(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLongValue(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public String getStringValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setStringValue(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
}
