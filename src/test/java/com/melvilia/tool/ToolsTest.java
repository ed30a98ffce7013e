package com.melvilia.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvilia.tool.data.DataUtils;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void moneyInFenShowsAsYuanAndBadNumbersAsZero() {
        assertEquals("1.50", Tools.getDefartMoney("150"));
        assertEquals("0.05", Tools.getDefartMoney("5"));
        assertEquals("0.00", Tools.getDefartMoney(null));
        assertEquals("0.00", Tools.getDefartMoney("abc"));
        assertEquals(0, StringUtils.praseToInt(null));
        assertEquals(0, StringUtils.praseToInt("x1"));
        assertEquals(12, StringUtils.praseToInt(" 12 "));
    }

    @Test
    public void inputChecksFollowTheHintTexts() {
        assertTrue(Tools.checkPswd("abc123"));
        assertFalse("6~12位", Tools.checkPswd("abc12"));
        assertFalse("6~12位", Tools.checkPswd("abcdefghijk12"));
        assertFalse("字母或数字", Tools.checkPswd("abc 123"));
        assertTrue(Tools.checkPhone("13800138000"));
        assertFalse(Tools.checkPhone("1380013800"));
        assertFalse(Tools.checkPhone("23800138000"));
        assertTrue(Tools.checkMail("a.b@c.com"));
        assertFalse(Tools.checkMail("a.b@c"));
        assertEquals("138****8000", Tools.getPhoneString("13800138000"));
    }

    @Test
    public void timesSplitIntoUnitsAndTodayIsMarked() {
        long[] t = ToolData.secondToTime(2 * 86400 + 3 * 3600 + 4 * 60 + 5);
        assertEquals(2, t[0]);
        assertEquals(3, t[1]);
        assertEquals(4, t[2]);
        assertEquals(5, t[3]);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        assertTrue(DataUtils.formatTime(now).startsWith("今天 "));
        assertEquals("2020-01-02", ToolData.formatyyyyMMdd("2020-01-02 10:00:00"));
        assertEquals(ToolData.formatyyyyMMdd(now), DataUtils.formatyyyyMMdd());
    }

    @Test
    public void preferencesAreSharedAcrossArgumentOrdersAndTheOaidBecomesTheIdKey() {
        Application app = RuntimeEnvironment.getApplication();
        ToolShareParference.saveShare("packageName", "com.a", ToolShareParference.SHARE_FILE_NAME_APPTIME, app);
        assertEquals("com.a", ToolShareParference.getShare("packageName", "", app, ToolShareParference.SHARE_FILE_NAME_APPTIME));
        assertEquals("", ToolShareParference.getShare("packageName", "", app));
        ToolShareParference.saveShare("isMarket", "1", app);
        assertEquals("1", ToolFile.getShare("isMarket", "0", app));

        String derived = IDKeyUtils.getIDkey(app);
        assertEquals(derived, IDKeyUtils.getIDkey(app));
        SPManager.putValue(app, "oaid", "oaid-1");
        assertEquals("oaid-1", IDKeyUtils.getIDkey(app));
        assertNotEquals(derived, IDKeyUtils.getIDkey(app));
    }
}
