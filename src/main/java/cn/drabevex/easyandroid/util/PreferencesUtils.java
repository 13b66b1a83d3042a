/*
 * Reads and writes ints, booleans and keyed lists in one private preferences file named after the
 * package. Each list call parses the stored JSON string, changes it and writes the whole string
 * back. Writes use apply, so later reads see them immediately while the disk write happens
 * asynchronously.
 */
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Values in the app's default preferences. A list is one JSON object under its key, its items kept in
 * the order they were last added.
 */
public class PreferencesUtils {

    private static SharedPreferences preferences(Context context) {
        // The package name plus "_preferences" is the file name that PreferenceManager uses for
        // default preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void set(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int get(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void set(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    private static JSONObject list(Context context, String listKey) {
        try {
            // A missing list reads as an empty object. A corrupt one is logged and also treated as
            // empty, so the next add overwrites it.
            return new JSONObject(preferences(context).getString(listKey, "{}"));
        } catch (JSONException e) {
            LogUtils.e(e, e.getMessage());
            return new JSONObject();
        }
    }

    /** Adding an item key again replaces its value and makes it the newest. */
    public static void listItemAdd(Context context, String listKey, String itemKey, Object value) {
        JSONObject list = list(context, listKey);
        // Removing the key before putting it moves it to the end. This depends on the object
        // keeping keys in insertion order.
        list.remove(itemKey);
        try {
            // put throws for a non-finite number such as Double.NaN. The old entry then stays
            // removed, and the list is saved without it.
            list.put(itemKey, value);
        } catch (JSONException e) {
            LogUtils.e(e, e.getMessage());
        }
        preferences(context).edit().putString(listKey, list.toString()).apply();
    }

    public static void listItemRemove(Context context, String listKey, String itemKey) {
        JSONObject list = list(context, listKey);
        list.remove(itemKey);
        preferences(context).edit().putString(listKey, list.toString()).apply();
    }

    public static void listClear(Context context, String listKey) {
        preferences(context).edit().remove(listKey).apply();
    }

    /** Oldest first, or newest first when reverse is true; never null. */
    public static <T> List<T> listGet(Context context, String listKey, Class<T> clazz, boolean reverse) {
        JSONObject list = list(context, listKey);
        List<T> items = new ArrayList<>();
        for(Iterator<String> keys = list.keys(); keys.hasNext(); ) {
            Object item = list.opt(keys.next());
            // Items of another type are skipped. For example, Integer values are dropped when
            // clazz is String.
            if(clazz.isInstance(item)) {
                items.add(clazz.cast(item));
            }
        }
        if(reverse) {
            Collections.reverse(items);
        }
        return items;
    }
}
