package com.example;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "payfopus.novamusic.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1.0";
  public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
  public static final String ADMOB_BANNER_ID = "none";
  public static final String ADMOB_INTERSTITIAL_ID = "none";
  public static final String ADS_PROVIDER = "AdMob";
  public static final String APP_NAME = "Nova Musique";
  public static final String APP_VERSION_CODE = "2";
  public static final String APP_VERSION_NAME = "1.1.0";
  public static final String APPLOVIN_SDK_KEY = "none";
  public static final String ADMOB_NATIVE_ID = "none";
  public static final String ADMOB_REWARDED_ID = "none";
  public static final String PACKAGE_NAME = "payfopus.novamusic.app";
  public static final String GEMINI_API_KEY = "YOUR_GEMINI_API_KEY";
  public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
  public static final String ENABLE_YOUTUBE_API = "true";
  public static final String ADS_ENABLED = "false";
  public static final String INTERSTITIAL_SONG_INTERVAL = "3";
  public static final String NODE_ENV = "production";
  public static final String UNITY_ADS_GAME_ID = "1234567";
}
