/*
 * Event holding a red-packet type and a status that defaults to 0.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive.eventbus;

public class OpenRedEvent {
    public int type;
    public int status;
    public OpenRedEvent(int type) {
        this.type = type;
    }
}
