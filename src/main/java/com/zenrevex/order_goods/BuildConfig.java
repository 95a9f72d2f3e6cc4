package com.zenrevex.order_goods;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenrevex.order_goods";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.2";
  public static final int VERSION_CODE = 112;
  public static final String BASE_API_URL = "https://service.example/";
  public static final String BASE_SERVICE_URL = "https://service.example/";
}
