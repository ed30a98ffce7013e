package com.evveno.emulator.detect.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmulatorUtilsTest {

    @Test
    public void findsInstalledPackageByPrefixOrExactName() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.bluestacks.home";
        shadowOf(context.getPackageManager()).installPackage(info);

        assertEquals("com.bluestacks.home", EmulatorUtils.isEmulatorDetectorOnLine(context, "com.bluestacks."));
        assertEquals("com.bluestacks.home", EmulatorUtils.isEmulatorDetectorOnLine(context, "com.bluestacks.home"));
        assertNull(EmulatorUtils.isEmulatorDetectorOnLine(context, "com.bluestacks"));
    }

    @Test
    public void runningServiceMatchIsFoundWithoutClientPackage() {
        Context context = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningServiceInfo service = new android.app.ActivityManager.RunningServiceInfo();
        service.service = new android.content.ComponentName("com.emu.daemon", "com.emu.daemon.EmuService");
        shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(service));

        assertEquals("com.emu.daemon", EmulatorUtils.isEmulatorDetectorOnLine(context, "com.emu."));
        assertEquals("com.emu.daemon", EmulatorUtils.isEmulatorDetectorOnLine(context, "com.emu.daemon"));
    }
}
