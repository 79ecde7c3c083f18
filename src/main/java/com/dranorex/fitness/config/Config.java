/*
 * Holds per-environment settings and wraps the app's stored preferences in typed getters and
 * setters. AppMode gives each environment a backend base URL, a media server socket URL, a
 * database name, a default white-label app id and a watermark flag. The current mode is read by
 * name from preferences on every call and defaults to PRODUCTION. The getters for URL, database,
 * watermark and default app id go through that mode. clearAll wipes the preferences but keeps the
 * mode, the device id and the FCM token.
 */
package com.dranorex.fitness.config;

import com.google.gson.reflect.TypeToken;
import com.dranorex.fitness.data.entity.AppVersion;

import java.util.HashMap;
import java.util.Locale;

/*
 * Environment Specific Configurations
 */
public final class Config {

    public enum AppMode {
        DEV("https://dev.api.backend.example/",
                "wss://antmedia.backend.example/WebRTCAppEE/websocket",
                "com_dranorex_fitness_member_app_dev.db",
                "",
                true),
        STAGING("https://staging.api.backend.example/",
                "wss://antmedia.backend.example/staging/websocket",
                "com_dranorex_fitness_member_app_staging.db",
                "",
                true),
        PRODUCTION("https://api.backend.example/",
                "wss://antmedia.backend.example/prod/websocket",
                "appDatabase.db",
                "",
                false),
        // The stand-in backend of stubs/backend on this machine: API, socket and media on one origin.
        LOCAL("http://localhost:3100/",
                "ws://localhost:3100/WebRTCAppEE/websocket",
                "com_dranorex_fitness_member_app_local.db",
                "",
                true);

        private final String baseUrl;
        private final String antMediaServerUrl;
        private final String appDataBaseName;
        private final String whiteLabelAppId;
        private final boolean waterMark;

        AppMode(String baseUrl, String antMediaServerUrl,
                String appDataBaseName, String whiteLabelAppId, boolean waterMark) {
            this.baseUrl = baseUrl;
            this.antMediaServerUrl = antMediaServerUrl;
            this.appDataBaseName = appDataBaseName;
            this.whiteLabelAppId = whiteLabelAppId;
            this.waterMark = waterMark;
        }
    }

    private Config() {
        /* Empty Constructor */
    }

    /*
     *  Change Default Environment Here
     */
    private static AppMode getDefaultAppMode() {
        return AppMode.PRODUCTION;
    }

    public static String getCurrentAppModeName() {
        String defaultAppModeName = getDefaultAppMode().name();

        String pref_current_app_mode = Pref.getString("pref_current_app_mode", null);
        // A missing or empty value is replaced by the default mode name, which is also written
        // back, so later reads see it stored.
        if (pref_current_app_mode == null || pref_current_app_mode.isEmpty()) {
            Pref.save("pref_current_app_mode", defaultAppModeName);
            return defaultAppModeName;
        }

        return pref_current_app_mode;
    }

    public static boolean saveAppModeName(String appModeName) {
        return Pref.saveWithSync("pref_current_app_mode", appModeName);
    }

    public static String getFcmToken() {
        return Pref.getString("pref_fcm_token", null);
    }

    public static void saveFcmToken(String fcmToken) {
        Pref.save("pref_fcm_token", fcmToken);
    }

    public static String getDeviceUniqueId() {
        return Pref.getString("pref_unique_id", null);
    }

    public static void saveDeviceUniqueId(String id) {
        Pref.save("pref_unique_id", id);
    }

    public static void saveAppConstant(AppVersion appConstant) {
        Pref.save("pref_app_constant", appConstant);
    }

    public static int getActivityWaitingBufferTime() {
        AppVersion appVersion = Pref.getObject("pref_app_constant", AppVersion.class);
        // Falls back to 30 when no app constant has been stored or its waiting-room field is null.
        if (appVersion == null) return 30;
        if (appVersion.getWaiting_room_open_before_minutes() == null) return 30;
        return appVersion.getWaiting_room_open_before_minutes();
    }

    /**
     * Returns false only when the key is stored with the value false. An absent key or a null
     * value gives true, so true means the tooltip has not yet been marked read.
     */
    public static boolean checkToolTipAvailable(String key) {
        HashMap<String, Boolean> toolTipRead = Pref.getObject("pref_tooltip", new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
        if (toolTipRead == null) toolTipRead = new HashMap<>();
        if (toolTipRead.containsKey(key)) {
            Boolean isRead = toolTipRead.get(key);
            if (isRead != null) return isRead;
            return true;
        }
        return true;
    }

    public static void setToolTipRead(String key) {
        HashMap<String, Boolean> toolTipRead = Pref.getObject("pref_tooltip", new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
        if (toolTipRead == null) toolTipRead = new HashMap<>();

        // Read tooltips are stored as false, which checkToolTipAvailable then returns.
        // resetToolTip removes the whole map, so every key reads true again.
        toolTipRead.put(key, false);
        Pref.save("pref_tooltip", toolTipRead);
    }

    public static void resetToolTip() {
        Pref.remove("pref_tooltip");
    }

    public static long getActivityElapseTime(String activityId) {
        // Keys are prefixed with the current mode's database name, so the same activity id is kept
        // apart per environment. For example, PRODUCTION and "42" give the key "appDatabase.db42".
        // An unknown id returns 0.
        return Pref.getLong(getEnvironmentSpecificDb() + activityId, 0L);
    }

    public static void saveActivityElapseTime(String activityId, long elapseTime) {
        Pref.save(getEnvironmentSpecificDb() + activityId, elapseTime);
    }

    public static void deleteActivityElapse(String activityId) {
        Pref.remove(getEnvironmentSpecificDb() + activityId);
    }

    public static AppMode getCurrentAppMode() {
        // valueOf throws IllegalArgumentException if the stored name is not an exact constant
        // name, so stored names must match the enum's spelling.
        return AppMode.valueOf(getCurrentAppModeName());
    }

    public static String getEnvironmentSpecificDb() {
        return getCurrentAppMode().appDataBaseName;
    }

    public static String getApiBaseUrl() {
        return getCurrentAppMode().baseUrl;
    }

    public static String getAntMediaServerUrl() {
        return getCurrentAppMode().antMediaServerUrl;
    }

    public static String getWhiteLabelAppId() {
        // A saved app id takes precedence over the current mode's default.
        return Pref.getString("pref_app_id", getCurrentAppMode().whiteLabelAppId);
    }

    public static boolean saveWhiteLabelAppId(String appId) {

        if (appId == null || appId.trim().isEmpty()) {
            return false;
        }

        // Null or blank ids are rejected above. Others are uppercased with the US locale, so
        // "ab12" is stored as "AB12".
        return Pref.saveWithSync("pref_app_id", appId.toUpperCase(Locale.US));
    }

    public static boolean getWaterMark() {
        return getCurrentAppMode().waterMark;
    }

    public static void clearAll() {
        // These three values are read before removeAll and written back after it. Reading the mode
        // name also writes the default if none was stored.
        String appModeName = Config.getCurrentAppModeName();
        String uniqueId = Config.getDeviceUniqueId();
        String fcmToken = Config.getFcmToken();

        Pref.removeAll();

        saveAppModeName(appModeName);
        saveDeviceUniqueId(uniqueId);
        saveFcmToken(fcmToken);
    }

}
