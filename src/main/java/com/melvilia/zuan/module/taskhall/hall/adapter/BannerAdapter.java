/*
 * Supplies banner pages to a ViewPager from a list of ItemHomeAppItem entries, choosing for each
 * entry between an animated GIF view and a plain stretched image. GIF icons are cached as files in
 * the download directory, and DownloadManager fetches one only when its file is missing. Other
 * icons go through ImageLoader. Each page gets a click handler that either opens the entry's URL
 * through PageJumpUtils or passes the entry to TaskUtils.OnItemHallClick. Pages are added to the
 * container in instantiateItem and removed in destroyItem, and the returned view is itself the key
 * that isViewFromObject compares.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.utils.Constant;
import com.melvilia.tool.download.utils.FileUtils;
import org.xutils.common.Callback;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.gifview.GifView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private Activity context;
    private List<ItemHomeAppItem> bannerBeanList;

    public BannerAdapter(Activity context, List<ItemHomeAppItem> bannerBeanList) {
        this.context = context;
        this.bannerBeanList = bannerBeanList;
    }


    @Override
    public int getCount() {
        return bannerBeanList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a reference comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ItemHomeAppItem bannerBean = bannerBeanList.get(position);
        // Concatenating with an empty string turns a null icon into the text "null", so endsWith
        // never runs on a null reference and such entries take the plain-image path.
        String gifUrl = "" + bannerBean.icon;
        if (gifUrl.endsWith(".gif")) {
            final View view = LayoutInflater.from(context).inflate(R.layout.fragment_hall_gif_layout, null);
            final GifView imageView = view.findViewById(R.id.gif_view);
            // The cache path joins the download directory and the file name taken from the URL, so
            // a later page for the same GIF finds the file and skips the download.
            String gifPath = Constant.SDCard.getDownloadPath(MelviliaTool.context) + FileUtils.getFileName(gifUrl);
            File gifFile = new File(gifPath);
            if (gifFile.exists()) {
                imageView.setGifPath(gifPath);
            } else {
                // The download is asynchronous, and the GIF view shows nothing until onSuccess
                // sets the saved file's path. The error, cancel and finish callbacks have empty
                // bodies.
                DownloadManager.download(bannerBean.icon, gifPath, new Callback.CommonCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        imageView.setGifPath(result.getPath());
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GIF pages pick the route by whether pathurl is non-empty, while plain-image
                    // pages below pick it by taskstypes.
                    if(!TextUtils.isEmpty(bannerBean.pathurl)){
                        PageJumpUtils.jumpByUrl(context,bannerBean.pathurl);
                    }else{
                        TaskUtils.OnItemHallClick(bannerBean, context, "", "");
                    }
                }
            });
            container.addView(view);
            return view;
        }
        // For a non-GIF icon, an ImageView is built in code to fill the page, and FIT_XY stretches
        // the image to the page bounds.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        ImageLoader.getInstance().displayImage(bannerBean.icon, imageView, ImageLoderConfigUtils.loading_big);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the web_in and web_out types open pathurl. Any other type, including a null
                // one, goes to TaskUtils with two empty extra arguments.
                if("web_in".equals(bannerBean.taskstypes) || "web_out".equals(bannerBean.taskstypes)){
                    PageJumpUtils.jumpByUrl(context, bannerBean.pathurl);
                }else{
                    TaskUtils.OnItemHallClick(bannerBean, context, "", "");
                }
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
