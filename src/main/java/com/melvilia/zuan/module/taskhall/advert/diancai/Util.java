/*
 * Static Android helpers: one reports whether the active network is available, one turns a
 * density-independent size into pixels using the display density, and one scales a bitmap evenly
 * so that it reaches a target width.
 */
package com.melvilia.zuan.module.taskhall.advert.diancai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * 工具类
 *
 *
 */
public class Util {

    /**
     * 检查网络状态
     *
     * @param context
     * @return
     */
    public static boolean getNetStatus(Context context) {

        NetworkInfo net = ((ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, such as in airplane mode, the lookup returns null and this
        // reports false.
        if (net != null) {
            return net.isAvailable();
        }
        return false;
    }

    /**
     * 根据不同DENSITY转换大小
     *
     * @param context
     * @param size
     * @return
     */
    public static int transformForDensity(Context context, int size) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        float size_f = size * density;
        // Adding 0.5 before the int cast rounds positive sizes to the nearest pixel; for example,
        // size 10 at density 1.5 gives 15, and size 3 gives 4.5 + 0.5, which truncates to 5.
        size = (int) (size_f + 0.5f);
        return size;
    }

    public static Bitmap zoomBitmapForW(Bitmap bitmap, float w) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = (w) / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Both axes use the width ratio, which keeps the aspect ratio; for example, a 200x100
        // bitmap with w 100 scales by 0.5 to 100x50.
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbm;
    }
}
