/*
 * Routes the game SDK's image hook to Universal Image Loader, with display options built from the
 * requested corner radius.
 */
package com.melvilia.zuan.utils.ad.baoqu;

import android.content.Context;
import android.widget.ImageView;

import com.cmcm.cmgame.IImageLoader;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CmGameImageLoader implements IImageLoader {

    @Override
    public void loadImage(Context context, String url, ImageView imageView, int radius) {
        ImageLoader.getInstance().displayImage(url, imageView, ImageLoderConfigUtils.newOptions(radius));
    }
}
