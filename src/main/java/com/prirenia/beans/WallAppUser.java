/*
 * Gson bean holding the user's point balance, which is zero when the key is absent.
 */
package com.prirenia.beans;

/** 积分墙用户：积分余额。 */
public class WallAppUser {
	private int balance;

	public int getBalance() {
		return balance;
	}
}
