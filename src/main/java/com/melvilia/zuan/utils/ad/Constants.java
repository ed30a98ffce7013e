/*
 * Shared ad settings: paired int flags for network and sound play modes, and the app and placement
 * ID strings that TencentAdManager passes into the ad SDK constructors.
 */
package com.melvilia.zuan.utils.ad;

public class Constants {

  

    /**
     * Each setting has two flag values, 0 and 1.
     */
    public final static int PLAY_NETWORK_WIFI = 0;
    public final static int PLAY_NETWORK_ALWAYS = 1;


    public final static int PLAY_SOUND_MUTE = 0;
    public final static int PLAY_SOUND_NOT_MUTE = 1;


    public static final String APPID = "YOUR_GDT_APP_ID";


    public static final String BannerPosID = "YOUR_BANNER_POS_ID";
    public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";
    public static final String NativeExpressPosID = "YOUR_NATIVE_EXPRESS_POS_ID";
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";

}
