package com.prirenia.util;

/** AdManager.end 的回调。 */
public interface AdCallback {
}
