/*
 * An Application subclass that adds nothing to the Android base class.
 */
package cn.talvizo.jxb.fivechess;

import android.app.Application;

public class BaseApp extends Application {
}
