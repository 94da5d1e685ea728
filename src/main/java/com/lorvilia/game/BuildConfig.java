package com.lorvilia.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bazichi.game";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "melderel";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.10.0";
  public static final String ADIVERY_APP_ID = "YOUR_ADIVERY_APP_ID";
  public static final String ADIVERY_REWARDED_PLACEMENT = "YOUR_ADIVERY_REWARDED_PLACEMENT";
  public static final String AD_PROVIDER = "yektanet";
  public static final String STORE_RSA_PUBLIC_KEY = "YOUR_STORE_RSA_PUBLIC_KEY";
  public static final String TAPSELL_APP_KEY = "YOUR_TAPSELL_APP_KEY";
  public static final String TAPSELL_REWARDED_ZONE = "YOUR_TAPSELL_REWARDED_ZONE";
  public static final String STORE = "MELDEREL";
}
