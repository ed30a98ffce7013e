package com.melvilia.zuan.module.taskhall.uploadsource;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: under Robolectric InetAddresses.isNumericAddress resolves the name and so calls "localhost" numeric;
 * on a device it is a plain host name, which the OSS SDK then addresses as a custom domain.
 */
@Implements(InetAddresses.class)
public class NumericAddressShadow {

    @Implementation
    public static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
