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
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** One-key feedback, opened with the extras a task-detail page sends. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyFeedbackActivityTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        server = TestBackend.start();
    }

    private OneKeyFeedbackActivity open() {
        Intent intent = new Intent();
        intent.putExtra("appId", "77");
        intent.putExtra("packname", "com.example.game");
        intent.putExtra("feedbackUrl", server.apiUrl() + "post/feedback.html");
        intent.setClass(app, OneKeyFeedbackActivity.class);
        return Robolectric.buildActivity(OneKeyFeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void checkedTypesAndTextsArePostedToTheFeedbackUrl() throws Exception {
        JsonArray stored = server.backend().db.getAsJsonArray("feedback");
        final int before = stored.size();
        OneKeyFeedbackActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(8, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(2);
        ((EditText) activity.findViewById(R.id.more_suggestion)).setText("装不上");
        ((EditText) activity.findViewById(R.id.contact_way)).setText("13800000000");
        activity.findViewById(R.id.dialog_button_ok).performClick();

        assertTrue(activity.isFinishing());
        AppScreens.waitFor(() -> stored.size() == before + 1 && ShadowToast.getLatestToast() != null);
        JsonObject post = stored.get(before).getAsJsonObject();
        assertEquals("1@3@ 装不上", post.get("feedback").getAsString());
        assertEquals("13800000000", post.get("contact").getAsString());
        assertEquals("77", post.get("appid").getAsString());
        assertEquals("com.example.game", post.get("packname").getAsString());
        assertEquals("反馈成功，我们会尽快处理", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void anEmptySubmissionIsRefused() throws Exception {
        int before = server.backend().db.getAsJsonArray("feedback").size();
        OneKeyFeedbackActivity activity = open();
        activity.findViewById(R.id.dialog_button_ok).performClick();

        AppScreens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请选择问题类型或写下对我们的建议",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertFalse(activity.isFinishing());
        Thread.sleep(200);
        assertEquals(before, server.backend().db.getAsJsonArray("feedback").size());
    }
}
