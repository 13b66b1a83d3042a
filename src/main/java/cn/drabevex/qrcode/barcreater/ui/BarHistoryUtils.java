/*
 * Keeps barcode history in preferences under one list key and identifies each entry by the MD5 of
 * its trimmed text, so remove must receive the same string that was added, apart from surrounding
 * whitespace.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;

import java.util.List;

public class BarHistoryUtils {

    public static void add(Context context, String content) {
        PreferencesUtils.listItemAdd(context, "bar_history_key", MD5Utils.md5(content.trim()), content);
    }

    public static void remove(Context context, String content) {
        PreferencesUtils.listItemRemove(context, "bar_history_key", MD5Utils.md5(content.trim()));
    }

    public static void clear(Context context) {
        PreferencesUtils.listClear(context, "bar_history_key");
    }

    public static List<String> list(Context context) {
        return PreferencesUtils.listGet(context, "bar_history_key", String.class, true);
    }
}
