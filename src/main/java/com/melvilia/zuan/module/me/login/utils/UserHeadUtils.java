/*
 * Uploads a user's avatar to Alibaba OSS storage through AlibabaUtils, at a path built from the
 * user id, and then has UserInfo refresh its avatar. UploadUserHeadByFirstThirdLogin loads a
 * third-party avatar with Universal Image Loader, scales it to 160 by 160 and uploads it without
 * any UI, then posts an EBUploadAvadar event. UploadUserHead uploads bytes from the caller behind
 * a loading dialog, asks the server to refresh the CDN unless this is a registration, and then
 * runs ISetUserHead on the application handler. Both use getUidPath, which needs a numeric uid in
 * UserInfo.
 */
package com.melvilia.zuan.module.me.login.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolImages;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ToolImage;
import com.melvilia.tool.log.LD;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.login.login.bean.EBUploadAvadar;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.AlibabaUtils;
import com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils.IOSSInit;
import com.melvilia.zuan.utils.Config;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UserHeadUtils {


    /**
     * Prefix placed before the directory part in getUidPath; while it is empty, uid 12345 gives
     * "000/01/23/45_avatar_middle.jpg".
     */
    public static String avatarPath = "";

    /**
     * @param thirdAvatar 第三方登录拿到的头像替换
     */
    public static void UploadUserHeadByFirstThirdLogin(final Activity context, String thirdAvatar) {

        // A failed or cancelled load ends here, so nothing is uploaded and no event is posted.
        ImageLoader.getInstance().loadImage(thirdAvatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Any exception while scaling, encoding or starting the upload is printed and
                // dropped; this includes a non-numeric uid in getUidPath.
                try {
                    Bitmap thumb = ToolImage.zoomImage(loadedImage, (double) 160, (double) 160);
                    byte[] buf = ToolImages.Bitmap2Bytes(thumb);
                    // The thumbnail can be recycled here because the upload only uses the encoded
                    // bytes in buf.
                    thumb.recycle();
                    AlibabaUtils.getInstance().uploadeImage(context, Config.BASE_URL_API + "api/aliyun/keyid/jT0h02.html", buf, getUidPath(), new IOSSInit() {

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess() {
                            // On success the avatar is refreshed and the event is posted so that
                            // listeners can redraw.
                            UserInfo.getInstance().upDateAvatar(); //刷新头像
                            EventBus.getDefault().post(new EBUploadAvadar());
                        }

                        @Override
                        public void onProgress(long arg0, long arg1) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 上传用户头像
     */
    public static void UploadUserHead(final Activity context, byte[] buf, final ISetUserHead iSetUserHead, boolean isRegister) {
        // The dialog is dismissed in both onError and onSuccess.
        ToolDialog.showLoadingDialog(context, "加载中...");
        AlibabaUtils.getInstance().uploadeImage(context, Config.BASE_URL_API + "api/aliyun/keyid/jT0h02.html", buf,
                getUidPath(), new IOSSInit() {

                    @Override
                    public void onError() {
                        ToolDialog.dismissDialog();
                        ToolDialog.ShowToast(context, "替换头像失败");
                    }

                    @Override
                    public void onSuccess() {
                        ToolDialog.dismissDialog();
                        ToolDialog.ShowToast(context, "设置头像成功");
                        // The avatar path comes only from the uid, so a replacement keeps the same
                        // URL; the CDN is asked to refresh that URL unless the call comes from
                        // registration.
                        if (!isRegister) {
                            noticeService(); //通知刷新CDN
                        }
                        UserInfo.getInstance().upDateAvatar(); //刷新头像
                        // onsucess is posted to the application handler, so it runs on that
                        // handler's thread and not on the upload callback's thread.
                        AppMelvilia.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                iSetUserHead.onsucess();
                            }
                        });
                    }

                    @Override
                    public void onProgress(long arg0, long arg1) {

                    }
                });
    }

    /**
     * 更新用户头像后 通知后台CDN刷新
     */
    private static void noticeService() {
        // This reads the URL that UserInfo holds before upDateAvatar runs in UploadUserHead;
        // success and failure are only logged.
        String old = UserInfo.getInstance().getAvatar();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", old);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, Config.BASE_URL + "api/refresh.html", new IHttpRequest() {

            @Override
            public void onSucess(String result) {
                LD.d("刷新CDN成功");
            }

            @Override
            public void onError(String e) {
                LD.i("刷新CDN失败" + e);

            }
        });
    }

    /**
     * 获取用户头像地址
     */
    static String getUidPath() {
        // The uid is parsed as an int, zero-padded to nine digits and split 3/2/2/2, so "12345"
        // becomes "000012345" and then "000/01/23/45_avatar_middle.jpg". Only the first nine
        // characters are used, and a non-numeric uid throws NumberFormatException.
        String str = String.format("%09d", Integer.parseInt(UserInfo.getInstance().getUid()));
        String str1 = str.substring(0, 3);
        String str2 = str.substring(3, 5);
        String str3 = str.substring(5, 7);
        String str4 = str.substring(7, 9) + "_avatar_middle.jpg";
        String path = avatarPath + str1+"/"+str2+"/"+str3+"/"+str4;
        LD.i(path);
        return path;
    }

    /**
     * Called only when an upload succeeds; failures surface only as a toast.
     */
    public interface ISetUserHead {
        void onsucess();
    }
}
