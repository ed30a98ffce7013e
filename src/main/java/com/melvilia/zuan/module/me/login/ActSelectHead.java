/*
 * Avatar picker with two routes to a new avatar. requestHeads loads up to nine system avatars into
 * the grid, and the OK button sends the adapter's chosen URL through setAvatar, which stores it in
 * UserInfo once the server accepts it. Camera and gallery go through TakePhotoActivity. Their
 * result arrives as a TakePhotoEvent on the main thread, and UserHeadUtils uploads it as bytes.
 * Both routes post EBUploadAvadar and end in done.
 */
package com.melvilia.zuan.module.me.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.bean.AdapterHead;
import com.melvilia.zuan.module.me.login.bean.Head;
import com.melvilia.zuan.module.me.login.login.ActPerson;
import com.melvilia.zuan.module.me.login.login.bean.EBUploadAvadar;
import com.melvilia.zuan.module.me.login.login.event.TakePhotoEvent;
import com.melvilia.zuan.module.me.login.utils.UserHeadUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择头像:从系统头像(1009)中选一个设为头像(1021),或拍照、从相册上传。
 * changeicon:从个人信息修改头像,返回 RESULT_OK 与 imageurl;isRegister:注册完成后设置头像,完成后进入个人信息
 */
public class ActSelectHead extends BaseActivity {
    private final List<Head> heads = new ArrayList<>();
    private AdapterHead adapter;
    /**
     * Read from the isRegister extra; it decides whether the skip button appears and where done
     * goes.
     */
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_head);
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        TitleBarManager title = TitleBarManager.newInstance(this).setTitle("选择头像").setBack();
        if (isRegister) {
            // Skipping calls done with an empty URL, so the profile screen receives an empty
            // imageurl.
            title.setRightTextWithListener("跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done("");
                }
            });
        }
        GridView gridView = (GridView) findViewById(R.id.gridview);
        adapter = new AdapterHead(heads, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives in the adapter; the OK button reads it back later through
                // getImageUrl.
                adapter.setItemOnClick(position);
            }
        });
        findViewById(R.id.change_batch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestHeads();
            }
        });
        findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhotoActivity.launchToTakePhoto(getActivity());
            }
        });
        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhotoActivity.launchToGallery(getActivity());
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = adapter.getImageUrl();
                // Nothing is sent while the adapter reports an empty URL; the user only gets a
                // prompt.
                if (url.length() == 0) {
                    ToolDialog.ShowToast(getActivity(), "请选择头像");
                    return;
                }
                setAvatar(url);
            }
        });
        // Registered in onCreate and released in onDestroy, so photo results posted while
        // TakePhotoActivity is in front still reach this screen.
        EventBus.getDefault().register(this);
        requestHeads();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 换一批系统头像
     */
    private void requestHeads() {
        // Sends an empty parameter map; each tap on change batch repeats the request and replaces
        // the grid contents.
        ToolHttp.dopost(this, new HashMap<String, String>(), HttpUrl.getInstance().getUrl(HttpUrl.URL_PERSON_GET_ICON), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (!ToolJson.isResponseOK(result)) {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(result));
                    return;
                }
                JSONArray array = ToolJson.formatJSONObject(result).optJSONArray("data");
                heads.clear();
                // At most nine heads are kept, however many the server sends.
                for (int i = 0; array != null && i < array.length() && i < 9; i++) {
                    JSONObject o = array.optJSONObject(i);
                    // An entry may be an object with a url field or a bare string; the second
                    // argument is the 1-based number i + 1, so the third entry gets 3.
                    heads.add(new Head(o == null ? array.optString(i) : o.optString("url"), i + 1));
                }
                // Resetting to -1 clears the old selection, whose index would otherwise point at a
                // different image in the new batch.
                adapter.position = -1;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }

    /**
     * 设置系统头像
     */
    private void setAvatar(final String url) {
        // The loading dialog is dismissed in both the success and the error callback.
        ToolDialog.showLoadingDialog(this, "加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("avatar", url);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(this, map, HttpUrl.getInstance().getUrl(HttpUrl.URL_PERSON_UPLOAD_ICON), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                ToolDialog.dismissDialog();
                if (ToolJson.isResponseOK(result)) {
                    ToolDialog.ShowToast(getActivity(), "设置头像成功");
                    // The local profile changes only after the server accepts the URL;
                    // EBUploadAvadar is then posted to subscribers.
                    UserInfo.getInstance().setAvatar(url);
                    EventBus.getDefault().post(new EBUploadAvadar());
                    done(url);
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(result));
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.dismissDialog();
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }

    /**
     * 拍照或相册裁剪后的图片:上传为头像
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakePhoto(TakePhotoEvent event) {
        // Canceled or failed captures are ignored without a message.
        if (event.code != TakePhotoEvent.SUCCESS) {
            return;
        }
        byte[] buf;
        try {
            File file = new File(event.photoPath);
            // The buffer is sized from the file length up front. The loop keeps reading because
            // one read may return fewer bytes than asked, and it stops early at end of file. A
            // missing file makes FileInputStream throw, which ends in the read-failure toast.
            buf = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                while (off < buf.length) {
                    int n = in.read(buf, off, buf.length - off);
                    if (n < 0) break;
                    off += n;
                }
            } finally {
                // Closed in finally so the stream is released even when a read throws.
                in.close();
            }
        } catch (Exception e) {
            ToolDialog.ShowToast(this, "读取图片失败");
            return;
        }
        // isRegister is passed on to the upload helper; on success, done receives whatever avatar
        // UserInfo holds at that point.
        UserHeadUtils.UploadUserHead(this, buf, new UserHeadUtils.ISetUserHead() {
            @Override
            public void onsucess() {
                EventBus.getDefault().post(new EBUploadAvadar());
                done(UserInfo.getInstance().getAvatar());
            }
        }, isRegister);
    }

    /**
     * During registration this goes on to the profile screen with the URL as imageurl; otherwise
     * the caller gets RESULT_OK with imageurl. Both branches then finish this screen.
     */
    private void done(String url) {
        if (isRegister) {
            Intent intent = new Intent(getApplicationContext(), ActPerson.class);
            intent.putExtra("imageurl", url);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("imageurl", url);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
