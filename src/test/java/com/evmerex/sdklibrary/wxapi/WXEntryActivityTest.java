/*
 * Tests the WeChat entry activity. It must close itself when given an intent WeChat cannot handle.
 * After a mini-program response, it must open SDKActivity, which shows the response's extMsg as
 * its first text view.
 */
package com.evmerex.sdklibrary.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerex.sdklibrary.SDKActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void intentWeChatCannotHandleClosesTheScreen() {
        // An empty Intent holds nothing for the WeChat handler, so creating the activity alone
        // must lead to finish.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void returnFromMiniProgramShowsItsMessage() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "授权成功";
        // onResp is called directly, as WeChat would call it after the mini program returns.
        entry.onResp(resp);
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), started.getComponent().getClassName());

        // Builds SDKActivity from the captured intent, so the extras set by onResp reach it.
        SDKActivity shown = Robolectric.buildActivity(SDKActivity.class, started).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the content root is the text view that shows extMsg.
        assertEquals("授权成功", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
