package com.seldabex.most;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seldabex.most";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Prod";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.3";
  public static final boolean DEBUG_MODE = false;
  public static final boolean TEST_MODE = false;
  public static final boolean TEST_MODE_DRC = false;
  public static final boolean DX_DOWNLOAD = true;
  public static final boolean DX_FROM_ASSET = true;
  public static final String ONESIGNAL_ID = "YOUR_ONESIGNAL_APP_ID";
}
