/*
 * Reads and writes app settings and account details in the private SharedPreferences file named
 * setting. Each setter opens that file, puts one value under a fixed key and hands the editor to
 * apply, which picks an asynchronous or synchronous write by API level. Only gender, age and the
 * per-type sync timestamp have getters here, each returning a fixed default when the key is
 * absent.
 */
package cn.talvizo.jxb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Date;
import java.util.Set;

/**
 * Holds no fields; each call looks up the preferences through the given Context, which must not be
 * null.
 */
public class SPUtil {
    /**
     * 保存sessionId
     */
    public static void setSessionId(Context ctx, String sessionId) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // For putString a null value acts as a removal, so a later read gets the reader's default
        // instead of null; the same holds for every string setter here.
        editor.putString("sessionId", sessionId);
        apply(editor);
    }

    public static void setUserName(Context ctx, String userName) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", userName);
        apply(editor);
    }

    public static void setName(Context ctx, String nickName) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", nickName);
        apply(editor);
    }

    public static void setUserId(Context ctx, String userId) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_id", userId);
        apply(editor);
    }

    public static void setPhoto(Context ctx, String photoUrl) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("photo", photoUrl);
        apply(editor);
    }

    public static void setPassword(Context ctx, String password) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("password", password);
        apply(editor);
    }

    public static void setVip(Context ctx, boolean vip) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_vip", vip);
        apply(editor);
    }

    public static void setGuideOpen(Context ctx, boolean isGuideOpen) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("guide_open", isGuideOpen);
        apply(editor);
    }

    public static void setGuideOpenStudy(Context ctx, boolean isGuideOpen) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // guide_open_study is a separate key from guide_open, so the two flags are stored and
        // changed independently; mode_study and background_music_study pair with their keys the
        // same way.
        editor.putBoolean("guide_open_study", isGuideOpen);
        apply(editor);
    }

    public static void setMode(Context ctx, int mode) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("mode", mode);
        apply(editor);
    }

    public static void setModeStudy(Context ctx, int mode) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("mode_study", mode);
        apply(editor);
    }

    public static void setBackgroundMusic(Context ctx, String name) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("background_music", name);
        apply(editor);
    }

    public static void setBackgroundMusicStudy(Context ctx, String name) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("background_music_study", name);
        apply(editor);
    }

    public static void setBrainWave(Context ctx, int frequency) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("brain_wave", frequency);
        apply(editor);
    }

    public static void setDeviceId(Context ctx, String deviceId) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // device_id is also the key setDevices writes as a string set, so each call replaces the
        // other's value, and reading it back with the getter for the other type throws
        // ClassCastException.
        editor.putString("device_id", deviceId);
        apply(editor);
    }

    public static void setDevices(Context ctx, Set<String> deviceIds) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("device_id", deviceIds);
        apply(editor);
    }

    public static void setGender(Context ctx, String gender) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gender", gender);
        apply(editor);
    }

    public static String getGender(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Returns the fixed default 男 when no gender was ever saved.
        return sp.getString("gender", "男");
    }

    public static int getAge(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Returns 15 when setAge was never called.
        return sp.getInt("age", 15);
    }

    public static void setAge(Context ctx, int age) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("age", age);
        apply(editor);
    }

    public static void setIsFirst(Context ctx, boolean notFirst) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Saved exactly as passed, so true here means not_first is true.
        editor.putBoolean("not_first", notFirst);
        apply(editor);
    }

    public static void setDeviceAddress(Context ctx, String address) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("device_address", address);
        apply(editor);
    }

    public static void setPushNotification(Context ctx, Boolean canPush) {
        SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException
        // before anything is written.
        editor.putBoolean("push_notification", canPush);
        apply(editor);
    }

    public static void setDataSyncTimeStamp(Context context, String programType) {
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is per program type; for example, type 3 gives data_sync_type_3, and a null type
        // gives data_sync_type_null. The value is always the current time in milliseconds, not a
        // time chosen by the caller.
        editor.putLong("data_sync_type_" + programType, new Date().getTime());
        apply(editor);
    }

    public static long getDataSyncTimeStamp(Context context, String programType) {
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Returns 0 when that type was never synced, which is earlier than any time
        // setDataSyncTimeStamp can store.
        return sp.getLong("data_sync_type_" + programType, 0);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background without
     * reporting failure. commit writes synchronously and returns whether it succeeded, and that
     * result is discarded here.
     */
    public static void apply(SharedPreferences.Editor editor) {
        // GINGERBREAD is the API level that introduced apply, so older devices fall back to
        // commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
