/*
 * Exercises the invite screens for logged-in user 1. These cover the invite-friends page (counts,
 * today panel, invite code, carousel), copying the code, fetching a missing code, the
 * invite-records list of two apprentice levels, and the paged award-records list. apprentice()
 * writes a user, an invites row and a task-income log row straight into the server's db arrays.
 * Each test therefore builds its own invite tree before opening a screen. Views are read through
 * text(), and list rows through the adapter the ListView wraps when it has header or footer views.
 */
package com.melvilia.zuan.module.request;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The invite pages: the invite-friends page (ShituActivity), invite records and award records. */
@RunWith(RobolectricTestRunner.class)
public class InvitePagesTest {
    private StandInServer server;
    /**
     * The application context, used to build intents and to reach the clipboard service.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestUsers.login(server, "1");
    }

    @After
    public void tearDown() {
        // the invite page's carousel ticks while the user is signed in
        UserInfo.getInstance().clear();
    }

    /** A user invited by inviter, with one task income of the given fen, now. */
    private void apprentice(String uid, String inviter, String nickname, int income) {
        // Every row written here has created set to now in epoch seconds, so both the invite and
        // the income fall on today.
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("auth", "auth" + uid);
        u.addProperty("nickname", nickname);
        u.add("devices", new com.google.gson.JsonArray());
        server.backend().db.getAsJsonArray("users").add(u);
        JsonObject invite = new JsonObject();
        invite.addProperty("uid", inviter);
        invite.addProperty("invited_uid", uid);
        invite.addProperty("created", System.currentTimeMillis() / 1000);
        server.backend().db.getAsJsonArray("invites").add(invite);
        JsonObject log = new JsonObject();
        // Log ids are 100 + uid, e.g. uid 10 gives 110, so apprentices with different uids never
        // share a log id.
        log.addProperty("id", 100 + Integer.parseInt(uid));
        log.addProperty("uid", uid);
        log.addProperty("changes", income);
        log.addProperty("type", "task");
        log.addProperty("task_id", "1");
        log.addProperty("remark", "任务");
        log.addProperty("created", System.currentTimeMillis() / 1000);
        server.backend().db.getAsJsonArray("log").add(log);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteFriendsPageShowsTotalsTodayAndTheNewestAward() throws Exception {
        // 10 is invited by 1 and 11 by 10, giving user 1 one direct apprentice and one
        // second-level one.
        apprentice("10", "1", "王五", 500);   // 徒弟: 20% = 100 fen
        apprentice("11", "10", "赵六", 1000); // 徒孙: 10% = 100 fen
        ShituActivity activity = Robolectric.buildActivity(ShituActivity.class, new Intent(app, ShituActivity.class)).setup().get();
        // student_num counts both levels (2人) while grand_num counts only the second; the decor
        // view is read inside the lambda because the figures load asynchronously.
        assertTrue(AppScreens.until(() -> text(activity.getWindow().getDecorView(), R.id.student_num).equals("2人")));
        View root = activity.getWindow().getDecorView();
        assertEquals("1人", text(root, R.id.grand_num));
        assertEquals(View.VISIBLE, root.findViewById(R.id.today_layout).getVisibility());
        // Only user 10 was invited by user 1 today; user 11's invite belongs to user 10, so
        // today's count is 1.
        assertEquals("1", text(root, R.id.today_shoutu_num));
        assertEquals(View.VISIBLE, root.findViewById(R.id.today_income_layout).getVisibility());
        // 100001 is user 1's seeded invite code, shown on the page.
        assertEquals("100001", text(root, R.id.expend));
        // the carousel starts at the newest record
        assertTrue(AppScreens.until(() -> !text(root, R.id.front_username).isEmpty()));
        String first = text(root, R.id.front_username);
        // Both awards are created in the same second, so either can come first; the test accepts
        // both names.
        assertTrue(first.equals("王五") || first.equals("赵六"));
    }

    @Test
    public void copyInviteCodePutsItOnTheClipboard() throws Exception {
        ShituActivity activity = Robolectric.buildActivity(ShituActivity.class, new Intent(app, ShituActivity.class)).setup().get();
        // The code already held in UserInfo goes to the clipboard, followed by a confirmation
        // toast.
        activity.findViewById(R.id.copy_shou_tu_code_layout).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", cm.getText().toString());
        assertEquals("复制邀请码成功", AppScreens.toast());
    }

    @Test
    public void aMissingInviteCodeIsFetchedFromTheServer() throws Exception {
        // Emptying expand makes the page ask the server for the code; the test waits for the copy
        // label and then expects UserInfo to hold the server's expand value.
        UserInfo.getInstance().setExpand("");
        ShituActivity activity = Robolectric.buildActivity(ShituActivity.class, new Intent(app, ShituActivity.class)).setup().get();
        assertTrue(AppScreens.until(() -> "复制邀请码".equals(((TextView) activity.findViewById(R.id.copy_invite_code)).getText().toString())));
        assertEquals(TestUsers.user(server, "1").get("expand").getAsString(), UserInfo.getInstance().getExpand());
    }

    @Test
    public void inviteRecordsListTudiAndTusun() throws Exception {
        apprentice("10", "1", "王五", 500);
        apprentice("11", "10", "赵六", 1000);
        ActShoutuRecodList activity = Robolectric.buildActivity(ActShoutuRecodList.class, new Intent(app, ActShoutuRecodList.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Unwraps only when a HeaderViewListAdapter is present, so the indexes below are data rows
        // either way.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        // Three rows: the two apprentices added here plus the apprentice already in the seeded
        // data.
        assertTrue(AppScreens.until(() -> adapter.getCount() == 3));
        boolean sawTusun = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String who = text(row, R.id.text_nickname_shitu);
            if (text(row, R.id.text_nickname).equals("赵六")) {
                assertEquals("通过王五成为你的徒孙", who);
                sawTusun = true;
            } else if (text(row, R.id.text_nickname).equals("王五")) {
                assertEquals("成为你的徒弟", who);
                // +1.00 元 is 100 fen, 20% of 王五's 500 fen; the amount is only checked for the
                // direct apprentice.
                assertEquals("+1.00 元", text(row, R.id.text_changes));
            }
        }
        assertTrue(sawTusun);
    }

    @Test
    public void awardRecordsLoadTheNextPageAndSayWhenThereIsNoMore() throws Exception {
        // Thirteen direct apprentices of user 1, uids 20 to 32, each with 100 fen of income.
        for (int i = 0; i < 13; i++) apprentice(String.valueOf(20 + i), "1", "徒弟" + i, 100);
        AwardRecordActivity activity = Robolectric.buildActivity(AwardRecordActivity.class, new Intent(app, AwardRecordActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 13 new records and the seed apprentice's two (a task and an offer wall): 12 on page 1
        assertTrue(AppScreens.until(() -> rows.getCount() == 12));
        // the footer asks for the next page
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // 15 records in all: page 1 holds 12, the footer click brings the last 3, and the
        // no-more-data toast is expected with them.
        assertTrue(AppScreens.until(() -> rows.getCount() == 15));
        assertEquals("没有更多数据", AppScreens.toast());
    }

    @Test
    public void awardRecordsWithoutApprenticesShowTheEmptyPage() throws Exception {
        // User 3 has no apprentices, so the error layout shows its empty-records tip instead of
        // rows.
        TestUsers.login(server, "3");
        AwardRecordActivity activity = Robolectric.buildActivity(AwardRecordActivity.class, new Intent(app, AwardRecordActivity.class)).setup().get();
        assertTrue(AppScreens.until(() -> activity.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE));
        assertEquals("暂无奖励记录", ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());
    }
}
