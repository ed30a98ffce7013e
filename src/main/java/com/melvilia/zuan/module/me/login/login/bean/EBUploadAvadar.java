/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.melvilia.zuan.module.me.login.login.bean;

public class EBUploadAvadar{}
