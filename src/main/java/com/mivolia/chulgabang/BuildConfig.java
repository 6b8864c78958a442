package com.mivolia.chulgabang;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mivolia.chulgabang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 138;
  public static final String VERSION_NAME = "4.5.1";
  public static final String GCM_TOKEN = "YOUR_GCM_SENDER_ID";
  public static final String SERVER_URL = "https://api.service.example/api";
  public static final String SERVER_URL_DEFAULT = "https://api.service.example";
  public static final String SERVER_URL_ORDER = "https://api.service.example";
  public static final String SERVER_URL_ADDRESS = "http://address.service.example:40001";
}
