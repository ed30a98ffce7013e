/*
 * Opens the notice list for logged-in user 1 and checks its order: the newer notice 新版上线 must come
 * before the older 提现到账说明 in the screen's texts.
 */
package com.melvilia.zuan.module.taskhall.gonggao;

import android.content.Intent;

import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The system notices, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ActGonggaoTest {

    @Test
    public void listsTheNoticesNewestFirst() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        AppScreens screens = new AppScreens(HallTests.app());
        ActGonggao.gotoActivity(HallTests.app());
        HallTests.next(screens, ActGonggao.class);
        // Waiting for the last expected entry makes sure the list has loaded before the order is
        // compared.
        assertTrue(AppScreens.until(() -> screens.texts().contains("提现到账说明")));
        List<String> texts = screens.texts();
        assertTrue(texts.contains("系统公告"));
        assertTrue(texts.indexOf("新版上线") < texts.indexOf("提现到账说明"));
    }
}
