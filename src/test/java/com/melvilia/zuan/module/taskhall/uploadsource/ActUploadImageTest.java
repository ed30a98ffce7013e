/*
 * Tests the screenshot upload for step 103 of task 1, which user 1 has claimed. A temporary PNG is
 * handed back through the picker result. Confirming must store one OSS object and set the claim
 * row's status to 1, with that object's key in its images. The second test adds a one-field form
 * with showcount 1 to a task flow and opens ActUploadResource through its for-result entry. It
 * types two differing accounts and expects a mismatch toast, no stored object and status left at
 * 0. NumericAddressShadow is installed for every test here.
 */
package com.melvilia.zuan.module.taskhall.uploadsource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screenshots of a task step go to OSS (keys from the server) and then to review. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NumericAddressShadow.class)
public class ActUploadImageTest {

    /** User 1 has claimed the screenshot step 103 of task 1. */
    private static JsonObject claimStep(StandInServer server) {
        // Returns the live claim row, so status and images changes made on the backend can later
        // be read from it directly.
        return HallTests.claim(server, "1", "103", 3);
    }

    /**
     * Writes a 40 by 40 PNG to a temporary file and wraps its file URI as the picker's result
     * data. The quality value of 100 has no effect, because PNG is lossless.
     */
    private static Intent picked() throws Exception {
        File png = File.createTempFile("shot", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(png));
    }

    /** Taps the slot, as the user does, and answers the picker. */
    private static void pick(Activity activity, ListView list, int row) throws Exception {
        // The tap must start a content picker for a result. That request is then answered with
        // RESULT_OK, so the activity handles the image as a real pick.
        list.getChildAt(row).findViewById(R.id.image_item).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked());
    }

    @Test
    public void uploadsTheScreenshotAndSendsTheStepToReview() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        JsonObject row = claimStep(server);
        // maxLength 1 gives a single image slot, so the list is expected to hold one row.
        Intent intent = new Intent(HallTests.app(), ActUploadImage.class)
                .putExtra("tasks_id", "1").putExtra("tasks_flow_id", "103").putExtra("title", "通关第10关截图")
                .putExtra("maxLength", 1).putExtra("sample_img", "");
        AppScreens screens = new AppScreens(HallTests.app());
        final ActUploadImage activity = screens.start(ActUploadImage.class, intent);
        final ListView list = activity.findViewById(R.id.listview);
        assertTrue(AppScreens.until(() -> list.getChildCount() == 1));
        assertTrue(screens.texts().contains("通关第10关截图"));

        pick(activity, list, 0);
        activity.findViewById(R.id.confirm).performClick();
        assertTrue(AppScreens.until(activity::isFinishing));
        // Finishing with RESULT_OK tells the caller that the step was sent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, row.get("status").getAsInt());
        JsonArray objects = server.backend().db.getAsJsonArray("oss_objects");
        assertEquals(1, objects.size());
        assertTrue(objects.get(0).getAsJsonObject().get("size").getAsInt() > 0);
        // The key stored in the claim row must equal the uploaded object's key, which ties the
        // review entry to the file.
        assertEquals(objects.get(0).getAsJsonObject().get("key"), row.getAsJsonArray("images").get(0));
    }

    @Test
    public void aFormWhoseTwoEntriesDifferIsNotSent() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        JsonObject row = claimStep(server);
        // Gives the task's third flow a one-field account form with showcount 1.
        JsonObject flow = server.backend().db.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonArray("flows").get(2).getAsJsonObject();
        flow.add("formtype", JsonParser.parseString("[{\"fild\":\"account\",\"name\":\"游戏账号\",\"tips\":\"请输入游戏账号\",\"val\":\"\",\"showcount\":1}]"));
        // the task detail that opens it (a plain activity stands for it here)
        Activity task = Robolectric.buildActivity(Activity.class).setup().get();
        ActUploadResource.gotoActUploadResourceForResult(task, "1", "103", 0);
        AppScreens screens = new AppScreens(HallTests.app());
        // Starts the intent that the plain activity recorded when it started the screen for a
        // result.
        final ActUploadResource activity = screens.start(ActUploadResource.class, shadowOf(task).getNextStartedActivityForResult().intent);
        final ListView list = activity.findViewById(R.id.listview);
        // There are two rows: the form field, and the image slot that pick uses at index 1.
        assertTrue(AppScreens.until(() -> list.getChildCount() == 2));
        assertTrue(screens.texts().contains("游戏账号"));

        ((EditText) list.getChildAt(0).findViewById(R.id.item_edit)).setText("zhangsan01");
        ((EditText) list.getChildAt(0).findViewById(R.id.item_edit_1)).setText("zhangsan02");
        // The image is picked after the typing, so only the mismatch can stop the send.
        pick(activity, list, 1);
        activity.findViewById(R.id.confirm).performClick();
        assertTrue(AppScreens.until(() -> "两次输入的游戏账号不一致".equals(HallTests.toast())));
        // Status 0 and no OSS object show that the check failed before any upload.
        assertEquals(0, row.get("status").getAsInt());
        assertEquals(0, server.backend().db.getAsJsonArray("oss_objects").size());
    }
}
