/*
 * Holds the marking strings that name the ad platforms, and DaysLimits, which checks two status
 * fields.
 */
package com.melvilia.zuan.module.taskhall.advert;

public class AdvertEnum{
    public static String AD_MARKING_DIANRU = "dianru";//点入广告平台
    public static String AD_MARKING_JY = "jypush";//JY广告平台
    public static String AD_MARKING_QUMI = "qumi";//趣米广告平台



    public static class DaysLimits{
        public int status;//0-正常
        public int permit_status;
        /**
         * True only when both status and permit_status are zero.
         */
        public boolean canGoto(){
            return status == 0 && permit_status == 0;
        }
    }





}
