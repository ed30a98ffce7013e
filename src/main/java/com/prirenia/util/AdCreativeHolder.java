/*
 * Static slot for one shared AdCreativeList, null until assigned.
 */
package com.prirenia.util;

import com.prirenia.beans.AdCreativeList;

public class AdCreativeHolder {
	public static AdCreativeList creativeList;
}
