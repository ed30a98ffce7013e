/*
 * Holds one avatar choice: image url, id and selected flag.
 */
package com.melvilia.zuan.module.me.login.bean;

public class Head {
	
	public String url;
	public boolean isSelect = false;
	public int id;
	
	public Head(String url,int id){
		this.url = url;
		this.id = id;
	}

}
