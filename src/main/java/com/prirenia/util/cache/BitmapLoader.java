/*
 * Fetches images over HTTP and decodes them into Bitmaps, optionally keeping the raw bytes on
 * external storage. downloadAndCache streams the response into a file under a prirenia folder on
 * the external storage root and then decodes that file. When storage is not mounted, it falls back
 * to the plain download. The file is named by fileNameFromUrl, which gives the same name the
 * disk-cache reader uses to find it again. Failures are printed and reported as a null result.
 */
package com.prirenia.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.prirenia.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {
	
	/** Downloads a bitmap over the network.
	 * @param url The URL to load
	 * @return The downloaded Bitmap, or null
	 */
	public static Bitmap download( String url ){
		// Stays null when the stream cannot be decoded or an IOException is raised, so callers
		// must treat null as no image.
		Bitmap bm = null;
		try{
		    URL aURL = new URL(url);
		    HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
		    conn.setDoInput(true);
		    conn.connect();
		    InputStream is = conn.getInputStream();		    
		    bm = BitmapFactory.decodeStream(is);
		    is.close();
		}catch(IOException e){
		    bm = null;
		    e.printStackTrace();
		}
		return bm;
	}
	/** 
	 * 判断SD卡是否已mount
	 */
	public static boolean isSdCardMounted(){
		// Only the MEDIA_MOUNTED state counts; any other storage state logs a message and returns
		// false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
		        return true;
        }  
        else   
        {
        	Logger.log("没有SD卡");
			return false;
		}
	}
	/** Downloads a bitmap over the network, and caches it to disk if the SD card is mounted */
	public static Bitmap downloadAndCache( String url ){
		// Declared outside the try so the finally block can close whichever streams were opened,
		// even after a failure part way through.
		Bitmap bm = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		try{
		    URL aURL = new URL(url);
		    HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
		    conn.setDoInput(true);
		    conn.connect();
		    is = conn.getInputStream();
		    File cacheFile;
		    // The name is everything after the last slash, so two URLs with the same final segment
		    // share one cache file.
		    String fileName = fileNameFromUrl(url);
		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                 File sdPath = Environment.getExternalStorageDirectory();
                 
                 	File dir = new File(sdPath.getCanonicalPath()+"/prirenia");
                 
                 if(!dir.exists()){
                         dir.mkdirs();
                 }
                 File file = new File(dir, fileName);  
                 cacheFile = file;           
                
		    }else{ 
            	 // Without mounted storage the already-open response is not read; download opens a
            	 // second connection, and this stream is closed before returning.
            	 bm = BitmapLoader.download(url);
            	 is.close();
            	 return bm;
            }
		    
		    // An existing file with this name is overwritten by the new download.
		    bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
		    int bytesRead;
		    byte[] buffer = new byte[ 1024 ];
		    // Copies in 1024-byte chunks until read returns -1 at end of stream; the
		    // greater-than-zero test also stops on a zero-length read.
		    while ((bytesRead = is.read(buffer)) > 0) {
		      bos.write(buffer, 0, bytesRead);
		    }
		    // Closed before decoding so every buffered byte is on disk when decodeFile reads the
		    // file back.
		    bos.close();		    
		    bm = BitmapFactory.decodeFile(cacheFile.getCanonicalPath());
		    
		    is.close();
		}catch(IOException e){
			bm = null;
			e.printStackTrace();
		}finally{
			try{ if(bos != null) bos.close(); }catch(IOException e){}
			try{ if(is != null) is.close(); }catch(IOException e){}
		}
		return bm;
	}
	
	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= 9;
	}
	
	public static String fileNameFromUrl( String url ){
		// If the URL has no slash, lastIndexOf gives -1 and the whole string is returned. A
		// trailing slash yields an empty name. A query is kept: "x/y.jpg?s=1" gives "y.jpg?s=1".
		return url.substring(url.lastIndexOf("/")+1);
	}
}
