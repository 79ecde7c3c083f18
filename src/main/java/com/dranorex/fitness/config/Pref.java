/*
 * Keeps one SharedPreferences file behind static methods. init must run before any other call,
 * since each one reads the static preferences field directly. save picks a typed putter from the
 * value's runtime class and falls back to Gson JSON, which getObject parses back by class or by
 * Type. save and remove write with apply, while saveWithSync and removeAll commit before
 * returning.
 */
package com.dranorex.fitness.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/*
 * The app's key-value store: strings and numbers as they are, any other object as Gson JSON.
 */
public final class Pref {

    private static final String PREF_NAME = "app_pref";
    /**
     * Null until init runs; init uses the application context, so no activity is held here.
     */
    private static SharedPreferences preferences;

    private Pref() {
        /* Empty Constructor */
    }

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, Object value) {
        put(preferences.edit(), key, value).apply();
    }

    /**
     * Written with commit(), so the value is on disk when this returns true.
     */
    public static boolean saveWithSync(String key, String value) {
        return put(preferences.edit(), key, value).commit();
    }

    private static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, Object value) {
        // A null value removes the key instead of storing anything.
        if (value == null) {
            return editor.remove(key);
        } else if (value instanceof String) {
            return editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            // Example: 5L is stored as a long and reads back with getLong. An Integer 5 is stored
            // as an int, and getLong on that key throws ClassCastException.
            return editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            return editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            return editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            return editor.putFloat(key, (Float) value);
        }
        // Any other type, such as a list or a data object, is stored as its Gson JSON string for
        // getObject to read.
        return editor.putString(key, new Gson().toJson(value));
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static <T> T getObject(String key, Class<T> classRef) {
        String json = preferences.getString(key, null);
        // A missing key returns null instead of being parsed.
        return json == null ? null : new Gson().fromJson(json, classRef);
    }

    public static <T> T getObject(String key, Type type) {
        String json = preferences.getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public static void removeAll() {
        // commit() finishes the clear before this method returns.
        preferences.edit().clear().commit();
    }
}
