/*
 * Keeps a serializable map from message ID to acknowledgement content. Adding an ID that is
 * already present replaces its content, and removing an ID that is absent does nothing.
 */
package com.melvilia.tool.ease.library.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EaseACKData implements Serializable {
	private static final long serialVersionUID = 521125L;

	private Map<String, String> ackMap = new HashMap<String, String>();

	public Map<String, String> getACKMap() {
		return ackMap;
	}

	public void setACKMap(Map<String, String> ackMap) {
		this.ackMap = ackMap;
	}

	public void addACKData(String messageId, String ackContent) {
		ackMap.put(messageId, ackContent);
	}

	public void removeACKData(String messageId) {
		ackMap.remove(messageId);
	}
}
