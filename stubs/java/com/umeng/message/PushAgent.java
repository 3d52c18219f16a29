// Stand-in for the unserved library Umeng push (com.umeng.message): only the members this app calls.
// There is no push server: enable() makes a random registration id (kept in SharedPreferences) and
// reports it to the callback; runs and tests deliver a message with the stand-in-only
// PushAgent.getInstance(context).deliver(UMessage), which hands it to the message handler on the
// main thread while push is enabled.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.security.SecureRandom;

public class PushAgent {

    private static final String PREFS = "umeng_push";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {  // one per application, as one per process
            instance = new PushAgent(app);
        }
        return instance;
    }

    /** Launch statistics go to the push server; without one there is nothing to send. */
    public void onAppStart() {
    }

    public void enable() {
        enable(null);
    }

    public void enable(final IUmengRegisterCallback callback) {
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            byte[] random = new byte[22];
            new SecureRandom().nextBytes(random);
            StringBuilder hex = new StringBuilder();
            for (byte b : random) {
                hex.append(String.format("%02x", b));
            }
            id = hex.toString();
        }
        prefs.edit().putBoolean(KEY_ENABLED, true).putString(KEY_REGISTRATION_ID, id).apply();
        final String registrationId = id;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(registrationId);
                }
            });
        }
    }

    public void disable() {
        prefs.edit().putBoolean(KEY_ENABLED, false).apply();
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Stand-in only: delivers a message as the push server would; false (dropped) while disabled. */
    public boolean deliver(final UMessage msg) {
        if (!prefs.getBoolean(KEY_ENABLED, false)) {
            return false;
        }
        final UmengMessageHandler handler = messageHandler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("custom".equals(msg.display_type)) {
                    handler.dealWithCustomMessage(context, msg);
                } else {
                    handler.dealWithNotificationMessage(context, msg);
                }
            }
        });
        return true;
    }
}
