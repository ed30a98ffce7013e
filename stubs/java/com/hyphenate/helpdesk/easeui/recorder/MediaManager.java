// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.helpdesk.easeui.recorder;

import android.media.MediaPlayer;

/** Plays voice messages; none arrive here, so there is never a player to release. */
public class MediaManager {
    private static MediaPlayer player;

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
