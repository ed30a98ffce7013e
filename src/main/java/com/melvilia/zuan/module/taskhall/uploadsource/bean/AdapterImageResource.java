/*
 * Binds the rows of an upload form to a ListView, where each ItemImageUploade is either a text
 * field or an image slot. getView picks one of two layouts by getItemViewType and passes the row
 * to doItemText or doItemImage. doItemText writes typed text straight back into the item, and
 * doItemImage shows the image, progress and delete state taken from it. The hosting
 * ActUploadResource is shared state: checkAdapter may set its isChangeImages flag, doItemImage
 * reads that flag, and tapping an empty slot starts a picker on it. checkAdapter and getFormtype
 * read the same list to validate and export the text values.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.bean;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.dialog.ActPictureShow;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.RoundProgressBar;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.uploadsource.ActUploadResource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterImageResource extends BaseAdapter {
    private LayoutInflater inflater;
    private ActUploadResource context;
    private List<ItemImageUploade> list;
    private Handler handler;
    /**
     * Position of the empty image slot that last opened the picker; getItemSelectIndex returns 0
     * until such a slot is tapped.
     */
    private int itemSelectIndex = 0;

    public int getItemSelectIndex() {
        return itemSelectIndex;
    }

    public AdapterImageResource(ActUploadResource context, List<ItemImageUploade> list, Handler hand) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.handler = hand;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ItemImageUploade item = list.get(position);
        if (item.item_type == ItemImageUploade.ITEM_TYPE.IMAGE) {
            return 1;
        }
        return 0;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Bitmaps keyed by demo_url and by url strings; entries are only ever added. A demo image
     * already held here is shown without loading it again.
     */
    Map<String, Bitmap> imageCache = new HashMap<>();

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemImageUploade item = list.get(position);
        ViewHolderText holderText = null;
        ViewHolder holder = null;
        // A new row looks up its child views once and stores them in the tag. ListView only passes
        // back a convertView of the same view type, so the casts in the else branch match the
        // layout inflated here.
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.item_listview_textupload, null);
                holderText = new ViewHolderText();
                holderText.item_text = (TextView) convertView.findViewById(R.id.item_text);
                holderText.item_edit = (TextView) convertView.findViewById(R.id.item_edit);
                holderText.item_delete = (ImageView) convertView.findViewById(R.id.item_delete);

                holderText.item_text_1 = (TextView) convertView.findViewById(R.id.item_text_1);
                holderText.item_edit_1 = (TextView) convertView.findViewById(R.id.item_edit_1);
                holderText.item_delete_1 = (ImageView) convertView.findViewById(R.id.item_delete_1);
                holderText.line_1=convertView.findViewById(R.id.line_1);
                holderText.layout_1=convertView.findViewById(R.id.layout_1);
                convertView.setTag(holderText);
            } else {
                convertView = inflater.inflate(R.layout.item_listview_imageupload, null);
                holder = new ViewHolder();
                holder.text_num = (TextView) convertView.findViewById(R.id.text_num);
                holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
                holder.layout_demo = convertView.findViewById(R.id.layout_demo);
                holder.image_demo = (ImageView) convertView.findViewById(R.id.image_demo);
                holder.layout_item = convertView.findViewById(R.id.layout_demo);
                holder.image_item = (ImageView) convertView.findViewById(R.id.image_item);
                holder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);
                holder.progressBar1 = (RoundProgressBar) convertView.findViewById(R.id.progressBar1);
                convertView.setTag(holder);
            }
        } else {
            if (getItemViewType(position) == 0) {
                holderText = (ViewHolderText) convertView.getTag();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }
        if (getItemViewType(position) == 0) {
            doItemText(holderText, item);
        } else {
            doItemImage(holder, item, position);
        }
        return convertView;
    }

    /**
     * Views of a text row. The second label, field and delete icon form the repeat-entry row shown
     * when showCount is 1. watcher and watcher1 keep the listeners attached to this row so that
     * the next bind can remove them.
     */
    class ViewHolderText {
        TextView item_text;
        TextView item_edit;
        ImageView item_delete;
        TextView item_text_1;
        TextView item_edit_1;
        ImageView item_delete_1;
        View line_1;
        View layout_1;
        TextWatcher watcher;
        TextWatcher watcher1;
    }

    class ViewHolder {
        TextView text_num;
        TextView tv_tips;
        View layout_demo;
        ImageView image_demo;
        View layout_item;
        ImageView image_item;
        ImageView image_delete;
        RoundProgressBar progressBar1;

    }

    /**
     * Checks text rows in list order and stops at the first problem, showing a toast that names
     * the field. Each non-image row needs text_1, and when showCount is 1 it also needs text_2
     * equal to text_1. A row whose text_1 differs from val sets isChangeImages on the activity,
     * but only for rows reached before a failure. Image rows are skipped, and an empty list
     * returns true.
     */
    public boolean checkAdapter() {
        for (int i = 0; i < list.size(); i++) {
            ItemImageUploade item = list.get(i);
            if (item.item_type != ItemImageUploade.ITEM_TYPE.IMAGE) {
                if (TextUtils.isEmpty(item.text_1)) {
                    ToolDialog.ShowToast(context, "请输入" + item.cName);
                    return false;
                }
                if (item.showCount == 1) {
                    if (TextUtils.isEmpty(item.text_2)) {
                        ToolDialog.ShowToast(context, "请再次输入" + item.cName);
                        return false;
                    }
                    if (!item.text_1.equals(item.text_2)) {
                        ToolDialog.ShowToast(context, "两次输入的" + item.cName + "不一致");
                        return false;
                    }
                }
                if(!item.text_1.equals(item.val)){
                    context.isChangeImages=true;
                }
            }
        }
        return true;
    }

    /**
     * Exports each text row as a map of fild to eName and val to text_1, in list order, leaving
     * image rows out. For example, rows [text a, image, text b] give two maps, and a list of only
     * image rows gives an empty list.
     */
    public List<Map<String, String>> getFormtype() {
        List<Map<String, String>> formatList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> format = new HashMap<>();
            ItemImageUploade item = list.get(i);
            if (item.item_type != ItemImageUploade.ITEM_TYPE.IMAGE) {
                format.put("fild", item.eName);
                format.put("val", item.text_1);
                formatList.add(format);
            }
        }
        return formatList;
    }

    private void doItemText(final ViewHolderText holderText, final ItemImageUploade item) {
        // showCount 1 shows the repeat-entry row and its divider; any other value hides both.
        if (item.showCount != 1) {
            holderText.layout_1.setVisibility(View.GONE);
            holderText.line_1.setVisibility(View.GONE);
        }else{
            holderText.layout_1.setVisibility(View.VISIBLE);
            holderText.line_1.setVisibility(View.VISIBLE);
        }
        // A recycled row drops the watchers of the item it showed before.
        holderText.item_edit.removeTextChangedListener(holderText.watcher);
        holderText.item_edit_1.removeTextChangedListener(holderText.watcher1);
        // The new watchers are attached before the setText calls at the end. Filling the fields
        // therefore fires afterTextChanged, which sets each delete icon's visibility for the
        // starting text and writes that text back into the item.
        holderText.item_edit.addTextChangedListener(holderText.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String msg = s.toString();
                if (TextUtils.isEmpty(msg)) {
                    holderText.item_delete.setVisibility(View.GONE);
                } else {
                    holderText.item_delete.setVisibility(View.VISIBLE);
                }
                // checkAdapter and getFormtype read the typed text from here.
                item.text_1 = msg;
            }
        });
        holderText.item_edit_1.addTextChangedListener(holderText.watcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String msg = s.toString();
                if (TextUtils.isEmpty(msg)) {
                    holderText.item_delete_1.setVisibility(View.GONE);
                } else {
                    holderText.item_delete_1.setVisibility(View.VISIBLE);
                }
                item.text_2 = msg;
            }
        });
        holderText.item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing through setText fires the watcher, which empties text_1 and hides this
                // icon.
                holderText.item_edit.setText("");
            }
        });
        holderText.item_delete_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holderText.item_edit_1.setText("");
            }
        });
        holderText.item_text.setText(item.cName);
        holderText.item_edit.setText(item.text_1);
        holderText.item_edit.setHint(item.tips);
        holderText.item_text_1.setText("再次输入");
        holderText.item_edit_1.setText(item.text_2);
        holderText.item_edit_1.setHint(item.tips);

    }

    /**
     * Fills an image row with its captions, demo picture, chosen or uploaded picture, progress bar
     * and delete or status icon.
     */
    private void doItemImage(final ViewHolder holder, final ItemImageUploade item, final int position) {
        holder.text_num.setText(item.getImage_Text());
        holder.tv_tips.setText(item.getImage_Text_demo());
        // Tagging the demo view with its url lets the async callback below check that a recycled
        // view still belongs to this item before drawing on it.
        holder.image_demo.setTag(item.demo_url);
        if (imageCache.containsKey(item.demo_url)) {
            holder.image_demo.setImageBitmap(imageCache.get(item.demo_url));
        } else {
            // loadImage is not tied to a view, so the callback places the bitmap itself. It caches
            // the bitmap either way, so later binds skip the load.
            ImageLoader.getInstance().loadImage(item.demo_url, ImageLoderConfigUtils.getOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (TextUtils.equals(item.demo_url, (CharSequence) holder.image_demo.getTag())) {
                        holder.image_demo.setImageBitmap(loadedImage);
                    }
                    imageCache.put(item.demo_url, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        // The order of preference is a bitmap already on the item, then its url, then the
        // placeholder drawable for picking an image.
        if (item.bm != null) {
            holder.image_item.setImageBitmap(item.bm);
        } else if (!TextUtils.isEmpty(item.url)) {
            ImageLoader.getInstance().displayImage(item.url, holder.image_item, ImageLoderConfigUtils.loading_big, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Storing the bitmap on the item makes the next bind take the first branch
                    // instead of loading again.
                    item.bm = loadedImage;
                    imageCache.put(item.url, loadedImage);
                    holder.image_item.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            holder.image_item.setImageResource(R.drawable.selete_imgage);
        }
        holder.image_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = item.demo_url;
                String demo_url="";
                // The text from the first @ onward is cut off before the full view opens, so
                // x.jpg@small opens x.jpg. A url without @ is used whole.
                if (url.indexOf("@") > -1) {
                    demo_url = url.substring(0, url.indexOf("@"));
                }else{
                    demo_url=url;
                }
                ActPictureShow.gotoActivity(context, demo_url);
            }
        });
        holder.image_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked local file is previewed first, then a remote url. Only an empty slot
                // opens the system picker, after its position is saved in itemSelectIndex.
                if (!TextUtils.isEmpty(item.localPath)) {
                    ActPictureShow.gotoActivity(context, item.localPath);
                } else if (!TextUtils.isEmpty(item.url)) {
                    ActPictureShow.gotoActivity(context, item.url);
                } else {
                    itemSelectIndex=position;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    if (Build.VERSION.SDK_INT < 19) {
                        context.startActivityForResult(intent, 0);
                    } else {
                        context.startActivityForResult(intent, 3);
                    }
                }
            }
        });
        // The bar is made visible on every bind and hidden again below for some states. The long
        // sizes are narrowed to int for the bar.
        holder.progressBar1.setVisibility(View.VISIBLE);
        holder.progressBar1.setMax((int) item.tooltleSize);
        holder.progressBar1.setProgress((int) item.uploadSize);
        holder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearItem empties the item, then empty message 0 goes to the Handler given to
                // the constructor.
                item.clearItem();
                handler.sendEmptyMessage(0);
            }
        });
        // While isChangeImages is set, upload status is ignored: the delete icon shows only if the
        // item holds a path, localPath, url or bmbytes. The progress bar stays as set above.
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
            // Otherwise upload status decides the icons. before shows a red delete only when a url
            // or bitmap exists, and hides progress. sucess_upload shows a green mark that cannot
            // be clicked. failed shows a clickable red delete and leaves progress visible. Any
            // other status hides the delete icon.
            if (item.status_upload == ItemImageUploade.STATUS_UPLOAD.before) {
                if (TextUtils.isEmpty(item.url) && item.bm == null) {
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
    }
}
