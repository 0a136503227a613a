package com.welrotro.cartoon.storage;

import com.google.gson.Gson;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.util.SoftApplication;

/**
 * Settings kept in the "dxb" preferences file: the comic currently being updated, as JSON.
 */
public class DXBPrefrences extends BasePreferences {
	public static DXBPrefrences pref = new DXBPrefrences();

	@Override
	protected String getFileName() {
		return "dxb";
	}

	protected DXBPrefrences() {
		super(SoftApplication.getContext());
	}

	private static final String current = "current";

	public static void setCurrent(BeanComic value) {
		pref.setStringValue(current, new Gson().toJson(value));
	}
}
