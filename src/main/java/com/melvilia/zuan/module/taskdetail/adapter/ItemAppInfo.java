/*
 * Plain data holder for one app's details: names, version, size, platform download addresses,
 * logos, traits, classification, status flags and an optional VideoInfo. All fields are public and
 * most are Strings, counts and statuses included, so callers parse them as needed.
 */
package com.melvilia.zuan.module.taskdetail.adapter;

public class ItemAppInfo {
	/**
	 * App id as a String; no numeric parsing is done here.
	 */
	public String id;//app_id
	public String apptype;  //应用,游戏
	public String app_type;
	public String name;  // 软件名
	public String title;
	public String intro;
	public  String en_name ; //其他名字
	public       String       size;  //大小
	public       String       vername;   //版本名
	public       String       vercode;
	public String android;  //安卓下载地址
	public       String       trait1 ; //特色1
	public       String       trait2;   //特色2
	public       String       trait3 ;   //特色3
	public       String       trait4;
	public       String       trait_tag;
	public       String       classify_id ; ///分类id
	public       String       classify_name ;////分類名
	public        String      genre;//标签
	public String android_address;//安卓平台地址
	public        String       logo;
	public       String       logo_160;
	public String logo_512;
	public       String       cover;
	public        String     approve;
	public String grade;
	public       String       publish_status ; // 发布状态
	public         String      company  ; // 公司
	public         String      signature; //签名
	public     String apply;
	public      String       stamp; //时间戳
	public   String        download; //下载
	public     String      praise; //点赞
	public      String      ad_status;
	public      String      security_status; //安全扫描
	public      String      networking_status;
	public  String locked  ;
	public String weekpure;
	public String cost;
	public String word;
	public String word_img;
	public  VideoInfo videoinfo ;
	/**
	 * Non-static inner class, so an instance can only be created through an enclosing ItemAppInfo.
	 */
	public  class VideoInfo{
		public String video;
		public String video_way;
		public String video_cover;
		public String video_play;
	}
	public String language;
	public String device;
	public String update_intro;
	public String permission;
	public String packname;//App包名
	public String google;
	public String author;
	public String iphone_itunes;
	public String ipad_itunes;
	public String iphone_ipa;
	public String ipad_ipa;
}
