/*
 * Builder-style contract: set a number and a duration, register an end listener, then call start.
 */
package com.melvilia.tool.view;

public interface RiseNumberBase {
    RiseNumberTextView withNumber(float number);
    RiseNumberTextView withNumber(int number);
    RiseNumberTextView setDuration(long duration);
    void setOnEnd(RiseNumberTextView.EndListener callback);
    void start();
}
