/*
 * Restores the signed-in user's state when the process starts, and sets up push handling and USB
 * control. onCreate first creates the TalvizoContext singleton, because init and onLogin reach it
 * through getInstance and would fail before it exists. init then checks the "setting" preferences
 * for a saved session. onLogin copies the stored profile and preference values into that
 * singleton, so the screens read them from memory rather than from preferences.
 */
package cn.talvizo.jxb;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.jxb.controller.usb.UsbController;
import cn.talvizo.jxb.push.PushMsgHandler;

import com.umeng.message.PushAgent;

import roboguice.RoboGuice;

public class TalvizoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TalvizoContext.init(this);
        init();
        // Hands incoming push messages from the Umeng push agent to PushMsgHandler for the rest of
        // the process.
        PushAgent.getInstance(this).setMessageHandler(new PushMsgHandler());
        // Asks the RoboGuice injector for a UsbController during startup; the returned instance is
        // not kept here.
        RoboGuice.getInjector(this).getInstance(UsbController.class);
    }

    public void init(){
        String sessionId = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("sessionId", "");
        // Sets a device id of "1" for a signed-out start; onLogin replaces it with the stored
        // "device_id", which becomes "" when that key is missing.
        TalvizoContext.getInstance().setDeviceId("1");
        Log.d("application", "session is empty:" + TextUtils.isEmpty(sessionId));
        // onLogin is called only when a session was saved, so a fresh install stays signed out
        // with the in-memory defaults.
        if(!TextUtils.isEmpty( sessionId )){
            onLogin(sessionId);
        }
    }

    public void onLogin(String newSession){

        Log.d("application-before", "user_id="+TalvizoContext.getInstance().getUserId() + "\n" +
                "name=" + TalvizoContext.getInstance().getName() + "\n" +
                "head photo init:" + TalvizoContext.getInstance().getPhoto() + "\n" +
                "is login:" + TalvizoContext.getInstance().isLogin());
        Log.d("application", "newSession is empty:" + TextUtils.isEmpty(newSession) + "\n" + newSession.length());
        // Each value falls back to its default when the key is missing, and that default can
        // differ from TalvizoContext's own; for example, brain_wave becomes 0 here, while the
        // field starts at 40.
        if(!TextUtils.isEmpty(newSession)){
                TalvizoContext.getInstance().setIsLogin(true);
            TalvizoContext.getInstance().setUserName(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("username", ""));
            TalvizoContext.getInstance().setName(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("name", ""));
                TalvizoContext.getInstance().setSessionId(newSession);
                TalvizoContext.getInstance().setUserId(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("user_id", ""));
                TalvizoContext.getInstance().setPhoto(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("photo", ""));
                TalvizoContext.getInstance().setDeviceId(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("device_id", ""));
                TalvizoContext.getInstance().setVip(getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("is_vip", false));
                TalvizoContext.getInstance().setGuideOpen(getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("guide_open", true));
                TalvizoContext.getInstance().setGuideOpenStudy(getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("guide_open_study", true));
                TalvizoContext.getInstance().setBrainWave(getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("brain_wave", 0));
                TalvizoContext.getInstance().setMode(getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("mode", 0));
                TalvizoContext.getInstance().setModeStudy(getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("mode_study", 0));
                TalvizoContext.getInstance().setBackgroundMusic(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("background_music", ""));
                TalvizoContext.getInstance().setBackgroundMusicStudy(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("background_music_study", ""));
                TalvizoContext.getInstance().setDeviceAddress(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("device_address", ""));
                TalvizoContext.getInstance().setPushNotification(getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("push_notification", true));

            }
    }
}
