/*
 * Callbacks a login request uses to report an error with its status and message, a login, or
 * completion.
 */
package com.melvilia.zuan.module.me.login.login.bean;

public interface ILoginView {
    void onLoiginEroor(String status,String msg);
    void onLoginSucess();
    void onSucessDoFinish();
}
