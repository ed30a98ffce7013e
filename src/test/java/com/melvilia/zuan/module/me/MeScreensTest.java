/*
 * Starts individual "me" screens directly with the intents their callers would send, each test
 * against a new TestBackend with the shared UserInfo cleared. Each test then checks what the
 * screen shows or does. Covered are the login screen's test channel, exchange records, a cash-out,
 * the exchange mall, a user's page, chat and the conversation list, apprentice lists and contacts,
 * the photo screen's permission flow, and two older exchange screens. MeTests supplies login,
 * polling with until, the latest toast, user records, credits and reads of server rows.
 */
package com.melvilia.zuan.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.easemob.chat.ui.ChatActivity;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeRecordActivity;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeWeChatActivity;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeWebViewActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeCategory;
import com.melvilia.zuan.module.me.login.ActChangeTheLocation;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.usercenter.UserCenterActivity;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The other "me" screens, each started with the intent its starter (or the host) sends, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class MeScreensTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Builds the activity and runs it through create, start, resume and visible, so its views
        // exist when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static ListAdapter wrapped(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps only when the list added headers or footers and otherwise returns the adapter as
        // is, so positions always start at the first data row.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** 888888/888888 on the login screen opens the test channel, which switches the environment. */
    @Test
    public void theTestChannelSwitchesTheEnvironment() throws Exception {
        ActLogin login = start(ActLogin.class, intent(ActLogin.class));
        ((EditText) login.findViewById(R.id.et_user)).setText("888888");
        ((EditText) login.findViewById(R.id.et_password)).setText("888888");
        // With 888888 in both fields, OK shows the test-channel toast and starts
        // ActChangeTheLocation instead of logging in.
        login.findViewById(R.id.btn_ok).performClick();
        assertEquals("进入测试通道", MeTests.toast());
        Intent it = shadowOf(login).getNextStartedActivity();
        assertEquals(ActChangeTheLocation.class.getName(), it.getComponent().getClassName());
        // The intent the login screen started is reused as is, so the channel screen gets any
        // extras it carried.
        ActChangeTheLocation channel = start(ActChangeTheLocation.class, it);
        TextView where = (TextView) channel.findViewById(R.id.tv_location_tips);
        assertEquals("正式环境", where.getText().toString());
        channel.findViewById(R.id.layout_location).performClick();
        // The click on layout_location opens a dialog; the latest dialog is taken to be it, and
        // its ListView has the id list.
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks position 1, the second entry, which changes the label and stores "1" under
        // isMarket. The "0" passed to getShare comes back only when nothing is stored.
        choices.performItemClick(null, 1, 1);
        assertEquals("测试环境", where.getText().toString());
        assertEquals("1", com.melvilia.tool.ToolShareParference.getShare("isMarket", "0", channel));
        // the switched environment still points at the stand-in (TestBackend sets both bases)
        assertEquals(server.baseUrl(), com.melvilia.zuan.utils.Config.BASE_URL);
    }

    /** The exchange records (1035) list the user's orders. */
    @Test
    public void theExchangeRecordsListTheOrders() throws Exception {
        MeTests.login(server, "1");
        ExchangeRecordActivity a = start(ExchangeRecordActivity.class, intent(ExchangeRecordActivity.class));
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Polls for exactly one row, as the adapter stays empty until the order list arrives.
        assertTrue(MeTests.until(() -> wrapped(list).getCount() == 1));
        View row = wrapped(list).getView(0, null, list);
        // Spaces and minus signs are stripped so only the amount is compared: " - 10.00" becomes
        // "10.00".
        assertEquals("10.00", ((TextView) row.findViewById(R.id.score)).getText().toString().replace(" ", "").replace("-", ""));
    }

    /** WeChat cash-out (1033, 1034) for a user whose WeChat is bound. */
    @Test
    public void weChatCashOutLowersTheBalance() throws Exception {
        // Set on the user record before login, so the logged-in user already has the account
        // bound.
        MeTests.user(server, "1").addProperty("wx_id", "wx-openid-1");
        MeTests.login(server, "1");
        Intent it = intent(ExchangeWeChatActivity.class);
        // The screen reads its category from the "category" extra, built with
        // ExchangeCategory.prase2Json from the JSON fields shown.
        it.putExtra("category", ExchangeCategory.prase2Json(new JSONObject("{\"changeType\":3,\"onOrOff\":1,\"mode\":0,\"tips\":\"\"}")));
        it.putExtra("nickname", "张三");
        ExchangeWeChatActivity a = start(ExchangeWeChatActivity.class, it);
        assertEquals("张三", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
        GridView faces = (GridView) a.findViewById(R.id.gridview);
        // Waits for the two face values to load, then picks the one at position 0.
        assertTrue(MeTests.until(() -> faces.getAdapter().getCount() == 2));
        faces.performItemClick(null, 0, 0);
        ((EditText) a.findViewById(R.id.name)).setText("张三");
        a.findViewById(R.id.commit).performClick();
        // The screen finishes only after the cash-out succeeds, so isFinishing is polled.
        assertTrue(MeTests.until(a::isFinishing));
        // Credits and orders are read from the server's data, not the screen, so these checks show
        // the cash-out was recorded there.
        assertEquals(250, MeTests.credits(server, "1"));
        assertEquals(1, MeTests.rows(server, "orders", "account", "wx-openid-1").size());
    }

    /** The exchange mall (1071) logs the user in and loads the mall's page; a closed category is refused. */
    @Test
    public void theExchangeMallOpensForAnOpenCategory() throws Exception {
        MeTests.login(server, "1");
        Intent it = intent(ExchangeWebViewActivity.class);
        it.putExtra("category", ExchangeCategory.prase2Json(new JSONObject("{\"changeType\":4,\"onOrOff\":1,\"mode\":1,\"tips\":\"\"}")));
        ExchangeWebViewActivity a = start(ExchangeWebViewActivity.class, it);
        // With changeType 4 the screen refuses even though onOrOff is 1: it shows this toast and
        // the error layout instead of loading a page.
        assertTrue(MeTests.until(() -> "该兑换方式暂未开放".equals(MeTests.toast())));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_error).getVisibility());

        Intent open = intent(ExchangeWebViewActivity.class);
        open.putExtra("category", ExchangeCategory.prase2Json(new JSONObject("{\"changeType\":1,\"onOrOff\":1,\"mode\":1,\"tips\":\"\"}")));
        ExchangeWebViewActivity mall = start(ExchangeWebViewActivity.class, open);
        android.webkit.WebView web = (android.webkit.WebView) mall.findViewById(R.id.webview1);
        assertTrue(MeTests.until(() -> web.getUrl() != null));
        // The mall URL is the server base followed by mall/index/uid/<uid>.html, so user "1" gives
        // baseUrl() + "mall/index/uid/1.html".
        assertEquals(server.baseUrl() + "mall/index/uid/1.html", web.getUrl());
    }

    /** A user's page (1061, 1069, 1068) opens when the host starts it. */
    @Test
    public void aUsersPageShowsTheUserAndTheRelation() throws Exception {
        MeTests.login(server, "1");
        Intent it = intent(UserCenterActivity.class);
        // The uid extra is a String; user "1" is logged in and views the page of user "2".
        it.putExtra("uid", "2");
        UserCenterActivity a = start(UserCenterActivity.class, it);
        TextView relation = (TextView) a.findViewById(R.id.relation);
        TextView nickname = (TextView) a.findViewById(R.id.nickname);
        // Both texts are polled together, so the test passes whichever of the two fills first.
        assertTrue(MeTests.until(() -> "他是我的徒弟".equals(relation.getText().toString())
                && "李四".equals(nickname.getText().toString())));
        // the feed (TA的动态) row of the task 李四 did
        ListView feed = (ListView) a.findViewById(R.id.listview);
        assertTrue(MeTests.until(() -> wrapped(feed).getCount() == 1));
        View row = wrapped(feed).getView(0, null, feed);
        assertEquals("完成了《云相册》任务", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("云相册 体验", ((TextView) row.findViewById(R.id.explain)).getText().toString());
    }

    /** The IM chat keeps what is sent in the conversation. */
    @Test
    public void theChatSendsATextIntoTheConversation() throws Exception {
        MeTests.login(server, "1");
        Activity host = start(Activity.class, intent(Activity.class));
        // gotoActivity only queues an intent on the host; that intent is taken off the queue and
        // used to start the chat screen.
        ChatActivity.gotoActivity(host, "2", "李四", "");
        Intent it = shadowOf(host).getNextStartedActivity();
        ChatActivity chat = start(ChatActivity.class, it);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        // The sent text is read back from conversation "2" through the ChatActivity.ATTR_TEXT
        // attribute. The list's last item prefixes it with the sender label.
        EMMessage last = EMChatManager.getInstance().getConversation("2").getLastMessage();
        assertEquals("你好", last.getStringAttribute(ChatActivity.ATTR_TEXT));
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals("我: 你好", list.getAdapter().getItem(list.getAdapter().getCount() - 1));

        // the conversation list shows the contact's nickname and the last text
        android.support.v4.app.FragmentActivity host2 = start(android.support.v4.app.FragmentActivity.class, intent(android.support.v4.app.FragmentActivity.class));
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        host2.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.melvilia.zuan.module.me.easemob.chat.ui.ConversationListFragment()).commitNow();
        com.melvilia.tool.ease.library.widget.EaseConversationList conversations = host2.findViewById(R.id.list);
        int i = 0;
        while (!"2".equals(conversations.getItem(i).getUserName())) i++;
        View row = wrapped(conversations).getView(i, null, conversations);
        assertEquals("李四", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("你好", ((TextView) row.findViewById(R.id.message)).getText().toString());
    }

    /** The apprentice records (1062) of a user, opened from the user's page. */
    @Test
    public void theApprenticeTabsListTheApprentices() throws Exception {
        MeTests.login(server, "1");
        Intent it = intent(com.melvilia.zuan.module.me.usercenter.usershitu.UserShituTabActivity.class);
        it.putExtra("uid", "1");
        Activity a = start(com.melvilia.zuan.module.me.usercenter.usershitu.UserShituTabActivity.class, it);
        // The list view may not exist until the tab's fragment is created, so the poll checks for
        // null before reading the adapter.
        assertTrue(MeTests.until(() -> a.findViewById(R.id.listview) != null
                && wrapped((ListView) a.findViewById(R.id.listview)).getCount() == 1));
        View row = wrapped((ListView) a.findViewById(R.id.listview)).getView(0, null, (ListView) a.findViewById(R.id.listview));
        assertEquals("李四", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        // The tudi_tusun field labels how the listed user relates to user "1".
        assertEquals("徒弟", ((TextView) row.findViewById(R.id.tudi_tusun)).getText().toString());
    }

    /** The apprentice contacts (1066) and the conversation list open in a host activity. */
    @Test
    public void theContactsAndConversationsOpen() throws Exception {
        MeTests.login(server, "1");
        android.support.v4.app.FragmentActivity host = start(android.support.v4.app.FragmentActivity.class, intent(android.support.v4.app.FragmentActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.melvilia.zuan.module.me.easemob.ShituContactFragment1()).commitNow();
        ListView contacts = (ListView) host.findViewById(R.id.listview);
        // a day header and the one apprentice
        assertTrue(MeTests.until(() -> wrapped(contacts).getCount() == 2));
        // Position 0 is the day header, so the apprentice row is at position 1.
        View row = wrapped(contacts).getView(1, null, contacts);
        assertEquals("李四", ((TextView) row.findViewById(R.id.nickname)).getText().toString());

        // Puts a received message from "2" into the conversation before the list fragment is
        // created.
        EMChatManager.getInstance().getConversation("2").addMessage(new EMMessage(EMMessage.Direct.RECEIVE, "2", "1"));
        android.support.v4.app.FragmentActivity host2 = start(android.support.v4.app.FragmentActivity.class, intent(android.support.v4.app.FragmentActivity.class));
        host2.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.melvilia.zuan.module.me.easemob.chat.ui.ConversationListFragment()).commitNow();
        // Runs work queued on the main looper by the new fragment before kefu_layout's visibility
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host2.findViewById(R.id.kefu_layout).getVisibility());
        // the customer-service chat opens with one of the app's own pictures as its avatar
        host2.findViewById(R.id.kefu_layout).performClick();
        Intent chat = shadowOf(host2).getNextStartedActivity();
        // The "avatar" extra is a drawable resource id held as a string. Parsing it and loading
        // the drawable proves it names one of the app's own resources; a bad value throws here.
        assertNotNull(host2.getResources().getDrawable(Integer.parseInt(chat.getStringExtra("avatar"))));
    }

    /** The photo screen asks for storage and camera, then opens the gallery. */
    @Test
    public void thePhotoScreenAsksForPermissionsThenOpensTheGallery() throws Exception {
        Activity host = start(Activity.class, intent(Activity.class));
        com.melvilia.zuan.module.me.login.TakePhotoActivity.launchToGallery(host);
        Intent it = shadowOf(host).getNextStartedActivity();
        Activity asking = start(com.melvilia.zuan.module.me.login.TakePhotoActivity.class, it);
        // With no permissions granted, the first start requests them, CAMERA among them, and does
        // not reach the gallery.
        assertTrue(java.util.Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions).contains(android.Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // The same intent started again after all three grants goes straight to an ACTION_PICK
        // request for a result.
        Activity photo = start(com.melvilia.zuan.module.me.login.TakePhotoActivity.class, it);
        assertEquals(Intent.ACTION_PICK, shadowOf(photo).getNextStartedActivityForResult().intent.getAction());
    }

    /** The older exchange grid and the data page open when the host starts them. */
    @Test
    public void theOlderExchangeScreensOpen() throws Exception {
        MeTests.login(server, "1");
        Activity grid = start(com.melvilia.zuan.module.me.exchangecenter.ExchangeCenterActivity.class,
                intent(com.melvilia.zuan.module.me.exchangecenter.ExchangeCenterActivity.class));
        // The older grid is only checked for its record label, which is set without waiting for
        // the server.
        assertEquals("兑换记录", ((TextView) grid.findViewById(R.id.exchange_record_textview)).getText().toString());
        Intent it = intent(com.melvilia.zuan.module.me.exchangecenter.ExchangeLiuLiangActivity.class);
        it.putExtra("category", ExchangeCategory.prase2Json(new JSONObject("{\"changeType\":7,\"onOrOff\":1,\"mode\":0,\"tips\":\"\"}")));
        // The category uses changeType 7, read from the "category" extra as on the other exchange
        // screens.
        Activity data = start(com.melvilia.zuan.module.me.exchangecenter.ExchangeLiuLiangActivity.class, it);
        // a space typed after two digits is dropped from the number
        EditText tel = (EditText) data.findViewById(R.id.tel_edt);
        tel.setText("13");
        tel.append(" ");
        // The space is dropped as it is typed, so the field still reads "13".
        assertEquals("13", tel.getText().toString());
        // the stand-in has no data category: the page says so
        assertTrue(MeTests.until(() -> "该兑换方式暂未开放".equals(MeTests.toast())));
    }
}
