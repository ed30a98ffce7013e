/*
 * Holds preference keys, short numeric string codes and hidden string values for the SDK. Each
 * decodeString method parses a base-33 literal into a BigInteger and builds a String from its
 * two's-complement bytes with the platform default charset, creating a new String on every call.
 * The server base URL is read from a system property each time it is needed.
 */
package com.drabevia.sdk.mdsdk;

import java.math.BigInteger;

public final class AppConstants {
    public static String imeiKey = "md_ad_imei";
    /**
     * valueTwo is the task id given to the ReportTask that openApp submits when it starts a
     * download.
     */
    public static String valueTwo = "2";
    public static String valueThree = "3";
    public static String valueFour = "4";
    public static String valueFive = "5";
    public static String valueSix = "6";
    public static String valueSeven = "7";
    public static String appIdKey = "app_id";
    public static String userIdKey = "user_id";
    public static String appKeyKey = "app_key";
    public static String configKey = "md_ad_config";

    /**
     * Used by openApp both as the class name looked for among running services and as the class it
     * loads and starts.
     */
    public static String decodeStringA() {
        return new String(new BigInteger("dstbqqm0umslv411jtmqcsaa1c4rdo7784ievep619qtvf74ii5q99061luld7u0t", 33).toByteArray());
    }

    public static String decodeStringB() {
        return new String(new BigInteger("1t04tltvqg3t4ri9ehlg4s3h0t3f7n2c1jr7kpilvp23s932spcp4pkbn6mmlo6a", 33).toByteArray());
    }

    public static String decodeStringC() {
        return new String(new BigInteger("2md60ee8w98vd3figd2domc5bktivk9371l9tic2naqcct6aw56bhiahwgv9vdepa9dru3etu2c", 33).toByteArray());
    }

    public static String decodeStringD() {
        return new String(new BigInteger("8twh56evc0pjeoh5g53luwkfind5tdsg6119nb7we2cp7os791n4viphojiu8anck4qdcbmrvulkslt8o", 33).toByteArray());
    }

    public static String decodeStringE() {
        return new String(new BigInteger("1t04tltvqg3t4ri9ehlg4s3h0t3f7n2c1jr7kpilvp23s932spcp4rr3ikatkbf8", 33).toByteArray());
    }

    public static String decodeStringF() {
        return new String(new BigInteger("3e2e5qulv46cns6vr15d6f06tg1hiie0uvk0kgqapk0fswei7l72gfts8a49r1hmi80", 33).toByteArray());
    }

    public static String decodeStringG() {
        return new String(new BigInteger("2md60ee8w98vd3figd2domc5bktivk9371l9tic2naqcct6aw56bhiahwgtg7jc02aqp0taaao9", 33).toByteArray());
    }


    public static String decodeStringH() {
        return new String(new BigInteger("1fflgp4g20eccht0uwvl7wqtv48wi0l50uir3abhd730c1ikbleflengu7lsa5vp3cpwnahl", 33).toByteArray());
    }


    /**
     * Used by DelayedAdOpener as the address of its delayed request.
     */
    public static String decodeStringI() {
        return new String(new BigInteger("3e2e5qv7gse6pcp2v9att6eoj2igkw3gifardvbo3v6eit75s3f0rnn25v42b0o1rgn", 33).toByteArray());
    }

    public static String decodeStringJ() {
        return new String(new BigInteger("ej0503veng143gos7oun8l192rps5nwbfdq865aqccedubhv95v02iq68jgjuo4s9", 33).toByteArray());
    }

    public static String decodeStringK() {
        return new String(new BigInteger("1100hbwbts93dkgnf0688lffmhj1if9oaamgjsj2anq31qudo8mtw9sddr230", 33).toByteArray());
    }

    public static String decodeStringL() {
        return new String(new BigInteger("cn4d8j95m09hudutrdspbcrw635g0hfbo31man555qgr90q1n1wca0431jje4a58spkvv55bc5evkii9sa6j813vw0qm", 33).toByteArray());
    }

    public static String decodeStringM() {
        return new String(new BigInteger("4ckvc8194dqk1wvpd1esaca4nddk1aq6srh7atpvdp958kmd1p8cdpje6q8", 33).toByteArray());
    }

    /** 服务器地址由宿主以系统属性 mdsdk.base_url 设置；未设置时请求发不出去，走失败回调。 */
    static String getBaseUrl() {
        // Read on every call, so a property set later applies to the next request; unset yields
        // the empty string.
        return System.getProperty("mdsdk.base_url", "");
    }

    public static String getAppLinkUrl() {
        // The caller appends the token value; with no base URL set the result is just
        // "applink?token=".
        return getBaseUrl() + "applink?token=";
    }
}
