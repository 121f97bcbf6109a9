/*
 * A process-wide wrapper over a single SharedPreferences file named "share_date", storing values
 * by their boxed runtime type. put picks the typed editor method from the value's simple class
 * name and commits synchronously. get picks the matching typed getter from the default value's
 * class, so the default also decides which type is read back.
 */
package com.talbeto.tank.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Created on the first getInstance call. Later calls ignore their context argument and return
     * this instance, which keeps the first context.
     */
    private static PrefsUtil instance;
    private Context context;

    private PrefsUtil(Context context) {
        this.context = context;
    }

    public static PrefsUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsUtil(context);
        }
        return instance;
    }

    @SuppressLint("ApplySharedPref")
    public void put(String key, Object object) {
        if (object != null) {
            // Types other than String, Integer, Boolean, Float and Long match no branch; commit
            // still runs but nothing is stored for the key. A null object is ignored entirely.
            String type = object.getClass().getSimpleName();
            SharedPreferences sharedPreferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if ("String".equals(type)) {
                editor.putString(key, (String) object);
            } else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) object);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) object);
            } else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) object);
            } else if ("Long".equals(type)) {
                editor.putLong(key, (Long) object);
            }
            // commit writes on the calling thread before returning; the lint suppression covers
            // using it instead of apply.
            editor.commit();
        }
    }

    public Object get(String key, Object defaultObject) {
        Object obj = null;
        // A null default returns null. get("count", 0) reads with getInt and returns 0 when the
        // key is unset, while get("count", 0L) uses getLong. A key stored under another type makes
        // the getter throw ClassCastException.
        if (defaultObject != null) {
            String type = defaultObject.getClass().getSimpleName();
            SharedPreferences sharedPreferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
            if ("String".equals(type)) {
                obj = sharedPreferences.getString(key, (String) defaultObject);
            } else if ("Integer".equals(type)) {
                obj = sharedPreferences.getInt(key, (Integer) defaultObject);
            } else if ("Boolean".equals(type)) {
                obj = sharedPreferences.getBoolean(key, (Boolean) defaultObject);
            } else if ("Float".equals(type)) {
                obj = sharedPreferences.getFloat(key, (Float) defaultObject);
            } else if ("Long".equals(type)) {
                obj = sharedPreferences.getLong(key, (Long) defaultObject);
            }
        }
        return obj;
    }
}
