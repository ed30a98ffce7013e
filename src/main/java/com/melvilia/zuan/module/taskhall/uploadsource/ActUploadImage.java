/*
 * Lets the user fill a list of image slots, uploads each newly picked image to OSS one at a time,
 * and then posts every image path to URL id 1005. onCreate reads the task and flow ids and builds
 * the slots through createAdapter. It then loads the earlier submission with a POST to 1005, and
 * onLoaded copies that data into the slots. The shared list holds all slot state. onActivityResult
 * writes picked bytes into the slot the adapter marks as selected, and commit checks every image
 * slot. uploadNext then walks the list from each success callback until postCommit sends the
 * result. Subclasses change the slots, the form check and the extra fields through the protected
 * hooks.
 */
package com.melvilia.zuan.module.taskhall.uploadsource;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.AlibabaUtils;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils.IOSSInit;
import com.melvilia.zuan.module.taskhall.uploadsource.bean.AdapterImageUpload;
import com.melvilia.zuan.module.taskhall.uploadsource.bean.ItemImageUploade;
import com.melvilia.zuan.utils.HttpUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传截图: 每张图先传到 OSS(密钥来自 1000), 全部传完后把路径提交到 1005
 */
public class ActUploadImage extends BaseActivity {

    /**
     * Set to true after a picked image has been read; nothing in this class resets it.
     */
    public boolean isChangeImages;//用户换过图片
    protected List<ItemImageUploade> list = new ArrayList<>();
    protected BaseAdapter adapter;
    protected String tasksId;
    protected String flowId;
    private View bottomLayout;
    /**
     * Blocks a second commit while uploads or the final POST are running. It is cleared by an
     * upload error or by either reply to the 1005 submit.
     */
    private boolean isUploading;

    /**
     * Passed to the adapter. Any message it receives only refreshes the list, whatever its what or
     * payload.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_upload_image);
        // Both ids are sent with every 1005 request and also become part of each OSS object key.
        tasksId = getIntent().getStringExtra("tasks_id");
        flowId = getIntent().getStringExtra("tasks_flow_id");
        // initView has to run before requestImages, because the response handler uses adapter and
        // bottomLayout.
        initView();
        requestImages();
    }

    protected String getTitleText() {
        String title = getIntent().getStringExtra("title");
        return TextUtils.isEmpty(title) ? "上传截图" : title;
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity()).setTitle(getTitleText()).setBack();
        ListView listView = (ListView) findViewById(R.id.listview);
        // createAdapter both fills list and returns the adapter, so an override decides the
        // initial slots.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        bottomLayout = findViewById(R.id.bottom_layout);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // The click listener handed to refresh repeats the initial load request.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImages();
            }
        });
    }

    /**
     * 按 maxLength 建图片格子, 示例图依次取 sample_img 里逗号分开的地址
     */
    protected BaseAdapter createAdapter() {
        // At least one slot is made, even when maxLength is 0 or negative. A missing or empty
        // sample_img gives one empty sample that every slot shares.
        int max = getIntent().getIntExtra("maxLength", 1);
        String[] samples = TextUtils.isEmpty(getIntent().getStringExtra("sample_img")) ? new String[]{""}
                : getIntent().getStringExtra("sample_img").split(",");
        for (int i = 0; i < Math.max(1, max); i++) {
            ItemImageUploade item = new ItemImageUploade();
            item.item_type = ItemImageUploade.ITEM_TYPE.IMAGE;
            item.image_index = i;
            // Samples repeat in a cycle. With maxLength 3 and sample_img "a,b", slots 0, 1 and 2
            // get a, b, a.
            item.demo_url = samples[i % samples.length];
            list.add(item);
        }
        return new AdapterImageUpload(this, list, handler);
    }

    /**
     * Index of the slot the user tapped, where onActivityResult stores the picked image. A
     * subclass with another adapter type has to override this, or the cast throws
     * ClassCastException.
     */
    protected int getItemSelectIndex() {
        return ((AdapterImageUpload) adapter).getItemSelectIndex();
    }

    /**
     * 获取已提交的内容
     */
    private void requestImages() {
        // Shows the loading page and hides any earlier error page, so a retry from the error page
        // starts clean.
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("tasks_id", tasksId);
        map.put("tasks_flow_id", flowId);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1005), new IHttpRequest() {
            @Override
            public void onSucess(String t) {
                showOrHideLoadPage(View.GONE);
                if (ToolJson.isResponseOK(t)) {
                    JSONObject data = ToolJson.formatJSONObject(t).optJSONObject("data");
                    // A reply without a data object leaves the slots and the bottom bar unchanged
                    // but still refreshes the list.
                    if (data != null) {
                        onLoaded(data);
                        // 审核中或已通过的不能再提交
                        int status = data.optInt("status");
                        // Any status other than 1 or 2 shows the bar, including a missing one,
                        // because optInt then gives 0.
                        bottomLayout.setVisibility(status == 1 || status == 2 ? View.GONE : View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A server-side failure shows the error page with the server's message.
                    // onError shows the error page without changing its tips.
                    showOrHideErrorPage(View.VISIBLE);
                    setErrorTips(ToolJson.getResponseMessage(t));
                }
            }

            @Override
            public void onError(String e) {
                showOrHideLoadPage(View.GONE);
                showOrHideErrorPage(View.VISIBLE);
            }
        });
    }

    /**
     * 已上传的图片填进格子
     */
    protected void onLoaded(JSONObject data) {
        // Fills slots by position and marks them as already uploaded. Server images beyond
        // list.size() are dropped, slots beyond the array keep their state, and a missing array
        // changes nothing.
        JSONArray images = data.optJSONArray("images");
        for (int i = 0; images != null && i < images.length() && i < list.size(); i++) {
            list.get(i).url = images.optJSONObject(i).optString("url");
            list.get(i).status_upload = ItemImageUploade.STATUS_UPLOAD.sucess_upload;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 0 and 3, with RESULT_OK and a data URI, are handled. A cancelled
        // picker or any other result leaves the slots untouched.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || (requestCode != 0 && requestCode != 3)) {
            return;
        }
        // The target slot is taken from the adapter's current selection before any reading starts.
        ItemImageUploade item = list.get(getItemSelectIndex());
        Uri uri = data.getData();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                // Copies the whole stream into memory in 4 KB chunks; read returns -1 at the end
                // of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The stream is closed even when reading fails. The exception then reaches the
                // catch below, so clearItem is skipped and the slot keeps its old image.
                in.close();
            }
            item.clearItem();
            // The raw bytes are kept for the upload and the bitmap is for display. decodeByteArray
            // returns null for data it cannot decode, but bmbytes is still set.
            item.bmbytes = out.toByteArray();
            item.bm = BitmapFactory.decodeByteArray(item.bmbytes, 0, item.bmbytes.length);
            item.localPath = uri.toString();
            isChangeImages = true;
        } catch (Exception e) {
            ToolDialog.ShowToast(getActivity(), "读取图片失败");
        }
        // Refreshes in every handled case, including a failed read.
        adapter.notifyDataSetChanged();
    }

    /**
     * 资料页还要校验文字
     */
    protected boolean checkForm() {
        // Called by commit after the image check. Returning false ends commit without a message,
        // so an override has to show its own.
        return true;
    }

    private void commit() {
        if (isUploading) {
            return;
        }
        for (ItemImageUploade item : list) {
            // A slot counts as filled if it has newly picked bytes or a URL from the server. The
            // first empty image slot names itself in the toast and stops the commit.
            if (item.item_type == ItemImageUploade.ITEM_TYPE.IMAGE && item.bmbytes == null && TextUtils.isEmpty(item.url)) {
                ToolDialog.ShowToast(getActivity(), "请上传" + item.getImage_Text());
                return;
            }
        }
        if (!checkForm()) {
            return;
        }
        // Set before the first upload starts; every end of the chain clears it: an upload error,
        // the submit reply or a submit error.
        isUploading = true;
        uploadNext(0);
    }

    /**
     * 依次上传还没传过的图片, 传完再提交
     */
    private void uploadNext(int from) {
        // Finds the first slot from index from onward that has picked bytes and no OSS path,
        // starts its upload and returns. For slots A (new), B (server URL only) and C (new):
        // uploadNext(0) uploads A. Its success calls uploadNext(1), which skips B and uploads C.
        // Then uploadNext(3) finds nothing and calls postCommit.
        for (int i = from; i < list.size(); i++) {
            final ItemImageUploade item = list.get(i);
            // A slot that already has a path from an earlier attempt is skipped, so a retry after
            // a failure does not send it again.
            if (item.bmbytes == null || !TextUtils.isEmpty(item.path)) {
                continue;
            }
            final int index = i;
            // The key joins uid, task id, flow id, slot index and the current milliseconds, so
            // each attempt writes a new object.
            final String path = "task/" + UserInfo.getInstance().getUid() + "/" + tasksId + "_" + flowId + "_" + i + "_" + System.currentTimeMillis() + ".jpg";
            item.status_upload = ItemImageUploade.STATUS_UPLOAD.uploading;
            adapter.notifyDataSetChanged();
            AlibabaUtils.getInstance().uploadeImage(getActivity(), HttpUrl.getInstance().getUrl(1000), item.bmbytes, path, new IOSSInit() {
                @Override
                public void onError() {
                    // A failure ends the chain here. Slots uploaded earlier keep their path.
                    item.status_upload = ItemImageUploade.STATUS_UPLOAD.failed;
                    adapter.notifyDataSetChanged();
                    isUploading = false;
                    ToolDialog.ShowToast(getActivity(), item.getImage_Text() + "上传失败，请重试");
                }

                @Override
                public void onProgress(long progress, long max) {
                    item.uploadSize = progress;
                    item.tooltleSize = max;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess() {
                    item.status_upload = ItemImageUploade.STATUS_UPLOAD.sucess;
                    // Setting path only on success is what marks the slot as done for later
                    // passes.
                    item.path = path;
                    // Continuing from the next index keeps uploads strictly one at a time.
                    uploadNext(index + 1);
                }
            });
            // The rest of the list is left to the success callback.
            return;
        }
        // Reached only when no slot from index from onward needs an upload, including when no
        // image was picked at all.
        postCommit();
    }

    /**
     * 资料页附带的其他字段
     */
    protected void putExtraParams(Map<String, String> map) {
    }

    private void postCommit() {
        JSONArray images = new JSONArray();
        for (ItemImageUploade item : list) {
            if (item.item_type == ItemImageUploade.ITEM_TYPE.IMAGE) {
                // Each image slot gives its new OSS path if it has one, otherwise its server URL.
                // The order follows the list.
                images.put(TextUtils.isEmpty(item.path) ? item.url : item.path);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("tasks_id", tasksId);
        map.put("tasks_flow_id", flowId);
        map.put("images", images.toString());
        // Runs after the fixed keys are in the map, so an override can add fields or replace them.
        putExtraParams(map);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolDialog.showLoadingDialog(getActivity(), "提交中...");
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1005), new IHttpRequest() {
            @Override
            public void onSucess(String t) {
                ToolDialog.dismissDialog();
                // Cleared on every reply, so the user can submit again after a server error
                // without uploading the finished slots again.
                isUploading = false;
                if (ToolJson.isResponseOK(t)) {
                    ToolDialog.ShowToast(getActivity(), "提交成功，请等待审核");
                    // RESULT_OK tells the calling activity that the submission was accepted.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(t));
                }
            }

            @Override
            public void onError(String e) {
                ToolDialog.dismissDialog();
                isUploading = false;
                ToolDialog.ShowToast(getActivity(), "提交失败，请检查网络");
            }
        });
    }
}
