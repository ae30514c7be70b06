package com.soltador.skf_imx_8;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.soltador.skf_imx_8";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skf";
  public static final int VERSION_CODE = 2020100801;
  public static final String VERSION_NAME = "3.2";
  public static final String BACKEND_NAME = "";
  public static final String ENVIRONMENT = "production";
}
