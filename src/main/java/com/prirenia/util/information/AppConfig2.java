package com.prirenia.util.information;

/** Configuration */
public class AppConfig2 {
	/**
	 * These are static mutable flags, so a change applies to every reader in the process.
	 */
	static public boolean enabled = true;
	static public String appCode = "YOUR_APP_CODE";
	
	/** Whether to read images from the disk cache. If turned off, the Memory cache will be the only cache read. */
	static public boolean diskCacheEnabled = false;

}
