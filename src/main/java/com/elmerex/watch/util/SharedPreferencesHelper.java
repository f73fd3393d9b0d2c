/*
 * Wraps a SharedPreferences file with typed getters and setters, plus Gson-based object storage.
 * Each instance creates one Editor in its constructor, and every write goes through it. The set
 * methods and setArray commit synchronously and return the result, while gApply writes in the
 * background. Doubles are stored as strings, and string lists as a count key plus one key per
 * index. getInstance returns a lazily created instance over the default preferences file, while
 * the named constructor opens a private file with that name.
 */
package com.elmerex.watch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.elmerex.watch.MyApp;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SharedPreferencesHelper {

    SharedPreferences sp;
    SharedPreferences.Editor spe;
    Gson mGson = new Gson();

    public SharedPreferencesHelper() {
        sp = PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
        spe = sp.edit();
    }

    public SharedPreferencesHelper(String name) {
        sp = MyApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        spe = sp.edit();
    }

    public static SharedPreferencesHelper getInstance() {
        return SharedPreferencesHelper.SharedPreferencesHelperHolder.instance;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the shared instance is
     * built once, lazily, without explicit locking.
     */
    private static class SharedPreferencesHelperHolder {
        private static SharedPreferencesHelper instance = new SharedPreferencesHelper();
    }


    /**
     * @desc: String数据存储常用
     * @param key
     * @return
     */
    public String getStr(String key) {
        return getStr(key, "");
    }

    /**
     * @desc: boolean数据存储常用
     * @param key
     * @return
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * @desc: int数据存储常用
     * @param key
     * @return
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * @desc: long数据存储常用
     * @param key
     * @return
     */
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * @desc: double数据存储常用
     * @param key
     * @return
     */
    public double getDouble(String key) {
        return getDouble(key, 0D);
    }


    public String getStr(String key, String defaultV) {
        return sp.getString(key, defaultV);
    }

    public boolean getBoolean(String key, Boolean defaultV) {
        return sp.getBoolean(key, defaultV);
    }

    public int getInt(String key, int defaultV) {
        return sp.getInt(key, defaultV);
    }

    public long getLong(String key, long defaultV) {
        return sp.getLong(key, defaultV);
    }

    // double 以字符串形式存储
    public double getDouble(String key, double defaultV) {
        // The default is turned into a string so that the same parse covers a missing key. For
        // example, a default of 1.5 becomes "1.5" and parses back to 1.5.
        return Double.parseDouble(sp.getString(key, Double.toString(defaultV)));
    }


    public boolean set(String key, String value) {
        spe.putString(key, value);
        return spe.commit();
    }

    public boolean set(String key, boolean value) {
        spe.putBoolean(key, value);
        return spe.commit();
    }

    public boolean set(String key, int value) {
        spe.putInt(key, value);
        return spe.commit();
    }

    public boolean set(String key, long value) {
        spe.putLong(key, value);
        return spe.commit();
    }

    public boolean set(String key, double value) {
        spe.putString(key, Double.toString(value));
        return spe.commit();
    }

    public ArrayList<String> getStringArray(String key) {
        // A missing or zero count gives null, not an empty list, so an empty list saved with
        // setArray reads back as null.
        int num = sp.getInt(key + "_NUM", 0);

        ArrayList<String> mList;
        if (num == 0) {
            mList = null;
        } else {
            mList = new ArrayList<String>();
            for (int i = 0; i < num; i++) {
                // A missing element key reads as an empty string.
                mList.add(sp.getString(key + "_" + i, ""));
            }
        }
        return mList;
    }

    public boolean setArray(String key, ArrayList<String> mList) {
        int num = mList.size();
        spe.putInt(key + "_NUM", num);
        // Element keys beyond the new count are not removed, but getStringArray ignores them
        // because it reads only count entries.
        for (int i = 0; i < num; i++) {
            spe.putString(key + "_" + i, mList.get(i));
        }
        return spe.commit();
    }

    public boolean gContains(String key) {
        return sp.contains(key);
    }

    /**
     * 读取以Gson存储的对象，不存在时返回空构造的新实例
     *
     * @param key
     * @return
     */
    public <T> T gGet(String key, Class<T> clazz) {
        T mT;
        if (gContains(key)) {
            mT = mGson.fromJson(sp.getString(key, null), clazz);
        } else {
            // With no stored value, the result is a new instance from the no-arg constructor. Any
            // failure there, including a non-public constructor, becomes an
            // IllegalArgumentException.
            try {
                mT = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(
                        "class must have an empty constructor");
            }
        }
        return mT;
    }

    /**
     * apply updates memory at once and writes to disk asynchronously, while gCommit blocks until
     * the write finishes.
     */
    public void gApply(String key, Object obj) {
        gPut(key, obj).apply();
    }

    public void gCommit(String key, Object obj) {
        gPut(key, obj).commit();
    }

    /**
     * Only queues the JSON on the shared editor, so a caller must still apply or commit. Any other
     * edits pending on the same editor are written along with it.
     */
    private SharedPreferences.Editor gPut(String key, Object obj) {
        spe.putString(key, mGson.toJson(obj));
        return spe;
    }
}
