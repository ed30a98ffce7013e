/*
 * Runs a transient share screen for one ToolShare.ItemShare taken from the intent extra
 * "itemShare". onCreate scans installed packages and creates the SDK handle for the chosen target
 * (Sina Weibo, WeChat chat or moments, QQ or QZone). It then loads the logo and hands the bitmap
 * to the matching share method, which relies on that handle already existing. Results come back
 * through onNewIntent, onActivityResult, the Weibo onResponse callback or qZoneShareListener. The
 * last two report a status code to the static OnShareListener and finish the activity.
 */
package com.melvilia.tool.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.melvilia.tool.R;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.image.ToolImage;
import com.melvilia.tool.log.LD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse, given this activity, delivers the
 * Weibo result to onResponse.
 */
public class ActivityShare extends Activity implements IWeiboHandler.Response {
    /**
     * Set by search() when the matching package is installed as a non-system or updated system
     * app; hasQQ picks the image source in QzoneShare.
     */
    private boolean hasWB = false, hasWX = false, hasQQ = false;

    /**
     * Static, so every instance shares it and it keeps the last value passed to
     * setOnShareListener; while null, results are not reported.
     */
    private static OnShareListener onShareListener;
    public interface OnShareListener {
        /**
         * Share result callback
         * @param status 0 failed, 1 succeeded, 2 cancelled
         */
        void onShareListener(int status);
    }
    /**
     * Forwards a status to the registered listener, and does nothing when none is set.
     */
    public static void shareListener(int status) {
        if (onShareListener != null)
            onShareListener.onShareListener(status);
    }
    public static void setOnShareListener(OnShareListener osl) {
        onShareListener = osl;
    }

    /**
     * Share request read from the intent in onCreate; shareName selects the target, and title,
     * content, url and url_logo fill the message.
     */
    ToolShare.ItemShare itemShare;

    // QQ share
    private Tencent mTencentShareAPI;

    // Sina Weibo share
    private IWeiboShareAPI mWeiboShareAPI;

    // WeChat share
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_touming);
        LD.i("onCreate");

        itemShare = (ToolShare.ItemShare) getIntent().getSerializableExtra("itemShare");
        // Without a serializable itemShare extra there is nothing to share, so a toast is shown
        // and the activity closes before any SDK setup.
        if (itemShare == null) {
            ToolDialog.ShowToast(getApplicationContext(), "\u5206\u4eab\u5931\u8d25");
            finish();
            return;
        }
        LD.i("itemshare:" + itemShare.toString());
        // Runs before LoadIconAndShare so that hasQQ is known when QzoneShare picks its image
        // source.
        search();

        if (itemShare.shareName == ToolShare.ShareName.SINA) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, ShareContent.SinaWeibo_AppKey);
            mWeiboShareAPI.registerApp();
            // A non-null saved state means the activity was recreated, so the current intent may
            // already carry the Weibo response.
            if (savedInstanceState != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            }
        }
        else if (itemShare.shareName == ToolShare.ShareName.WXCircle || itemShare.shareName == ToolShare.ShareName.WX) {
            api = WXAPIFactory.createWXAPI(getApplicationContext(), ShareContent.getWechatAppId(), true);
            api.registerApp(ShareContent.getWechatAppId());
        }
        else if (itemShare.shareName == ToolShare.ShareName.QQ || itemShare.shareName ==  ToolShare.ShareName.QQZone) {
            if (mTencentShareAPI == null)
            mTencentShareAPI =
                    Tencent.createInstance(ShareContent.QQ_AppId, this);
            if (savedInstanceState != null)
                Tencent.handleResultData(getIntent(), qZoneShareListener);
        }
        // Starts the asynchronous logo load; the actual share happens later, in the loader
        // callback.
        LoadIconAndShare();
    }

    public void search() {
        // GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
        List<PackageInfo> packageInfoArrayList = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i=0; i<packageInfoArrayList.size(); i++) {
            PackageInfo packageInfo = packageInfoArrayList.get(i);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            boolean isSystemApp = true;
            // An app counts as non-system when FLAG_SYSTEM is clear, or when it is a system app
            // that has been updated; e.g. a preinstalled QQ that received an update still sets
            // hasQQ.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ||
                    (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                isSystemApp = false;
            }
            // only user-installed or updated apps are considered
            if (!isSystemApp) {
                // Exact package-name matches; once a flag turns true it is never reset.
                if (packageInfo.packageName.equals("com.sina.weibo")) {
                    hasWB = true;
                }
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    hasWX = true;
                }
                if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
                    hasQQ = true;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LD.i("onNewIntent");
        // Weibo and QQ results can arrive as a new intent to this running activity; each handle is
        // set only for its own target, so only the matching handler runs.
        if (mWeiboShareAPI != null)
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        if (mTencentShareAPI != null)
            Tencent.handleResultData(intent, qZoneShareListener);
    }

    /**
     * Loads the share icon, falling back to the launcher icon, then shares.
     */
    private void LoadIconAndShare() {
        // RGB_565 uses half the memory of ARGB_8888 but drops alpha; cacheOnDisc keeps the logo on
        // disk for later loads.
        DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        // Every outcome leads to exactly one shareImage call: the loaded bitmap on success, and
        // the launcher icon on failure or cancellation.
        ImageLoader.getInstance().loadImage(itemShare.url_logo, opts, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LD.i("onLoadingStarted:" + imageUri);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LD.i("onLoadingFailed:" + failReason);

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), com.melvilia.tool.R.drawable.ic_launcher);
                shareImage(bitmap);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LD.i("onLoadingComplete:" + imageUri);
                shareImage(loadedImage);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), com.melvilia.tool.R.drawable.ic_launcher);
                LD.i("onLoadingCancelled:" + imageUri);
                shareImage(bitmap);
            }
        });
    }

    /** Shares to Sina, WeChat, WeChat moments, QQ or QZone */
    private void shareImage(Bitmap bitmap) {
        // The else branch covers a shareName outside the five targets; it shows a toast and closes
        // without reporting a status.
        if (itemShare.shareName == ToolShare.ShareName.SINA) {
            shareSina(bitmap);
        } else if (itemShare.shareName == ToolShare.ShareName.WX) {
            WXShareIsShareToFriends(false, bitmap);
        } else if (itemShare.shareName == ToolShare.ShareName.WXCircle) {
            WXShareIsShareToFriends(true, bitmap);
        } else if (itemShare.shareName == ToolShare.ShareName.QQ) {
            QQShare(bitmap);
        } else if (itemShare.shareName == ToolShare.ShareName.QQZone) {
            QzoneShare(bitmap);
        } else {
            ToolDialog.ShowToast(getApplicationContext(), "\u5206\u4eab\u5931\u8d25");
            finish();
        }
    }

    private void QQShare(Bitmap bitmap) {
        final Bundle params = new Bundle();
        // The default type shares a link card built from the title, summary and target URL.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

        params.putString(QQShare.SHARE_TO_QQ_TITLE, itemShare.title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, itemShare.content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, itemShare.url);

        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, itemShare.url_logo);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        // This is the same key as the logo URL put above, so the Bundle keeps the saved file path
        // and the logo URL is replaced.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, saveBitmap(bitmap));
        // Posting runs the SDK call on a later turn of the current thread's looper, after the
        // loader callback has returned.
        new Handler().post(new Runnable() {
            public void run() {
                if (null != mTencentShareAPI) {
                    mTencentShareAPI.shareToQQ(ActivityShare.this, params,
                            qZoneShareListener);
                }
            }
        });
    }

    private void QzoneShare(Bitmap bitmap) {
        final Bundle params = new Bundle();
        // The image-text type takes a list of image locations, unlike QQShare's single string.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
                QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);

        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, itemShare.title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, itemShare.content);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,
                itemShare.url);

        // with QQ installed a local file is shared, otherwise the remote logo url
        if (hasQQ) {
            ArrayList<String> imageUrls = new ArrayList<String>();
            // Saves the bitmap as a PNG file and passes its absolute path as the only image.
            imageUrls.add(saveBitmap(bitmap));
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
            new Handler().post(new Runnable() {
                public void run() {
                    if (null != mTencentShareAPI) {
                        mTencentShareAPI.shareToQzone(ActivityShare.this, params,
                                qZoneShareListener);
                    }
                }
            });
        } else {
            // In this branch the loaded bitmap is unused; the SDK receives url_logo exactly as it
            // was given.
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(itemShare.url_logo);
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
            new Handler().post(new Runnable() {
                public void run() {
                    if (null != mTencentShareAPI) {
                        mTencentShareAPI.shareToQzone(ActivityShare.this, params, qZoneShareListener);
                    }
                }
            });
        }
    }

    /**
     * Shared by both QQ and QZone shares and by handleResultData and onActivityResultData. Each
     * outcome shows a toast, reports 2 for cancel, 0 for error or 1 for success, and finishes.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToolDialog.ShowToast(getApplicationContext(), "\u53d6\u6d88\u5206\u4eab");
            shareListener(2);
            Log.i("xx", "qzone onResponse cancel");
            finish();
        }

        @Override
        public void onError(UiError e) {
            ToolDialog.ShowToast(getApplicationContext(), "\u5206\u4eab\u5931\u8d25");
            shareListener(0);
            Log.i("xx", "qzone onResponse fail");
            finish();
        }

        @Override
        public void onComplete(Object response) {
            ToolDialog.ShowToast(getApplicationContext(), "\u5206\u4eab\u6210\u529f");
            shareListener(1);
            finish();
        }
    };

    private String saveBitmap(Bitmap mBitmap) {
        // Both target sides are the shorter side, e.g. a 400x300 bitmap is passed to
        // ToolImage.zoomImage as 300 by 300.
        double size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mBitmap = ToolImage.zoomImage(mBitmap, size, size);
        Log.e("", "\u4fdd\u5b58\u56fe\u7247");
        String path = Environment.getExternalStorageDirectory().getPath() + "/.railwifi/shareimg";

        File filePic = new File(path);
        // ToolFile.deleteDir is run on the directory first; mkdirs then recreates it if it no
        // longer exists.
        ToolFile.deleteDir(filePic);
        if (!filePic.exists()) {
            filePic.mkdirs();
        }

        // Timestamped name of the form Rail<current millis>.png; the exists check removes any file
        // already holding that name.
        File saveFile = new File(filePic, "Rail" + System.currentTimeMillis() + ".png");
        if (saveFile.exists()) {
            saveFile.delete();
        }
        try {
            // try-with-resources closes the stream even when compress or flush throws; PNG is
            // lossless, so the quality value 90 is ignored.
            try (FileOutputStream out = new FileOutputStream(saveFile)) {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
            Log.i("", "\u5df2\u7ecf\u4fdd\u5b58");
            return saveFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been printed; the caller then gets an empty string
        // instead of a path.
        return "";
    }

    private void WXShareIsShareToFriends(boolean isTimeLine, Bitmap bitmap) {
        Bitmap bmp = bitmap;
        // The thumbnail is scaled to 145x145 and sent as full-quality PNG bytes in thumbData.
        Bitmap thumbBmp = ToolImage.zoomImage(bmp, 145, 145);

        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = itemShare.url;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webpage;

            // moments show the content as title, chats show the title
            if (isTimeLine) {
                msg.title = itemShare.content;
                msg.description = itemShare.title;
            } else {
                msg.title = itemShare.title;
                msg.description = itemShare.content;
            }
            ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
            thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, thumbStream);
            msg.thumbData = thumbStream.toByteArray();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;

            // Timeline posts to moments and Session to a chat, so isTimeLine alone picks the
            // destination.
            req.scene = (isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
            // api is non-null here because onCreate creates it whenever shareName is WX or
            // WXCircle.
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            ToolDialog.ShowToast(getApplicationContext(), "\u5206\u4eab\u5931\u8d25");
        }
        // Finishes as soon as sendReq returns or throws, without waiting for a WeChat result, so
        // this path never calls shareListener.
        finish();
    }

    private void shareSina(Bitmap bitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.title = itemShare.title;
        // Builds '#' + app name + '#' + content + ' ' + url, e.g. '#Tool#Hello <url>'.
        textObject.text = "#" + getResources().getString(R.string.app_name) + "#" + itemShare.content + " "
                + itemShare.url;
        weiboMessage.textObject = textObject;

        ImageObject imageObj = new ImageObject();
        imageObj.setImageObject(bitmap);
        weiboMessage.imageObject = imageObj;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // transaction marks the request with a unique id
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(getApplication(), ShareContent.SinaWeibo_AppKey, ShareContent.SinaWeibo_REDIRECT_URL,
                ShareContent.SinaWeibo_SCOPE);
        // Uses the stored token when one exists; otherwise token stays an empty string.
        Oauth2AccessToken accessToken = SinaAccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        // This auth listener only logs, and on completion stores the new token; the share result
        // itself reaches onResponse through handleWeiboResponse.
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
                Log.e("XXX", "onWeiboException \uff1a" + e);
            }

            @Override
            public void onComplete(Bundle bundle) {
                Log.e("XXX", "WeiboAuthListener onComplete");
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                SinaAccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
            }

            @Override
            public void onCancel() {
                Log.e("XXX", "WeiboAuthListener onCancel");
            }
        });
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        LD.i("baseResp:" + baseResp.errMsg);
        // Error codes other than OK, CANCEL and FAIL show nothing and report nothing, but the
        // activity still finishes.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ToolDialog.ShowToast(getApplicationContext(), "\u5206\u4eab\u6210\u529f\uff01");
                shareListener(1);
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToolDialog.ShowToast(getApplicationContext(), "\u53d6\u6d88\u5206\u4eab\uff01");
                shareListener(2);
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToolDialog.ShowToast(getApplicationContext(), "\u5206\u4eab\u5931\u8d25\uff01");
                shareListener(0);
                break;
        }
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Tencent handle, which is only created for QQ and QZone shares, before the
        // activity is destroyed.
        if (null != mTencentShareAPI) {
            mTencentShareAPI.releaseResource();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LD.i("onActivityResult:requestCode," + requestCode + ",resultCode:" + resultCode);
        // For request code 765 a resultCode of 0, equal to RESULT_CANCELED, adds a toast; the
        // activity finishes either way, and nothing is reported to the listener.
        if (requestCode == 765) {
            if (resultCode == 0) {
                ToolDialog.ShowToast(getApplicationContext(), "\u53d6\u6d88\u5206\u4eab\uff01");
            }
            finish();
        } else if (requestCode == Constants.REQUEST_QZONE_SHARE || requestCode == Constants.REQUEST_QQ_SHARE) {
            // QQ and QZone results are routed into qZoneShareListener, which reports the status
            // and finishes.
            Tencent.onActivityResultData(requestCode, resultCode, data, qZoneShareListener);
        }
    }
}
