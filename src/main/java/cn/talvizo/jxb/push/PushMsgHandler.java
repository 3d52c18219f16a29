/*
 * Receives push messages from the Umeng SDK. Custom messages are only logged before the default
 * handling runs. Each notification message is first saved to the local database as a PushMsg
 * stamped with the device's current time, then passed on to the default handling.
 */
package cn.talvizo.jxb.push;

import android.content.Context;
import android.util.Log;

import cn.talvizo.jxb.PushMsg;
import cn.talvizo.jxb.db.DatabaseManager;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class PushMsgHandler extends UmengMessageHandler {
    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.d("usertrack", "dealWithCustomMessage" + msg.custom);
        super.dealWithCustomMessage(context, msg);
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Log.d("usertrack", "dealWithNotificationMessage" + msg.custom);
        PushMsg pushMsg = new PushMsg();
        pushMsg.setMsgId(msg.msg_id);
        pushMsg.setTitle(msg.title);
        pushMsg.setTicker(msg.ticker);
        pushMsg.setBody(msg.text);
        pushMsg.setTime(System.currentTimeMillis());
        // The row is written before super runs, so it is kept even if the default handling throws.
        DatabaseManager.getInstance(context).insertPushMsg(pushMsg);
        super.dealWithNotificationMessage(context, msg);
    }
}
