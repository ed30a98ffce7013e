/*
 * Extends the platform VideoView by taking over its prepared callback. The base class gets one
 * fixed listener, which attaches the stored buffering listener to each newly prepared MediaPlayer
 * and then forwards the event to the listener set by callers.
 */
package com.melvilia.zuan.utils.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * 系统VideoView, 另外可以设置缓冲进度和信息监听(在准备好时挂到MediaPlayer上)
 */
public class VideoView extends android.widget.VideoView {
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because the overridden setter below only stores the listener.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnBufferingUpdateListener != null) {
                    mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    /**
     * Stores the listener instead of passing it to the base class; the fixed listener from the
     * constructor calls it.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    /**
     * Takes effect at the next prepare; a player that is already prepared keeps its current
     * buffering listener.
     */
    public void setmOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setmOnInfoListener(MediaPlayer.OnInfoListener l) {
        setOnInfoListener(l);
    }
}
