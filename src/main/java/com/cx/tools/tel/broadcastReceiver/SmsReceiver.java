/*
 * Receives incoming SMS broadcasts and, only when TelUtils.isDefaultSMS reports true for the fixed
 * package name, writes the message into the system SMS provider as an unread inbox row. Each
 * broadcast first reloads the contact and thread caches. It then joins the bodies of all PDUs and
 * builds one row from the last PDU's sender, timestamp and status. The thread id comes from the
 * cache when the sender is known, and otherwise from Telephony.Threads.getOrCreateThreadId called
 * through reflection.
 */
package com.cx.tools.tel.broadcastReceiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.cx.tools.check.tel.TelUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.tel.TelDisplayNameUtils;

import java.lang.reflect.Method;

/**
 * 接收短信，作为默认短信应用时写入短信数据库<br>
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * This is the package name passed to TelUtils.isDefaultSMS.
     */
    private final static String DEFAULTSMS_PACKAGE = "com.eshore.ezone";
    private Context mContext;
    private Telephony.Threads threads;


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Reloads both caches before each message, so a thread created since the last broadcast is
        // found by the lookup below.
        TelDisplayNameUtils.getInstance().init(context);
        if (TelUtils.isDefaultSMS(context, DEFAULTSMS_PACKAGE)) {
            insertSms(context, intent);
        }
    }


    /**
     * 插入短信
     *
     * @param context
     * @param intent
     */
    @SuppressLint("NewApi")
    private void insertSms(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Object messages[] = null;
        SmsMessage[] msgs = null;

        if (bundle == null) { // 为空则返回
            return;
        }
        // This is the standard extra for received SMS: an array holding one byte array per PDU.
        Object obj = bundle.get("pdus");
        if (obj == null) { // 为空则返回
            return;
        }
        try {
            // A value of the wrong type is logged and leaves messages null, so the method returns
            // below.
            messages = (Object[]) obj;
        } catch (Exception e) {
            CXLog.e("SmsReceiver", "insertSms " + e);
        }
        if (messages == null) { // 为空则返回
            return;
        }
        msgs = new SmsMessage[messages.length];
        StringBuilder body = new StringBuilder();
        // The PDUs are parts of one message: their bodies are joined and a single row is
        // written after the last part.
        for (int n = 0; n < messages.length; n++) {
            msgs[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
            if (msgs[n].getMessageBody() != null) {
                body.append(msgs[n].getMessageBody());
            }
            if (n < messages.length - 1) {
                continue;
            }
            // The sender is read from the last PDU, the only point where a row is built.
            String address = msgs[n].getOriginatingAddress();
            long thread_id = TelDisplayNameUtils.getInstance().getDisplaySmsThreadId(address);
            ContentValues values = new ContentValues();
            // If the reflective call throws, the trace is printed and thread_id keeps -1.
            if (thread_id == -1) {
                // 没有已有会话时，通过反射获取或创建会话id
                try {
                    Method method = Telephony.Threads.class.getMethod("getOrCreateThreadId", Context.class, String.class);
                    thread_id = (Long) method.invoke(threads, mContext, address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            values.put("thread_id", thread_id);
            values.put("address", msgs[n].getOriginatingAddress()); // 手机号码
            values.put("person", 0);
            // This is the timestamp carried in the PDU, not the time the device received it.
            values.put("date", msgs[n].getTimestampMillis());
            values.put("protocol", msgs[n].getProtocolIdentifier());
            values.put("read", 0); // 1: 已读 0：未读
            values.put("status", msgs[n].getStatus());
            values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX); // 0:邮箱 1：收件箱 2：发件箱 3：草稿箱
            values.put("reply_path_present", 0);
            // Holds the bodies of all parts in PDU order; a part with a null body adds nothing.
            values.put("body", body.toString());
            values.put("error_code", 0);
            values.put("seen", 1); // 1: 已查看
            // 插入短信到数据库
            try {
                // Insert failures are printed and swallowed, so the broadcast completes either
                // way.
                context.getContentResolver().insert(Uri.parse("content://sms/"), values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
