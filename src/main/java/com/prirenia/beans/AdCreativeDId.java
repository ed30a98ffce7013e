package com.prirenia.beans;

/** 点击、流量上报的回执。 */
public class AdCreativeDId {
}
