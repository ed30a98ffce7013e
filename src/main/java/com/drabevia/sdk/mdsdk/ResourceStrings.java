/*
 * Holds a signing key string and hidden string values. Each decode method parses its base-33
 * literal and builds a String from the BigInteger's bytes with the default charset. Literals
 * beginning with "-" parse as negative numbers, so their bytes come out in two's-complement form.
 */
package com.drabevia.sdk.mdsdk;

import java.math.BigInteger;

public final class ResourceStrings {
    public static String signKey = "YOUR_16_CHAR_KEY";

    public static String decodeStringA() {
        return new String(new BigInteger("34noerhnwp487i3qlq8nruooc0gddu8i", 33).toByteArray());
    }

    public static String decodeStringB() {
        return new String(new BigInteger("3k0ws", 33).toByteArray());
    }

    public static String decodeStringC() {
        return new String(new BigInteger("-qftrdnn58jv0kq8nsp29m9m7h773bnfija0g17d8wab4qti", 33).toByteArray());
    }

    public static String decodeStringD() {
        return new String(new BigInteger("-425h0daa7qsohd2nf35tp1k5tl3kq45rc37war", 33).toByteArray());
    }

    public static String decodeStringE() {
        return new String(new BigInteger("-n10mrm9a9t1mernwmkutfelnodtg", 33).toByteArray());
    }

    public static String decodeStringF() {
        return new String(new BigInteger("-2g23t9ewie64euub8iewig9i0urnlibr9uanrp8o0oe2ho7wksgdvd", 33).toByteArray());
    }
}
