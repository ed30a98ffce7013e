/*
 * Returns a persistent identifier: a random UUID with its dashes removed, written to a file named
 * code inside a prirenia directory. The directory is on the external storage root when storage is
 * mounted, and under the public Downloads directory otherwise. Later calls read the file back, so
 * the same value comes back until the file is deleted.
 */
package com.prirenia.util.information;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Reuses the ID kept in a "code" file under prirenia and creates that file on the first call.
 */
public class DeviceUuid {
	// 需要权限：externalStorage
	// 尝试从外部存储中读取/写入UUID, 外部存储中的数据将在应用卸载后不会被删除
	
	public static String getDeviceUuid(){
		File path = null;;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			path = new File(Environment.getExternalStorageDirectory().getPath() + File.separatorChar+"/prirenia");
		}
		else{
			path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separatorChar+"/prirenia");
		}
		File codeFile = new File(path.getPath() + File.separatorChar + "code");
		if (!path.exists()) {
			path.mkdir();
		}
		if (codeFile.exists()) {
			FileInputStream fin = null;
			String code = "123";
			try {
				fin = new FileInputStream(codeFile);
				StringBuilder builder = new StringBuilder();  
			    int ch;  
			    while ((ch = fin.read()) != -1) {  
			    	// Each byte becomes one char, which matches the hex digits the writer stores.
			    	builder.append((char) ch);
			    }
			    code = builder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fin != null) {
						fin.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return code;
		} else {
			FileOutputStream fos = null;
			String code = "123";
			try {
				// Removing the four dashes from the 36-character UUID string leaves 32 hex
				// characters.
				code = UUID.randomUUID().toString();
				code = code.replace("-", "");
				codeFile.createNewFile();
				fos = new FileOutputStream(codeFile);
				fos.write(code.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return code;
		}
	}
		
		
	
}
