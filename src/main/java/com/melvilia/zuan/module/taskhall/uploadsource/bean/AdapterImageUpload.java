/*
 * Renders the rows of an image-upload list for ActUploadImage. Each row shows a numbered label, a
 * demo image, the user's image slot, a round progress bar and a delete or status icon. Demo images
 * are loaded through the universal image loader into a url-to-bitmap map that all rows share. The
 * user's image comes from item.bm, then item.url, and otherwise shows a placeholder. Tapping an
 * empty slot records its row and opens the system image picker. Delete clears the item and signals
 * the handler passed to the constructor.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.bean;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.dialog.ActPictureShow;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.RoundProgressBar;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.uploadsource.ActUploadImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterImageUpload extends BaseAdapter {

    private LayoutInflater inflater;  //得到一个LayoutInfalter对象用来导入布局
    private List<ItemImageUploade> list;
    private ActUploadImage context;
    /**
     * Row of the last empty image slot that was tapped. It starts at 0 and is changed only by the
     * image_item click handler.
     */
    private int itemSelectIndex = 0;
    /**
     * Labels are picked by position modulo 8, so position 9 shows the second label again.
     */
    String[] nums = {"第一张图", "第二张图", "第三张图", "第四张图", "第五张图", "第六张图", "第七张图", "第八张图"};
    /**
     * Handler supplied by the caller. Each delete tap sends it an empty message with what = 0.
     */
    private Handler handler;

    public int getItemSelectIndex() {
        return itemSelectIndex;
    }
    //构造函数
    public AdapterImageUpload(ActUploadImage context,List<ItemImageUploade> list_item,Handler handler) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list_item;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Shared by all rows and filled by both loaders' completion callbacks. Only the demo_url path
     * reads from it, so a demo image is downloaded only until its first load completes.
     */
    Map<String, Bitmap> imageCache = new HashMap<>();
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Log.i("xx", "getview:" + position);
        //显示文字
        if (convertView == null) {
            /*使用自定义的list_item的xml布局充当单个的列表项*/
            convertView = inflater.inflate(R.layout.item_listview_imageupload, null);
            holder = new ViewHolder();
            /*得到各个控件的对象*/
            holder.text_num = convertView.findViewById(R.id.text_num);
            holder.layout_demo = convertView.findViewById(R.id.layout_demo);
            holder.image_demo = convertView.findViewById(R.id.image_demo);
            holder.layout_item = convertView.findViewById(R.id.layout_demo);
            holder.image_item = convertView.findViewById(R.id.image_item);
            holder.image_delete = convertView.findViewById(R.id.image_delete);
            holder.progressBar1 = convertView.findViewById(R.id.progressBar1);
            convertView.setTag(holder);  //绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();  //取出ViewHolder对象
        }
        // Captured as final so the callbacks and click listeners below act on the item bound at
        // this call, even after the row view is recycled.
        final ItemImageUploade item = list.get(position);
        holder.text_num.setText(nums[position%nums.length]);
        // On a cache hit the loader is skipped. Otherwise the load is asynchronous and the bitmap
        // is set on the holder captured when the request was made, if that row still shows this url.
        holder.image_demo.setTag(item.demo_url);
        if (imageCache.containsKey(item.demo_url)) {
            holder.image_demo.setImageBitmap(imageCache.get(item.demo_url));
        }else {
            final ViewHolder finalHolder = holder;
            ImageLoader.getInstance().loadImage(item.demo_url, ImageLoderConfigUtils.getOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (TextUtils.equals(item.demo_url, (String) finalHolder.image_demo.getTag())) {
                        finalHolder.image_demo.setImageBitmap(bitmap);
                    }
                    // Cached whether or not the row still shows this url, so the next bind of that
                    // url takes the cache branch.
                    imageCache.put(item.demo_url,bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        // Source order for the user's image: the bitmap already on the item, then the server url,
        // else the pick-image placeholder.
        if (item.bm!=null){
            holder.image_item.setImageBitmap(item.bm);
        }else {
            if (!TextUtils.isEmpty(item.url)) {
                final ViewHolder finalHolder1 = holder;
                ImageLoader.getInstance().displayImage(item.url, holder.image_item, ImageLoderConfigUtils.loading_big, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Keeping the bitmap on the item makes later binds of this row take the
                        // item.bm branch and skip the loader.
                        item.bm = bitmap;
                        imageCache.put(item.url,bitmap);
                        finalHolder1.image_item.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            } else {
                holder.image_item.setImageResource(R.drawable.selete_imgage);
            }
        }

        holder.image_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = item.demo_url;
                String path = url;
                // Drops everything from the first '@' before previewing. For example, "a.jpg@x"
                // opens "a.jpg", and a url with no '@' is used unchanged.
                if (url.indexOf("@")>-1){
                    path = url.substring(0, url.indexOf("@"));
                }
                ActPictureShow.gotoActivity(context, path);
            }
        });

        holder.image_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tap order: preview the local file, else preview the server url, else start
                // picking a new image.
                if(!TextUtils.isEmpty(item.localPath)){
                    ActPictureShow.gotoActivity(context, item.localPath);
                }else {
                    if (!TextUtils.isEmpty(item.url)) {
                        ActPictureShow.gotoActivity(context, item.url);
                    } else {
                        // Recorded before the picker launches so the chosen image can be tied to
                        // this slot through getItemSelectIndex.
                        itemSelectIndex = position;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// "android.intent.action.GET_CONTENT"
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        intent.setType("image/*");// 查看类型
                        // The request code differs by API level: 3 on KitKat and newer, 0 on older
                        // versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            context.startActivityForResult(intent, 3);
                        } else {
                            context.startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        });
        // Made visible on every bind because recycled rows may have hidden it. The status branches
        // below hide it again where needed. Sizes are cast to int, so the defaults give a max of
        // 100 and a progress of 0.
        holder.progressBar1.setVisibility(View.VISIBLE);
        holder.progressBar1.setMax((int) item.tooltleSize);
        holder.progressBar1.setProgress((int) item.uploadSize);
        holder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the item to the before status with empty sources, then notifies the
                // handler so the owner can react.
                item.clearItem();
                handler.sendEmptyMessage(0);
            }
        });

        // In change mode the delete icon appears whenever the item holds any image source,
        // whatever its upload status.
        if (context.isChangeImages) {
            if (TextUtils.isEmpty(item.path) && TextUtils.isEmpty(item.localPath) && TextUtils.isEmpty(item.url) && item.bmbytes == null) {
                holder.image_delete.setVisibility(View.GONE);
                holder.image_delete.setClickable(false);
            } else {
                holder.image_delete.setVisibility(View.VISIBLE);
                holder.image_delete.setImageResource(R.drawable.tool_delete_red);
                holder.image_delete.setClickable(true);
            }
        } else {
            // Otherwise the icon follows status. before shows delete only if an image is present.
            // sucess_upload shows a green check that cannot be clicked. failed shows delete and
            // leaves the progress bar visible. uploading and sucess hide the icon.
            if (item.status_upload == ItemImageUploade.STATUS_UPLOAD.before) {
                if (TextUtils.isEmpty(item.url)&&item.bm==null) {
                    holder.image_delete.setVisibility(View.GONE);
                    holder.progressBar1.setVisibility(View.GONE);
                    holder.image_delete.setClickable(false);
                } else {
                    holder.image_delete.setVisibility(View.VISIBLE);
                    holder.image_delete.setImageResource(R.drawable.tool_delete_red);
                    holder.progressBar1.setVisibility(View.GONE);
                    holder.image_delete.setClickable(true);
                }
            } else if (item.status_upload == ItemImageUploade.STATUS_UPLOAD.sucess_upload) {
                holder.image_delete.setVisibility(View.VISIBLE);
                holder.image_delete.setImageResource(R.drawable.tool_recomond_ok_green);
                holder.progressBar1.setVisibility(View.GONE);
                holder.image_delete.setClickable(false);
                holder.image_delete.setVisibility(View.VISIBLE);
            } else if (item.status_upload == ItemImageUploade.STATUS_UPLOAD.failed) {
                holder.image_delete.setVisibility(View.VISIBLE);
                holder.image_delete.setImageResource(R.drawable.tool_delete_red);
                holder.image_delete.setClickable(true);
            } else {
                holder.image_delete.setVisibility(View.GONE);
                holder.image_delete.setClickable(false);
            }
        }
        return convertView;
    }

    /**
     * Holds a row's view lookups, stored with setTag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView text_num;
        View layout_demo;
        ImageView image_delete;
        ImageView image_demo;
        View layout_item;
        ImageView image_item;
        RoundProgressBar progressBar1;
    }



}
