/*
 * Static helpers for local storage: reading and writing files at caller-built paths, streaming
 * asset or input data to disk, deleting and copying files, converting between string lists and
 * arrays, and storing string values in SharedPreferences. The methods share no state; their common
 * inputs are the base paths in Constants and the preference file name in ToolShareParference. Most
 * methods catch their own exceptions and report failure through a return value such as an empty
 * string, null or 1. getBytes is different: it lets I/O errors reach the caller.
 */
package com.melvilia.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.configure.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ToolFile {


    /**
     * Returns the File for Constants.SD_PATH, first creating it and any missing parents if it is
     * absent; the boolean result of mkdirs is ignored.
     */
    public  static File getCacheDirectory() {
        File file = new File(Constants.SD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    /**
     * True only when the path names an existing regular file, so a directory or a missing path
     * gives false. A null path makes the File constructor throw inside the try, which also yields
     * false.
     */
    public static boolean checkDataFileExist(String filePath) {
        boolean exist = false;
        try {
            File file = new File(filePath);
            if (file.isFile()) {
                exist = true;
            }
        } catch (Exception e) {
        }

        return exist;
    }

    /**
     * get byte
     *
     * @param filePath
     * @return
     * @throws Exception
     */
    public static byte[] getBytes(String filePath) throws Exception {
        byte[] buffer = null;
        File file = new File(filePath);
        // The buffer size comes from file.length() cast to int, so the file must be under 2 GB. A
        // missing file has length 0, and the FileInputStream constructor then throws
        // FileNotFoundException to the caller.
        buffer = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(buffer);
        }
        return buffer;
    }

    /**
     * @param filePath filePath
     * @return
     */
    public static String getString(String filePath) {
        // Any failure, including a missing file, leaves the result as the empty string.
        String response = "";
        try {
            File file = new File(filePath);
            int length = (int) file.length();
            byte[] buf = new byte[length];
            try (FileInputStream inputStream = new FileInputStream(file)) {
                inputStream.read(buf);
            }
            // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
            response = new String(buf);
        } catch (Exception e) {

        }
        return response;
    }

    /**
     * @param filePath filePath
     * @param content  content
     */
    public static void writeDataFile(String filePath, String content) {
        try {
            // Encodes as UTF-8 and delegates to the byte[] overload, discarding its 0/1 status.
            // Only UnsupportedEncodingException is caught, so a null content throws
            // NullPointerException to the caller.
            writeDataFile(filePath, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param filePath
     * @param fileContent
     * @return 0 on success, 1 on failure
     */
    public static int writeDataFile(String filePath, byte[] fileContent) {
        // Starts at 1 and becomes 0 only once the write block has completed; any exception on the
        // way leaves it at 1.
        int failed = 1;
        try {

            File file = new File(filePath);

            if (!file.isDirectory()) {
                file.mkdirs();
            }

            // An existing file is deleted and recreated, so the new bytes never mix with old
            // content.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(fileContent);
                fos.flush();
            } catch (Exception e) {
                // Returning from inside the try still runs the finally block, which flushes and
                // closes the stream before 1 goes back.
                return failed;
            } finally {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            }
            failed = 0;
        } catch (Exception e) {

        }

        return failed;
    }

    /**
     * Copies the whole stream to path + name, creating missing parent directories, and returns
     * that File. The two strings are joined directly, so path must end with a separator. Null is
     * returned only for a null stream; after a copy error the File is still returned. The input
     * stream is left open for the caller to close.
     */
    public static File writeDataFromInput(String path, String name, InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        OutputStream out = null;
        File writeFile = null;
        try {
            String tran_path = path + name;
            writeFile = new File(tran_path);
            File parent = writeFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(writeFile);
            BufferedInputStream bin = new BufferedInputStream(inputStream);
            int len = 0;
            // Copies in 1024-byte chunks, writing only the len bytes that each read returns; read
            // gives -1 at end of stream.
            byte[] bytes = new byte[1024];
            while ((len = bin.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return writeFile;
    }

    /**
     * Writes msg in the platform default charset to path + name, replacing whatever was there. A
     * null or empty msg writes nothing, and errors are logged rather than thrown.
     */
    public static void writeDataFromString(String path, String name, String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        File file = null;
        FileOutputStream fos = null;
        try {
            String tran_path = path + name;
            file = new File(tran_path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Any existing entry at the path is removed before createNewFile, so the content fully
            // replaces it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(msg.getBytes());
            fos.close();
            fos.flush();
            Log.i("xx", "" + path + name);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("xx", "" + path + name);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取assets文件
     */
    public static InputStream readAssetsFileToInput(String position, Context context) {

        // Returns an open stream on the named asset, or null if it cannot be opened; the caller
        // owns the stream and must close it.
        AssetManager am = context.getResources().getAssets();
        InputStream inputStream = null;
        try {

            inputStream = context.getResources().getAssets().open(position);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Reads the asset as UTF-8 text line by line and appends "\n" after every line, so a non-empty
     * result always ends with a newline; for example, lines "a" and "b" give "a\nb\n". Any failure
     * returns "".
     */
    public static String readAssetsFile(String position, Context context) {
        String json = "";
        try {
            AssetManager am = context.getResources().getAssets();
            InputStreamReader a = new InputStreamReader(am.open(position), "UTF-8");
            BufferedReader b = new BufferedReader(a);
            String line = "";

            while ((line = b.readLine()) != null) {
                json += line + "\n";
            }

            b.close();
            a.close();
        } catch (Exception e) {
            return "";
        }

        return json;
    }

    /**
     * list集合转String[]数组
     */
    public static  String[] listToStrings(List<String> list) {

        String[] s = null;

        // A null or empty list returns null, not an empty array.
        if (list != null && list.size() != 0) {
            s = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                s[i] = list.get(i);
            }
        }
        return s;
    }

    /**
     * String[]转List
     */
    public static List<String> StringToList(String[] s) {
        List<String> list = null;
        // A null or empty array returns null, not an empty list.
        if (s != null && s.length != 0) {
            list = new ArrayList<String>();
            for (int i = 0; i < s.length; i++) {
                list.add(s[i]);
            }
        }
        return list;
    }


    @Deprecated
    public static void deleteFile(String filePath) {
        Log.i("xx", "deletefile:" + filePath);
        File delFile = new File(filePath);
        if (delFile.exists()) {
            delFile.delete();

        }
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a directory that still has children.
     * It stops at the first child that fails and returns false, leaving the remaining entries in
     * place.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * Both paths are relative to Constants.DATA_PATH. A missing source returns without creating
     * the target, and an existing target is truncated by FileOutputStream. Errors are printed and
     * swallowed.
     */
    public static void copyFile(String oldPath, String newPath) {

        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {


            File oldFile = new File(Constants.DATA_PATH + oldPath);
            if (!oldFile.exists()) {
                return;
            }
            inputStream = new FileInputStream(Constants.DATA_PATH + oldPath);
            fileOutputStream = new FileOutputStream(Constants.DATA_PATH + newPath);


            int len; // 读取的字节数
            // Copies in fixed-size chunks, writing only the len bytes that each read fills.
            byte[] bt = new byte[1444];
            while ((len = inputStream.read(bt)) != -1) {
                fileOutputStream.write(bt, 0, len);
            }
            fileOutputStream.flush();
        } catch (Exception E) {
            System.out.println("");
            E.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {

            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {

            }
        }
    }


    /**
     * Stores the string under key in the preference file named by
     * ToolShareParference.SHARE_FILE_NAME and logs the key and value. commit writes synchronously,
     * so the calling thread waits for disk I/O.
     */
    public static void saveShare(String key, String value, Context context) {
        Log.i("xxxx", "saveshare,key,value:" + key + "," + value);
        SharedPreferences sharedPreferences = context.getSharedPreferences(ToolShareParference.SHARE_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Deprecated
    public static void clearShare(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ToolShareParference.SHARE_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    @Deprecated
    public static String getShare(String key, String defaultValue, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ToolShareParference.SHARE_FILE_NAME,
                Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(key, defaultValue);
        Log.i("xxxx", "getShare,key,value:" + key + "," + value);
        return value;

    }

    /**
     * Reads from the caller-named preference file instead of the default one; a missing key gives
     * defaultValue.
     */
    public static String getShare(String key, String defaultValue, Context context, String spName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    @Deprecated
    public static void clearShare(String spName, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    @Deprecated
    public static void saveShare(String key, String value, String spName, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Deprecated
    public static String getShare(String key, String defaultValue, String spName, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(key, defaultValue);
        return value;
    }

    /**
     * Writes Constants.FALSE into the upload flag keys of the default preference file, with one
     * synchronous commit for each saveShare call.
     */
    public static void setUploadDeveiceDefault(Context context) {
        saveShare("isuploadappinfo", Constants.FALSE, context);
        saveShare("isuploadappinfo_uid", Constants.FALSE, context);
        saveShare("isuploadpackages", Constants.FALSE, context);
        saveShare("isuploadpackages_uid", Constants.FALSE, context);
        saveShare("isuploadpackagetimes", Constants.FALSE, context);
        saveShare("isuploadappinfo_uid", Constants.FALSE, context);
    }
}
