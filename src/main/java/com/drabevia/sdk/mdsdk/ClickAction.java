/*
 * Single-method action run when a click is handled.
 */
package com.drabevia.sdk.mdsdk;

public interface ClickAction {
    void execute();
}
