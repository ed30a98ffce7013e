/*
 * Starts the camera, the gallery picker and the crop screen with startActivityForResult, and turns
 * a returned image Uri into a file path. Results come back in the calling Activity's
 * onActivityResult under the requestCode passed in; a Uri from the picker can then go to getPath.
 * getPath picks a branch by Uri form (document provider authority, content scheme or file scheme)
 * and, for most branches, reads the DATA column through getDataColumn. No state is kept between
 * calls.
 */
package com.melvilia.zuan.module.me.login;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 拍照、相册、裁剪
 */
public class TakePhotoUtils {

    /**
     * 拍照,照片写入 imageUri
     */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        // The camera app writes the full image to imageUri given as EXTRA_OUTPUT, so the caller
        // reads the photo from that Uri rather than from the result Intent; the grant flags let
        // the camera app open that Uri for writing.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相册
     */
    public static void openPic(Activity activity, int requestCode) {
        // The chosen image's Uri comes back as the data of the result Intent.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪图片,结果写入 outputUri
     */
    public static void cropImageUri(Activity activity, Uri orgUri, Uri outputUri, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        // Asks a crop activity to read orgUri (hence the read grant) and write a JPEG to
        // outputUri; with return-data false no bitmap is sent back in the result. For example
        // aspectX 1, aspectY 1, width 300, height 300 asks for a square 300 by 300 image.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册返回的 Uri 对应的文件路径
     */
    public static String getPath(Context context, Uri uri) {
        // A null Uri gives null without touching the ContentResolver.
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            // For a document id such as "primary:DCIM/a.jpg" the split gives "primary" and
            // "DCIM/a.jpg", so the result is the external storage directory plus "/DCIM/a.jpg";
            // ids on any other volume fall through to the null at the end of this branch.
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already carries a path, so "raw:/storage/x.jpg" gives
                // "/storage/x.jpg" after removing the four prefix characters.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // A numeric id such as "15" is looked up as row 15 of the public downloads
                    // table; a non-numeric id throws NumberFormatException and the original
                    // document Uri is queried instead.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return getDataColumn(context, uri, null, null);
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // An id such as "image:42" is split at the colon and the part after it is matched
                // against _ID in the external images table.
                String[] split = docId.split(":");
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
                        new String[]{split[1]});
            }
            return null;
        }
        // Plain content Uris are queried directly for their DATA column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // A file Uri already holds the path; any other scheme gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Queries only the DATA column and returns it from the first row, or null when the cursor is
     * null, empty or the query throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the return inside try, so the cursor is closed
            // whether a value was found or not.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
