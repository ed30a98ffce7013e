/*
 * Builds VideoPlayActivity with a video URL, an empty cover and a task id. Through Robolectric's
 * VideoView shadow the test then plays the role of the media player, checking the screen before
 * and after preparation.
 */
package com.melvilia.zuan.utils.videoview;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskdetail.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A task's video plays in VideoPlayActivity, whose layout holds the player fragment. */
@RunWith(RobolectricTestRunner.class)
public class VedioViewFragmentTest {

    @Test
    public void theTaskVideoLoadsAndPlaysWithItsLength() {
        String url = "http://127.0.0.1/video/demo.mp4";
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoUrl", url).putExtra("videoCover", "").putExtra("taskid", "1");
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        VideoView video = (VideoView) activity.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        // The URI reaches the player during setup. With the empty cover passed here, the cover
        // image is hidden while a progress indicator shows.
        assertEquals(url, player.getVideoURIString());
        assertEquals(View.GONE, activity.findViewById(R.id.video_img_bg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_progress).getVisibility());

        // the player reports the video prepared
        player.setDuration(95000);
        // Firing the prepared listener with a 95000 ms duration starts playback, and 95 s formats
        // as 00:01:35 in the total-time field.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Work posted to the main looper by the prepared callback runs here, before the state is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals("00:01:35", ((TextView) activity.findViewById(R.id.totalTime)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.big_start_pause).getVisibility());
        // After preparation the big play button and the loading progress are both hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.video_progress).getVisibility());
    }
}
