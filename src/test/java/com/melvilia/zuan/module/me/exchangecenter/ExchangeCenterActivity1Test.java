/*
 * Drives the cash-out flow end to end against the server that TestBackend.start returns, with
 * UserInfo emptied before each test so that only MeTests.login decides who is signed in. The
 * helper next waits for the activity a screen launched, checks its class and builds it from that
 * very intent, so each screen is reached through the intent the app produced. openAlipay chains
 * the centre and the amount page and waits until both lists are filled from the server. The tests
 * then assert what the screens show and what the server's users and orders tables hold afterwards.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.MeTests;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Exchange centre → cash-out to Alipay → success → order detail, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class ExchangeCenterActivity1Test {
    /**
     * A new server for each test, set in setUp; tests read its tables through MeTests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
    }

    /**
     * Polls because the app may start the activity only after an HTTP reply arrives. peek leaves
     * the intent queued so getNextStartedActivity can take it. The test fails if nothing starts
     * within the wait or if a different class starts.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        assertTrue(MeTests.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the centre as the "me" page does and taps the Alipay row. */
    private ExchangeMoneyActivity openAlipay() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ExchangeCenterActivity1.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ExchangeCenterActivity1 centre = Robolectric.buildActivity(ExchangeCenterActivity1.class, it).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.listview);
        // the categories switched on at the stand-in (bank cards are off)
        assertTrue(MeTests.until(() -> list.getAdapter().getCount() == 4));
        // Row 0 is built straight from the adapter, and the click goes to the label's parent
        // rather than to the label.
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        assertEquals("支付宝", name.getText().toString());
        ((android.view.View) name.getParent()).performClick();
        ExchangeMoneyActivity money = next(centre, ExchangeMoneyActivity.class);
        GridView faces = (GridView) money.findViewById(R.id.gridview);
        // The three amount faces come from the server. The tests below use indexes 0 and 2.
        assertTrue(MeTests.until(() -> faces.getAdapter().getCount() == 3));
        return money;
    }

    @Test
    public void cashOutLowersTheBalanceByWhatWasExchanged() throws Exception {
        MeTests.login(server, "1");
        ExchangeMoneyActivity money = openAlipay();
        // User 1 holds 1250 credits, as the later check shows: 1250 minus the 1000 spent leaves
        // 250, shown as 2.50元, so the page shows 100 credits per yuan with two decimals.
        assertEquals("12.50元", ((TextView) money.findViewById(R.id.my_score)).getText().toString());
        GridView faces = (GridView) money.findViewById(R.id.gridview);
        // Face 0 is the 10元 face, whose order is recorded below with 1000 credits.
        faces.performItemClick(null, 0, 0);
        TextView commit = (TextView) money.findViewById(R.id.commit);
        assertEquals("确 认", commit.getText().toString());
        ((EditText) money.findViewById(R.id.account)).setText("zhangsan@example.com");
        ((EditText) money.findViewById(R.id.name)).setText("张三");
        commit.performClick();
        // the Alipay account is confirmed once more
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("账号确认", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();

        // The request goes out only after the confirm dialog's OK. next waits for its reply to
        // open the success page.
        ExchangeSuccessActivity success = next(money, ExchangeSuccessActivity.class);
        assertEquals("提现到支付宝", ((TextView) success.findViewById(R.id.exchange_type)).getText().toString());
        assertEquals("10元", ((TextView) success.findViewById(R.id.exchange_money)).getText().toString());
        assertEquals("2.50元", ((TextView) success.findViewById(R.id.my_balance)).getText().toString());
        // Worked: 1250 − 1000 = 250 credits on the server, which matches the 2.50元 on screen.
        assertEquals(250, MeTests.credits(server, "1"));
        List<JsonObject> orders = MeTests.rows(server, "orders", "account", "zhangsan@example.com");
        assertEquals(1, orders.size());
        assertEquals(1000, orders.get(0).get("xhcredit").getAsInt());

        // The detail page loads the order's status with its own request, so the status is awaited
        // while the account is checked directly.
        success.findViewById(R.id.exchange_progress_layout).performClick();
        ExchangeDetailActivity detail = next(success, ExchangeDetailActivity.class);
        TextView status = (TextView) detail.findViewById(R.id.status_name);
        assertTrue(MeTests.until(() -> "待审核".equals(status.getText().toString())));
        assertEquals("zhangsan@example.com", ((TextView) detail.findViewById(R.id.exchange_account)).getText().toString());
    }

    @Test
    public void tooLargeAnAmountIsRefused() throws Exception {
        MeTests.login(server, "1");
        // The row from MeTests.user is changed in place, so the server holds 2000 credits before
        // the amount page asks for the balance.
        MeTests.user(server, "1").addProperty("credits", 2000);
        ExchangeMoneyActivity money = openAlipay();
        GridView faces = (GridView) money.findViewById(R.id.gridview);
        // Face 2 costs more than 2000 credits, so the commit button becomes a disabled 余额不足 label.
        // Picking face 0 restores 确 认.
        faces.performItemClick(null, 2, 2);
        TextView commit = (TextView) money.findViewById(R.id.commit);
        assertEquals("余额不足", commit.getText().toString());
        assertFalse(commit.isEnabled());
        faces.performItemClick(null, 0, 0);
        assertEquals("确 认", commit.getText().toString());
        // without an account nothing is sent
        ((EditText) money.findViewById(R.id.account)).setText("");
        commit.performClick();
        // The toast is read without waiting, so the empty account is refused on the device. The
        // unchanged 2000 credits show that no order was taken.
        assertEquals("支付宝账号不能为空", MeTests.toast());
        assertEquals(2000, MeTests.credits(server, "1"));
    }
}
