/*
 * Fetches the logged-in user's balance and checks three things: it is stored in UserInfo, the
 * completion callback fires once, and a registered change listener is told exactly once.
 */
package com.melvilia.zuan.utils.money;

import com.google.gson.JsonObject;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolUpdateMoneyTest {

    @Test
    public void getMoneyStoresTheBalanceAndTellsEachListenerOnce() throws Exception {
        StandInServer server = TestBackend.start();
        JsonObject u = TestUsers.login(server, "1");
        // A distinctive balance of 2345 credits on the backend makes the stored value traceable to
        // this fetch.
        u.addProperty("credits", 2345);
        final AtomicInteger changes = new AtomicInteger();
        final AtomicInteger done = new AtomicInteger();
        IMoneyChanged listener = new IMoneyChanged() {
            @Override
            public void onMoneyChanged() {
                changes.incrementAndGet();
            }
        };
        // The listener registry is reached through a shared instance. Unregistering in finally
        // keeps this listener from outliving the test even when waiting throws.
        ToolUpdateMoney.getInstall().register(listener);
        try {
            ToolUpdateMoney.getMoney(new ToolUpdateMoney.IGetMoneyListener() {
                @Override
                public void onSucess() {
                    done.incrementAndGet();
                }
            });
            AppScreens.until(() -> changes.get() > 0);
            // Keeps running after the first notice so that any duplicate notice would be counted
            // before the asserts.
            AppScreens.run(500);
        } finally {
            ToolUpdateMoney.getInstall().unregister(listener);
        }
        assertEquals("2345", UserInfo.getInstance().getCredits());
        assertEquals(1, done.get());
        assertEquals(1, changes.get());
    }
}
