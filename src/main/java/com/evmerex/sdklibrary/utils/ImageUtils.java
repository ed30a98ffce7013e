/*
 * Turns a bitmap into a small thumbnail byte array, falling back to a lossy format when the
 * lossless one is too big.
 */
package com.evmerex.sdklibrary.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

public class ImageUtils {


    /**
     * 将图片缩放为 96x96 的 PNG 缩略图（超出大小上限时改为 JPEG）并返回字节数组
     *
     * @param image  原图，为 null 时返回 null
     * @param maSize 大小上限（KB）
     * @return 缩略图字节数组，失败时返回 null
     */
    public static byte[] compressThumbnail(Bitmap image, int maSize) {
        if (image != null) {
            // Center-crops and scales the image to 96x96. OPTIONS_RECYCLE_INPUT lets
            // ThumbnailUtils recycle the source bitmap, so the caller should not draw image after
            // this call.
            Bitmap newBitmap = ThumbnailUtils.extractThumbnail(image, 96, 96,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            byte[] send = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            send = baos.toByteArray();
            try {
                baos.close();
                // 如果大于指定kb,通过降低画质来压缩
                if (send.length / 1024 > maSize) {
                    // reset drops the PNG bytes so the JPEG is not appended to them. Closing a
                    // ByteArrayOutputStream has no effect, so reusing it after close works.
                    baos.reset();
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                    send = baos.toByteArray();
                    baos.close();
                }

                return send;
            } catch (Exception e) {
                return null;
            }

        }
        return null;
    }


}
