/*
 * Checks that setting Enabled to false on the platform's first app record turns the static
 * AppConfig2.enabled off once AdManager.Initialize has run.
 */
package com.prirenia.startmanager;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;
import com.prirenia.util.information.AppConfig2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	PrireniaPlatform platform;

	@After
	public void tearDown() {
		platform.stop();
		// enabled is static, so it is set back to true here; otherwise later tests would start
		// with it off.
		AppConfig2.enabled = true;
	}

	@Test
	public void thePlatformCanSwitchTheSdkOff() throws Exception {
		platform = Platform.start();
		platform.db.getAsJsonArray("apps").get(0).getAsJsonObject().addProperty("Enabled", false);
		AdManager.Initialize(RuntimeEnvironment.getApplication());
		Platform.until(() -> !AppConfig2.enabled);
	}
}
