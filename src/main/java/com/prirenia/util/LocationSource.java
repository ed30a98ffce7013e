/*
 * Blocking call that returns one position as a MyLocation. CellTowerLocator may leave its
 * coordinates null.
 */
package com.prirenia.util;

import com.prirenia.beans.MyLocation;

/** 位置来源：WIFI 或基站。 */
public interface LocationSource {
	MyLocation getLocation();
}
