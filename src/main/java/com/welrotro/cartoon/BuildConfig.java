package com.welrotro.cartoon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.ffcs.mh2013012406260800000069330622xxx001250";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appid_7_bxxy";
  public static final int VERSION_CODE = 6122801;
  public static final String VERSION_NAME = "1.2.0";
}
