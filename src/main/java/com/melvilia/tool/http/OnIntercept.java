/*
 * Callback given each successful AsyncHttpPost reply before its listener.
 */
package com.melvilia.tool.http;

public interface OnIntercept {
    public void onIntercept(String data);
}
