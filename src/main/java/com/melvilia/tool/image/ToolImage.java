/*
 * Resizes a bitmap to an exact width and height by scaling each axis on its own, so the aspect
 * ratio is not kept.
 */
package com.melvilia.tool.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ToolImage {

    /**
     * 把图片缩放到 newWidth x newHeight
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis gets its own factor, e.g. 200x100 to 100x100 gives 0.5 and 1.0. The true flag
        // below filters the result.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }
}
