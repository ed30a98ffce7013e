/*
 * Gson bean for the response to a banner, spot or full-screen ad request.
 */
package com.prirenia.beans;

/**
 * 广告信息：Re 刷新秒数，Content 广告 HTML，DId 投放编号，CWidth/CHeight 插屏尺寸。
 */
public class AdInfo {
	private int re;
	private String content;
	private String dId;
	/**
	 * The spot size values are zero when the server omits them.
	 */
	private int cWidth;
	private int cHeight;

	public int getRe() {
		return re;
	}

	public String getContent() {
		return content;
	}

	public String getDId() {
		return dId;
	}

	public int getCWidth() {
		return cWidth;
	}

	public int getCHeight() {
		return cHeight;
	}
}
