// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Accounts are kept in memory for the run; results come back on the main thread. */
public class ChatClient {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_USER_AUTHENTICATION_FAILED = 202;
    public static final int ERROR_USER_ALREADY_EXIST = 203;
    public static final int ERROR_USER_NOT_FOUND = 204;

    private static final ChatClient instance = new ChatClient();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final ChatManager chatManager = new ChatManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String currentUser;
    private String token;

    public static ChatClient getInstance() {
        return instance;
    }

    public boolean init(Context context, Options options) {
        // Only the app key is checked. The tenant id set on Options is stored but never read,
        // whereas the Kefu SDK needs both the app key and the tenant id.
        initialized = options != null && !TextUtils.isEmpty(options.appkey);
        return initialized;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String currentUserName() {
        return currentUser;
    }

    public synchronized String accessToken() {
        return token;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public void login(String username, String password, Callback callback) {
        int code = 0;
        String error = null;
        synchronized (this) {
            if (!initialized) {
                code = ERROR_NOT_INITIALIZED;
                error = "SDK未初始化";
            } else if (!accounts.containsKey(username)) {
                code = ERROR_USER_NOT_FOUND;
                error = "用户不存在";
            } else if (!accounts.get(username).equals(password)) {
                code = ERROR_USER_AUTHENTICATION_FAILED;
                error = "用户名或密码错误";
            } else {
                currentUser = username;
                // The token is a random UUID made on the device, not one issued by a server.
                token = UUID.randomUUID().toString();
            }
        }
        answer(callback, code, error);
    }

    public void register(String username, String password, Callback callback) {
        int code = 0;
        String error = null;
        synchronized (this) {
            if (!initialized) {
                code = ERROR_NOT_INITIALIZED;
                error = "SDK未初始化";
            } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                code = ERROR_USER_AUTHENTICATION_FAILED;
                error = "用户名或密码为空";
            } else if (accounts.containsKey(username)) {
                code = ERROR_USER_ALREADY_EXIST;
                error = "用户已存在";
            } else {
                accounts.put(username, password);
            }
        }
        answer(callback, code, error);
    }

    /**
     * unbindToken is ignored and the callback always succeeds. Only the local user and token are
     * cleared, while the SDK logs out on the server and, when asked, unbinds the push token.
     */
    public void logout(boolean unbindToken, Callback callback) {
        synchronized (this) {
            currentUser = null;
            token = null;
        }
        answer(callback, 0, null);
    }

    private void answer(final Callback callback, final int code, final String error) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, error);
                }
            }
        });
    }

    public static class Options {
        private String appkey;
        private String tenantId;

        public Options setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }
    }
}
