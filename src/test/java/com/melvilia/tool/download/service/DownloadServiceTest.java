/*
 * Checks how the version check handles the update endpoint's reply. setUp serves a fixed update
 * reply whose upgrade_status comes from a field each test sets before check runs. check clears the
 * static update info, starts appVersionCheck on the activity and waits until the reply has been
 * stored. Status 1 must open a dialog with the content text and no cancel button, and status 0
 * must open none.
 */
package com.melvilia.tool.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.tool.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private TestServer server;
    private Activity activity;
    /**
     * Raw JSON value spliced into the reply when the request arrives, so it must be set before
     * check.
     */
    private String upgradeStatus;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MelviliaTool.init(activity);
        server = new TestServer();
        MelviliaTool.BASE_URL_API = server.base() + "api/";
        server.on("/api/v300/version/update.html", call -> ("{\"status\":0,\"message\":\"\",\"data\":{\"upgrade_status\":"
                + upgradeStatus + ",\"vername\":\"9.9\",\"content\":\"修复了一些问题\",\"remind\":1,"
                + "\"newurl\":\"" + server.base() + "files/new.apk\",\"filemd5\":\"0\"}}").getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void check() throws InterruptedException {
        // Clearing first makes the wait below end only once this check's reply is stored, not on a
        // value left by an earlier check.
        DownloadService.setUpdateInfo(null);
        DownloadService.appVersionCheck(activity);
        TestServer.await(() -> DownloadService.getUpdateInfo() != null);
    }

    @Test
    public void updateReplyOffersForcedUpdateDialog() throws Exception {
        upgradeStatus = "1";
        check();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View view = dialog.getWindow().getDecorView();
        assertEquals("修复了一些问题", ((TextView) view.findViewById(R.id.tv_msm)).getText().toString());
        assertEquals("a forced update hides cancel", View.GONE, view.findViewById(R.id.btn_no).getVisibility());
        // The check request carries an idKey form field.
        assertTrue(server.calls.get(0).form.containsKey("idKey"));
    }

    @Test
    public void latestVersionReplyShowsNoDialog() throws Exception {
        upgradeStatus = "0";
        check();

        // With upgrade status 0 the stored reply still ends the wait, but no dialog is created.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
