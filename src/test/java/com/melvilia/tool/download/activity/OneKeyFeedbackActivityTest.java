package com.melvilia.tool.download.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.tool.ToolTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J7 one-key feedback, opened with the extras a task-detail page sends. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyFeedbackActivityTest {
    private Application app;
    private ToolTestServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        server = new ToolTestServer();
        server.reply("/post/feedback.html", "{\"status\":0,\"message\":\"感谢您的反馈\",\"data\":{}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OneKeyFeedbackActivity open() {
        Intent intent = new Intent();
        intent.putExtra("appId", "77");
        intent.putExtra("packname", "com.example.game");
        intent.putExtra("feedbackUrl", server.url() + "post/feedback.html");
        intent.setClass(app, OneKeyFeedbackActivity.class);
        return Robolectric.buildActivity(OneKeyFeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void checkedTypesAndTextsArePostedToTheFeedbackUrl() throws Exception {
        OneKeyFeedbackActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(8, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(2);
        ((EditText) activity.findViewById(R.id.more_suggestion)).setText("装不上");
        ((EditText) activity.findViewById(R.id.contact_way)).setText("13800000000");
        activity.findViewById(R.id.dialog_button_ok).performClick();

        assertTrue(activity.isFinishing());
        ToolTestServer.idleUntil(() -> server.posts.size() == 1 && ShadowToast.getLatestToast() != null);
        Map<String, String> post = server.posts.get(0);
        assertEquals("1@3@", post.get("content"));
        assertEquals("装不上", post.get("description"));
        assertEquals("13800000000", post.get("contact"));
        assertEquals("77", post.get("appid"));
        assertEquals("com.example.game", post.get("packname"));
        assertEquals("感谢您的反馈", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void anEmptySubmissionIsRefused() throws Exception {
        OneKeyFeedbackActivity activity = open();
        activity.findViewById(R.id.dialog_button_ok).performClick();

        ToolTestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请选择问题类型或写下对我们的建议",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertFalse(activity.isFinishing());
        Thread.sleep(200);
        assertTrue(server.posts.isEmpty());
    }
}
