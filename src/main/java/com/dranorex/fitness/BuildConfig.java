package com.dranorex.fitness;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.dranorex.fitness";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "tribe";

  public static final int VERSION_CODE = 215;

  public static final String VERSION_NAME = "2.1.5";

  public static final String BUILD_TIME = new SimpleDateFormat("dd_MMM_hh_mm_a", Locale.getDefault()).format(new Date(1632402699066L)).toUpperCase();

  public static final String BASE_API_URL_STAGING = "https://staging.api.gymclub.example/";

  public static final String BASE_API_URL_DEV = "https://dev.api.gymclub.example/";

  public static final String BASE_API_URL_PRODUCTION = "https://api.gymclub.example/";

  public static final String ANT_MEDIA_SERVER_URL_STAGING = "wss://antmedia.gymclub.example/staging/websocket";

  public static final String ANT_MEDIA_SERVER_URL_DEV = "wss://antmedia.gymclub.example/WebRTCAppEE/websocket";

  public static final String ANT_MEDIA_SERVER_URL_PRODUCTION = "wss://antmedia.gymclub.example/prod/websocket";

  public static final String APP_DATABASE_NAME_STAGING = "com_dranorex_fitness_member_app_staging.db";

  public static final String APP_DATABASE_NAME_DEV = "com_dranorex_fitness_member_app_dev.db";

  public static final String APP_DATABASE_NAME_PRODUCTION = "appDatabase.db";

  public static final String TERMS_AND_CONDITION_LINK = "https://www.gymclub.example/terms-conditions";

  public static final String PRIVACY_POLICY_LINK = "http://gymclub.example/privacy-policy/";

  public static final String DEV_WHITE_LABEL_APP_ID = "";

  public static final String STAGING_WHITE_LABEL_APP_ID = "";

  public static final String PRODUCTION_WHITE_LABEL_APP_ID = "";

  public static final boolean IS_WHITE_LABEL_APP = false;
}
