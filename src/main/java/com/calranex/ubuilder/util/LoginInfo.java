/*
 * Keeps the app's local login and profile state. The login check is based on cookies in
 * PersistentCookieStore, while the profile fields go to and from a "userInfo" SharedPreferences
 * file. Separate preference files hold a first-launch flag and a first-prompt integer. Two helpers
 * read the app's version name and version code from PackageManager. getInfo returns the saved
 * values as an array whose positions mirror the keys written by save.
 */
package com.calranex.ubuilder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calranex.ubuilder.obj.PersistentCookieStore;
import com.calranex.ubuilder.obj.UserInfo;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class LoginInfo {
    /**
     * Only the number of stored cookies is checked: any cookie at all counts as logged in.
     */
    public static Boolean isLogin(Context context) {
        Boolean isLogin = false;
        PersistentCookieStore store = new PersistentCookieStore(context);
        List<Cookie> cookies = store.getCookies();
        if (cookies.size() == 0) {
            Log.i("login", cookies.size() + "");
            isLogin = false;
        } else {
            isLogin = true;
        }
        return isLogin;
    }

    public static void deleteCookie(Context context) {
        PersistentCookieStore store = new PersistentCookieStore(context);
        store.clear();
    }

    public static void save(Context context, UserInfo userInfo) {

        SharedPreferences account = context.getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = account.edit();

        // "headphoto" here and "headPhoto" further down are separate keys holding the same value,
        // and getInfo reads them at indexes 2 and 13. "myCookie" is written twice with the same
        // value.
        editor.putString("userName", userInfo.getUserName());
        editor.putString("Company", userInfo.getCompany());
        editor.putString("headphoto", userInfo.getHeadPhoto());
        editor.putString("phone", userInfo.getPhone());

        editor.putString("userId", userInfo.getUserId());
        editor.putString("isLogin", userInfo.getIsLogin());
        editor.putString("password", userInfo.getPassword());
        editor.putString("myCookie", userInfo.getMyCookie());
        editor.putString("myCookie", userInfo.getMyCookie());
        editor.putInt("screenCount", userInfo.getScreenCount());
        editor.putInt("shoucangcount", userInfo.getShoucangcount());
        editor.putInt("qrshareCount", userInfo.getQrshareCount());
        editor.putInt("zuoPinCount", userInfo.getZuoPinCount());
        editor.putInt("privateCount", userInfo.getPrivateCount());
        editor.putString("headPhoto", userInfo.getHeadPhoto());
        editor.putString("userType", userInfo.getUserType());
        editor.putString("email", userInfo.getEmail());
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();

    }

    /**
     * Clears only the profile preferences and leaves the cookies alone, so isLogin still depends
     * on deleteCookie.
     */
    public static void delete(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    public static String[] getInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);

        // Index order: 0 userName, 1 Company, 2 headphoto, 3 phone, 4 userId, 5 isLogin (default
        // "false"), 6 password, 7 myCookie, 8–12 the counts as decimal strings ("0" when unset),
        // 13 headPhoto, 14 userType (default "免费用户"), 15 email. Callers index by position, so
        // inserting or reordering entries shifts their meaning.
        String[] info = new String[]{preferences.getString("userName", null),
                preferences.getString("Company", null),
                preferences.getString("headphoto", null),
                preferences.getString("phone", null),
                preferences.getString("userId", null),
                preferences.getString("isLogin", "false"),
                preferences.getString("password", null),
                preferences.getString("myCookie", null),
                preferences.getInt("screenCount", 0) + "",
                preferences.getInt("shoucangcount", 0) + "",
                preferences.getInt("qrshareCount", 0) + "",
                preferences.getInt("zuoPinCount", 0) + "",
                preferences.getInt("privateCount", 0) + "",
                preferences.getString("headPhoto", null),
                preferences.getString("userType", "免费用户"),
                preferences.getString("email", null)};
        return info;

    }

    public static void saveIsFirstIn(Context context, Boolean isfirst) {
        SharedPreferences account = context.getSharedPreferences("isfirst",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = account.edit();

        editor.putBoolean("first", isfirst);
        editor.commit();
    }

    public static void deleteIsFirstIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "isfirst", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    public static Boolean getIsFirstIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "isfirst", Context.MODE_PRIVATE);
        // Defaults to true when nothing has been saved, so a fresh install, or one after
        // deleteIsFirstIn, reads as a first launch until saveIsFirstIn(false) is called.
        Boolean first = preferences.getBoolean("first", true);
        return first;
    }

    public static void saveIsFirstPrompt(Context context, int isfirst) {
        SharedPreferences account = context.getSharedPreferences("isfirstPrompt",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = account.edit();

        editor.putInt("firstPrompt", isfirst);
        editor.commit();
    }

    public static void deleteIsFirstPrompt(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "isfirstPrompt", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    public static int getIsFirstPrompt(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "isfirstPrompt", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been saved or after deleteIsFirstPrompt.
        int first = preferences.getInt("firstPrompt", 0);
        return first;
    }

    public static String getVersion(Context context) {
        // "unknow" is returned when the package lookup fails.
        String versionName = "unknow";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
