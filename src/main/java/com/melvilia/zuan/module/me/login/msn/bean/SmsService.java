/*
 * Listens for incoming SMS while the service exists and hands any verification code found in them
 * to a registered IMessageListener. The receiver is registered in onCreate and removed in
 * onDestroy, so codes are only delivered between those two calls. A client binds, gets the service
 * through MyBinder.getService1 and then calls setListener; until then codes are found but dropped.
 * getCode does the matching and is static so it can be used without the service.
 */
package com.melvilia.zuan.module.me.login.msn.bean;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.melvilia.tool.configure.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信验证码:绑定期间监听收到的短信,取出其中 sms_length 位的数字验证码交给监听者
 */
public class SmsService extends Service {
    /**
     * Set by a bound client and cleared in onDestroy; the receiver reads it on each SMS.
     */
    private IMessageListener listener;
    private final MyBinder binder = new MyBinder();

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A long SMS can arrive as several parts, so all message bodies are joined before the
            // code is searched.
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null) {
                return;
            }
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : messages) {
                if (message != null) {
                    body.append(message.getMessageBody());
                }
            }
            String code = getCode(body.toString());
            // Nothing is sent when no code matches or no listener has been set.
            if (code != null && listener != null) {
                listener.onRecive(code);
            }
        }
    };

    /**
     * 短信里的验证码:恰好 sms_length 位的数字
     */
    public static String getCode(String body) {
        // The lookbehind and lookahead reject digits that are part of a longer run: if sms_length
        // is 6, "code 123456." matches "123456" but "code 1234567" finds nothing. Only the first
        // match is returned.
        Matcher m = Pattern.compile("(?<!\\d)\\d{" + Constants.sms_length + "}(?!\\d)").matcher(body);
        return m.find() ? m.group() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // One below SYSTEM_HIGH_PRIORITY, so this receiver ranks above default-priority receivers
        // for the SMS broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; clearing the listener stops callbacks into a
        // client after the service is gone.
        unregisterReceiver(smsReceiver);
        listener = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(IMessageListener listener) {
        this.listener = listener;
    }

    public class MyBinder extends Binder {
        /**
         * Returns the outer service so the bound client can call setListener on it.
         */
        public SmsService getService1() {
            return SmsService.this;
        }
    }
}
