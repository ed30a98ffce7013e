package com.melvilia.zuan.module.tasklist;

import static com.melvilia.zuan.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.http.Request;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.server.TestBackend;

import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The task list screen on the backend stand-in: the tasks 张三 can take part in, by category. */
@RunWith(RobolectricTestRunner.class)
public class ActTaskListNewTest {

    private Application app;
    private com.melvilia.zuan.server.StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        AppMelvilia.context = app;
        Request.init(app);
        ImageLoderConfigUtils.initImageLoderConfig(app);
        UserInfo.getInstance().setUid("1");
        UserInfo.getInstance().setAuth("a1b2c3d4e5f60718293a4b5c6d7e8f90");
    }

    /** The names the 可参与 page lists. */
    private static List<String> canDo(Activity a) {
        List<String> names = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskListUtils.FragmentTaskListAllCanDo && f.getView() != null) {
                ListAdapter adapter = ((ListView) f.getView().findViewById(R.id.listview)).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof ItemHomeAppItem) names.add(((ItemHomeAppItem) item).name);
                }
            }
        }
        return names;
    }

    @Test
    public void listsTheTasksThatCanBeDoneAndSwitchesCategory() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActTaskListNew.gotoActivity(caller, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        final Activity a;
        // the first page is asked for in onCreate; its answer waits until the pages are laid out
        synchronized (server.backend()) {
            a = Robolectric.buildActivity(ActTaskListNew.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 极速借 and 天天消消乐 are not open to 张三 (one going, one run out): the other seven are listed
        waitFor(() -> canDo(a).size() == 7);
        assertTrue(canDo(a).contains("走路计步宝"));
        assertTrue(canDo(a).contains("每日优选"));
        assertFalse(canDo(a).contains("极速借"));
        // the count of tasks going on the 进行中 tab (index/gettasknumber2)
        final ViewGroup tabs = (ViewGroup) a.findViewById(R.id.pagerindicator);
        waitFor(() -> "进行中(1)".equals(((TextView) tabs.getChildAt(1)).getText().toString()));

        // 游戏 (once the 3 s switch wait is over): only the games stay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        a.findViewById(R.id.text_games).performClick();
        waitFor(() -> canDo(a).contains("走路计步宝") && !canDo(a).contains("每日优选"));
    }
}
