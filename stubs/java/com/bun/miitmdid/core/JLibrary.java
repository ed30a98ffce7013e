// Stand-in for the MSA OAID SDK loader: there is no OAID service here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
