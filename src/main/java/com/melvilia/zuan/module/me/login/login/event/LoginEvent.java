/*
 * Event holding one public integer status set by its constructor.
 */
package com.melvilia.zuan.module.me.login.login.event;

public class LoginEvent {
    public int status;

    public LoginEvent(int status) {
        this.status = status;
    }
}
