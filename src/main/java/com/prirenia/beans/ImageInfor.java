/*
 * Serializable image entry that holds its width as text, plus its URL.
 */
package com.prirenia.beans;

import java.io.Serializable;

/** 图片：宽度（如 "72"）与地址。 */
public class ImageInfor implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A string, so callers must parse it before doing any arithmetic.
	 */
	private String width;
	private String url;

	public String getWidth() {
		return width;
	}

	public String getUrl() {
		return url;
	}
}
