// Stand-in for the CM mini-game SDK: the game centre has no games here, so the list stays empty and nothing starts.
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoader {
    void loadImage(Context context, String url, ImageView imageView, int defaultImageRes);
}
