/*
 * Serializable holder for an app list response: the delivery ID plus the creatives in the order
 * sent.
 */
package com.prirenia.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 应用列表：DId 投放编号与广告创意列表。
 */
public class AdCreativeList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dId;
	/**
	 * Null when the JSON has no AdCreativeList key.
	 */
	private List<AdCreative> adCreativeList;

	public List<AdCreative> getAdCreativeList() {
		return adCreativeList;
	}

	public String getDId() {
		return dId;
	}
}
