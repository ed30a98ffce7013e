/*
 * Logs user 1 in and asks the customer-service helper to start from a plain activity. It then
 * waits until an activity is started and checks that it is ChatActivity.
 */
package com.melvilia.zuan.utils.huanxin;

import android.app.Activity;
import android.content.Intent;

import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuanXinUtilTest {

    @Test
    public void customerServiceSignsInAndOpensTheChat() throws Exception {
        TestUsers.login(TestBackend.start(), "1");
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        HuanXinUtil.startKeFu(me);
        final Intent[] chat = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the one-element
        // array keeps it for the check below.
        assertTrue(AppScreens.until(() -> (chat[0] = shadowOf(me).getNextStartedActivity()) != null));
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
    }
}
