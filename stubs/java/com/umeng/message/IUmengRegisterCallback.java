// Stand-in for the unserved library Umeng push (com.umeng.message): only the members this app calls.
package com.umeng.message;

/** Told the device's registration id once push registration is done. */
public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
