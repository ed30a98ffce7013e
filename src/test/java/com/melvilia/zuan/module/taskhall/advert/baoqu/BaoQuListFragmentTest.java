package com.melvilia.zuan.module.taskhall.advert.baoqu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;
import com.melvilia.zuan.utils.PageJumpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mini-game tab and the game screen on the game SDK's stand-in, which holds one game. */
@RunWith(RobolectricTestRunner.class)
public class BaoQuListFragmentTest {

    @Before
    public void oneGame() {
        System.setProperty("cmgame.games", "g1:跳一跳");
    }

    @After
    public void noGames() {
        System.clearProperty("cmgame.games");
    }

    private static Dialog gameScreen() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass().getSimpleName().equals("GameScreen"))
                .findFirst().orElseThrow(AssertionError::new);
    }

    /** The running game's screen: the game, its ad banner and the red-packet view over them. */
    private static ViewGroup game() {
        return (ViewGroup) ((ViewGroup) gameScreen().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void playTimeCountsWhileTouchedAndTheRedPacketFollowsTheServer() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1").addProperty("game_reds", 0);
        int before = HallTests.credits(server, "1");
        TabHomeActivity home = new AppScreens(HallTests.app()).start(TabHomeActivity.class, new Intent());
        ((ViewGroup) home.findViewById(R.id.bottom_tab_layout)).getChildAt(1).performClick();
        final ViewGroup games = home.findViewById(R.id.gameView);
        AppScreens.waitFor(() -> games.getChildCount() == 1);
        games.getChildAt(0).performClick();
        final TextView left = game().findViewById(R.id.left_time);
        assertTrue(AppScreens.until(() -> "05:00".equals(left.getText().toString())));

        // untouched, the time stays; touched, it counts down
        AppScreens.run(2500);
        assertEquals("05:00", left.getText().toString());
        touch(game().getChildAt(0));
        assertTrue(AppScreens.until(() -> !"05:00".equals(left.getText().toString())));
        // a few idle seconds stop it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("请继续试玩小游戏", AppScreens.toast());
        String stopped = left.getText().toString();
        AppScreens.run(2500);
        assertEquals(stopped, left.getText().toString());

        // too little played: the server says so and the time dialog shows
        game().getChildAt(2).performClick();
        assertTrue(AppScreens.until(() -> ShadowDialog.getLatestDialog() instanceof BaoQuTimeDialog));
        ShadowDialog.getLatestDialog().dismiss();

        // a packet earned, and the game's ad clicked: the award is doubled
        HallTests.row(server, "users", "uid", "1").addProperty("game_reds", 1);
        game().getChildAt(1).performClick();
        game().getChildAt(2).performClick();
        assertTrue(AppScreens.until(() -> ShadowDialog.getLatestDialog() instanceof BaoQuRedSuccessDialog));
        assertTrue(HallTests.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("0.20元"));
        assertEquals(before + 20, HallTests.credits(server, "1"));

        // the day's five packets used up: the server says so and the fail dialog shows
        HallTests.row(server, "users", "uid", "1").addProperty("game_opened", 5);
        game().getChildAt(2).performClick();
        assertTrue(AppScreens.until(() -> ShadowDialog.getLatestDialog() instanceof BaoQuRedFailDialog));
        // leaving the game stops its timer and sends the seconds played since the last batch
        gameScreen().dismiss();
        assertTrue(AppScreens.until(() -> HallTests.row(server, "users", "uid", "1").get("game_seconds").getAsInt() > 0));
    }

    @Test
    public void aGameLinkOpensItsGameAndClosingItLeaves() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        AppScreens screens = new AppScreens(HallTests.app());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PageJumpUtils.jumpByUrl(page, "syz://open?syzType=30&gameid=g9");
        assertEquals("该游戏不存在，请试玩其他游戏", AppScreens.toast());

        PageJumpUtils.jumpByUrl(page, "syz://open?syzType=30&gameid=g1");
        BaoQuListActivity screen = HallTests.next(screens, BaoQuListActivity.class);
        final TextView left = game().findViewById(R.id.left_time);
        assertTrue(AppScreens.until(() -> "05:00".equals(left.getText().toString())));
        // the linked game's time counts down while it is played
        touch(game().getChildAt(0));
        assertTrue(AppScreens.until(() -> !"05:00".equals(left.getText().toString())));
        gameScreen().dismiss();
        assertTrue(AppScreens.until(screen::isFinishing));
        // the seconds played since the last 30-second batch are sent as the game closes
        assertTrue(AppScreens.until(() -> HallTests.row(server, "users", "uid", "1").get("game_seconds").getAsInt() > 0));
    }
}
