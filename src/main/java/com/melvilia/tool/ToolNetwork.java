/*
 * Reports the device's connectivity by reading the active network from ConnectivityManager. It
 * offers a yes/no availability check, a numeric type code, and a colour-styled label for display
 * whose colour is chosen by those same checks. Each method queries the system service afresh and
 * keeps no state.
 */
package com.melvilia.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.util.Log;

public class ToolNetwork {

    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network and that network reports itself available.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();
    }

    // 1: wifi, 2: other network, -1: no network
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network that is not Wi-Fi, such as mobile data, maps to 2.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else {
                return 2;
            }
        }
        return -1;
    }


    public static SpannableString getNetworkTypeString(Context context) {
        SpannableString networkString;
        String string;
        final long startTime = System.currentTimeMillis();
        // The colour is gray when no network is available, green for Wi-Fi, and red for a missing
        // NetworkInfo or any other network type. In every case ToolSpan.addForeColorSpan is asked
        // to colour from index 5 to the end of the string.
        if (!isNetworkAvaliable(context)) {
            string = "" + "" + "";
            networkString = new SpannableString(string);
            networkString = ToolSpan.addForeColorSpan(networkString, 5, networkString.length(), context.getResources().getColor(R.color.tool_gray_dark));
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                string = "" + "" + "";
                networkString = new SpannableString(string);
                networkString = ToolSpan.addForeColorSpan(networkString, 5, networkString.length(), context.getResources().getColor(R.color.tool_red));
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                string = "" + "" + "WIFI";
                networkString = new SpannableString(string);
                networkString = ToolSpan.addForeColorSpan(networkString, 5, networkString.length(), context.getResources().getColor(R.color.tool_green));
            } else {
                string = "" + "" + "";
                networkString = new SpannableString(string);
                networkString = ToolSpan.addForeColorSpan(networkString, 5, networkString.length(), context.getResources().getColor(R.color.tool_red));
            }
        }
        final long endTime = System.currentTimeMillis();
        // Logs the elapsed time in whole seconds; integer division by 1000 truncates, so 850 ms
        // logs 0.
        Log.i("xx", "" + (endTime - startTime) / 1000);
        return networkString;
    }

}
