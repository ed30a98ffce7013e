/*
 * Checks that installNormal2 returns 1 when the APK file is missing. When the file exists, it must
 * return 0 and start a package-installer view intent on a FileProvider content URI that grants
 * read permission. Both calls use the same path under the download folder, so only the write
 * between them changes the outcome.
 */
package com.melvilia.tool.download.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

    @Test
    public void installOpensTheInstallerOnAContentUriAndReportsAMissingFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first application it served, and each test has folders of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        String path = Constant.SDCard.getDownloadPath(app) + "com.example.game.apk";
        assertEquals(1, PackageUtils.installNormal2(app, path));

        Constant.SDCard.initSdCardPath(app);
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[16]);
        out.close();
        // Now that 16 bytes exist at the path, the call returns 0.
        assertEquals(0, PackageUtils.installNormal2(app, path));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The file under the download folder is exposed under the download segment of the provider
        // authority, followed by the file name.
        assertEquals("content://com.melvilia.zuan.fileProvider/download/com.example.game.apk", intent.getData().toString());
        // The flags are masked so that other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Removes the file so a later run starts without it.
        new File(path).delete();
    }
}
