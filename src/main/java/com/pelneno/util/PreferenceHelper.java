package com.pelneno.util;

import android.content.Context;

/**
 * Small string store over SharedPreferences. A key that was never saved loads as "notexist".
 */
public class PreferenceHelper {

    public static void saveString(String key, String value, Context context, String prefsName) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String loadString(String key, Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "notexist");
    }
}
