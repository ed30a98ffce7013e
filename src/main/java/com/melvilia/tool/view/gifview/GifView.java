/*
 * Plays a gif file by decoding it into a Movie. Each draw picks the frame from elapsed time,
 * stretches it to the view and asks for the next draw 50 ms later. Until setGifPath succeeds, the
 * view draws like a normal ImageView.
 */
package com.melvilia.tool.view.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 播放本地gif文件的ImageView
 */
public class GifView extends ImageView {
    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return 文件能解码为gif时返回true
     */
    public boolean setGifPath(String path) {
        Movie m = path == null ? null : Movie.decodeFile(path);
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            return false;
        }
        movie = m;
        // Resetting the start time makes a new gif begin at its first frame on the next draw.
        movieStart = 0;
        // Movie drawing needs a software layer; hardware-accelerated canvases don't render it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A gif that reports no duration loops over a nominal 1 second, so the modulo below never
        // divides by zero.
        int duration = movie.duration() <= 0 ? 1000 : movie.duration();
        movie.setTime((int) ((now - movieStart) % duration));
        canvas.save();
        // Each axis is scaled on its own, so the gif is stretched to fill the view whatever its
        // aspect ratio.
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Redraws at about 20 frames per second for as long as onDraw keeps running.
        postInvalidateDelayed(50);
    }
}
