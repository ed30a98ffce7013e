/*
 * Checks that a cropped photo delivered to the avatar screen is uploaded to object storage and
 * becomes user 1's avatar. The test then looks for the new avatar on the server, in UserInfo, in
 * the result returned to the profile and in the profile's image. The avatar screen is built from
 * the intent that ActPerson started for a result, and its result intent is fed back to ActPerson
 * so the profile handles it as it would in the app. The photo arrives as a TakePhotoEvent on the
 * default EventBus, so that bus is replaced first and only this test's screen receives it.
 */
package com.melvilia.zuan.module.me.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.MeTests;
import com.melvilia.zuan.module.me.login.login.ActPerson;
import com.melvilia.zuan.module.me.login.login.event.TakePhotoEvent;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.uploadsource.NumericAddressShadow;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Avatar: a photo taken on the avatar screen goes to OSS under the uid's path and becomes the user's avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class, shadows = NumericAddressShadow.class)
public class ActSelectHeadTest {

    @Test
    public void aPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        StandInServer server = TestBackend.start();
        UserInfo.getInstance().clear();
        // a fresh process's event bus: screens left open by earlier tests would take the photo too
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With this static field null, EventBus.getDefault builds a new instance, which drops
        // every subscriber registered by earlier tests' screens.
        bus.set(null, null);
        MeTests.login(server, "1");
        ActPerson person = Robolectric.buildActivity(ActPerson.class, new Intent(RuntimeEnvironment.getApplication(), ActPerson.class)).setup().get();
        person.findViewById(R.id.layout_icon).performClick();
        // The request intent serves twice: it builds ActSelectHead and later matches the result
        // handed back to the profile.
        Intent request = shadowOf(person).getNextStartedActivityForResult().intent;
        ActSelectHead head = Robolectric.buildActivity(ActSelectHead.class, request).setup().get();

        // what TakePhotoActivity posts after the crop
        File photo = File.createTempFile("crop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 200 by 200 JPEG, so the stored size can be compared with the file and the
            // loaded image's width checked against 200.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TakePhotoEvent event = new TakePhotoEvent();
        event.code = TakePhotoEvent.SUCCESS;
        event.photoPath = photo.getAbsolutePath();
        EventBus.getDefault().post(event);
        // The screen finishes only after the upload and the avatar update have completed, so the
        // toast is checked after it.
        assertTrue(MeTests.until(head::isFinishing));
        assertEquals("设置头像成功", MeTests.toast());

        // User 1's object key spreads the uid over the path: uid 1 becomes 000/00/00/01.
        List<JsonObject> stored = MeTests.rows(server, "oss_objects", "key", "syz/data/avatar/000/00/00/01_avatar_middle.jpg");
        assertEquals(1, stored.size());
        // The stored size equals the file's length, so the whole file reached storage.
        assertEquals(photo.length(), stored.get(0).get("size").getAsLong());
        String url = UserInfo.getInstance().getAvatar();
        // The URL is passed as the failure message so a mismatch shows what was stored.
        assertTrue(url, url.endsWith("/syz/data/avatar/000/00/00/01_avatar_middle.jpg"));
        assertEquals(url, MeTests.user(server, "1").get("avatar").getAsString());
        Intent result = shadowOf(head).getResultIntent();
        assertEquals(url, result.getStringExtra("imageurl"));

        // the profile shows the new avatar, loaded from the store
        shadowOf(person).receiveResult(request, Activity.RESULT_OK, result);
        ImageView icon = (ImageView) person.findViewById(R.id.img_icon);
        // Loading is asynchronous, so the test waits until the image is a bitmap 200 pixels wide,
        // the size of the uploaded photo.
        assertTrue(MeTests.until(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 200));
    }
}
