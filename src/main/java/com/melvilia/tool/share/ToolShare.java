/*
 * Builds and shows the share popups for an Activity, turns a tap on a share target into a share
 * link, and launches the share by one of several routes. A constructor reads the user's code from
 * login preferences, appends it to the caller's ItemShare url, and inflates one of three layouts:
 * a bottom sheet with a QR image, a sign-in popup or a world-cup popup. Each button handler fills
 * in the url if it is not already a link, by taking a template from the JSON-parsed ItemHttpShare
 * and replacing "[code]". It then either starts ActivityShare with the serialized ItemShare, hands
 * text to ShareUtils, or builds a QR composite image and sends it straight to the app with package
 * com.tencent.mm. All handlers share and mutate the single itemshare instance and the single pop
 * window.
 */
package com.melvilia.tool.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.download.utils.Constant;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.tool.stat.EventUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Each instance owns one popup and one ItemShare. Handlers write shareName, url and content on
 * that ItemShare before launching, so the values it holds are whatever the last tapped button left
 * there.
 */
public class ToolShare {
    private Activity context;
    private ItemShare itemshare;
    /**
     * The only popup. Each init method overwrites it, and destory sets it to null so that the next
     * show call rebuilds it.
     */
    private PopupWindow pop;
    /**
     * Stays hidden until the QR image finishes loading, and is then made visible on the UI thread.
     */
    private View quickCodeLayout;
    private LayoutInflater inflater;
    /**
     * Set only when the QR load succeeds. The save dialog reads it and does nothing while it is
     * still null.
     */
    private Bitmap quickCodeBitmap;
    /**
     * Read once per constructor from the login preferences under key "expand", with default "". It
     * is both appended to itemshare.url and substituted for "[code]" in every template.
     */
    private String code_user_yqm = "";
    /**
     * These static defaults are copied into each ItemShare as its fields are initialised. Changing
     * them affects only ItemShares created afterwards.
     */
    public static String content = "手游赚，玩玩游戏，签到分享就能赚钱,非常简单。";
    public static String title = "手游赚";
    public static String url = "";
    public static String url_logo = "http://p2.shareicon.example/images/share_icon.png";
    /**
     * Parsed lazily from the JSON string stored under "api_share_html". If parsing throws, it
     * stays null and every handler leaves itemshare.url exactly as it is.
     */
    private ItemHttpShare itemHttpShare;
    private int fromType;// 0 签到分享弹窗，其他 世界杯分享弹窗
    /**
     * The share target that a button sets on ItemShare.shareName before ActivityShare is started.
     */
    public enum ShareName {
        WX, WXCircle, QQ, QQZone, SINA;
    }

    /**
     * Appends the user code to the caller's ItemShare, which is mutated and not copied. With the
     * default url "" and code "abc", the url becomes "abc", which isHttpUrl rejects, so the first
     * tap replaces it with a template. Reusing one ItemShare in two ToolShare instances appends
     * the code twice. fromType stays 0 here, but this constructor builds the bottom-sheet layout.
     */
    public ToolShare(Activity context, ItemShare itemshare) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.itemshare = itemshare;
        code_user_yqm = ToolFile.getShare("expand", "", context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        this.itemshare.url += code_user_yqm;
        initPop();
    }

    /**
     * fromType 0 builds the sign-in popup; any other value builds the world-cup popup.
     */
    public ToolShare(Activity context, ItemShare itemshare, int fromType) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.itemshare = itemshare;
        code_user_yqm = ToolFile.getShare("expand", "", context, ToolShareParference.SHARE_FILE_NAME_LOGIN);
        this.itemshare.url += code_user_yqm;
        this.fromType = fromType;
        if (fromType == 0) {
            initPopupWindow();
        } else {
            initWordCupPop();
        }

    }

    /**
     * Toggles the popup. After destory it is rebuilt with initPop whatever fromType holds, so a
     * world-cup instance shown this way gets the bottom-sheet layout.
     */
    public void showAsDropDown() {
        if (pop == null) {
            initPop();
        }
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            // Anchored to the bottom of the activity's decor view. Because the window is
            // full-screen, the layout itself decides where the content appears.
            this.pop.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 显示中间
     */
    public void showAsDropDown2() {
        // Unlike showAsDropDown, this rebuild picks the layout from fromType, matching the second
        // constructor.
        if (pop == null) {
            if (fromType == 0) {
                initPopupWindow();
            } else {
                initWordCupPop();
            }
        }
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            this.pop.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /******************************************************************************************************
     * share
     ****************************************************************************************************/
    private void initPop() {
        // A failed parse is only printed. itemHttpShare stays null, so the next init call tries to
        // parse again.
        if (itemHttpShare == null) {
            try {
                itemHttpShare = (ItemHttpShare) ToolJson.Json2Object(
                        ToolShareParference.getShare("api_share_html", "", context), ItemHttpShare.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View view = inflater.inflate(R.layout.dialog_share, null);
        quickCodeLayout = view.findViewById(R.id.quick_code_layout);
        view.findViewById(R.id.share_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package check runs first. When the app is missing, a toast is shown and the
                // handler returns before shareName or url are touched.
                boolean isAppInstalled = CommonUtils.isAppInstalled(context, "com.tencent.mm");
                if (!isAppInstalled) {
                    ToolDialog.ShowToast(context, "没有安装微信，不能分享");
                    return;
                }
                itemshare.shareName = ShareName.WX;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getWX();
                        // A null template leaves the url as it was, for example the bare code
                        // appended by the constructor.
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                // Logged only after the install check passes, and logged before the share activity
                // starts.
                EventUtils.onEvent(context, "share_wx");
                startShareActviity();
            }
        });
        view.findViewById(R.id.share_wechat_circle_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAppInstalled = CommonUtils.isAppInstalled(context, "com.tencent.mm");
                if (!isAppInstalled) {
                    ToolDialog.ShowToast(context, "没有安装微信，不能分享");
                    return;
                }
                itemshare.shareName = ShareName.WXCircle;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getWXCircle();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                EventUtils.onEvent(context, "share_wx_circle");
                startShareActviity();
            }
        });
        view.findViewById(R.id.share_qq_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemshare.shareName = ShareName.QQ;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getQQ();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                EventUtils.onEvent(context, "share_qq");
                startShareActviity();
            }
        });

        view.findViewById(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemshare.shareName = ShareName.QQZone;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getQQZone();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                EventUtils.onEvent(context, "share_qq_qzone");
                startShareActviity();
            }
        });

        // This target sets shareName but logs no analytics event, unlike the other app buttons in
        // this popup.
        view.findViewById(R.id.share_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemshare.shareName = ShareName.SINA;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getSina();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                startShareActviity();
            }
        });

        // This handler does not set shareName and does not dismiss the popup; the text is passed
        // to ShareUtils.
        view.findViewById(R.id.share_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHttpShare != null) {
                    // As for the app buttons, a url that is not yet a link gets the default
                    // template.
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getDefault();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                ShareUtils.shareMessage(context, itemshare.content + " " + itemshare.url);
            }
        });

        view.findViewById(R.id.share_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getDefault();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                // The title is passed on its own; the body uses the same content-plus-url format
                // as the message share.
                ShareUtils.shareOthre(context, itemshare.title, itemshare.content + " " + itemshare.url);
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
        // Taps on the root view outside the buttons close the popup. Taps on a button are handled
        // by that button's own listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
        ImageView imageView = (ImageView) view.findViewById(R.id.quick_code_img);
        // The QR image is requested only when the WX template exists. Otherwise quickCodeLayout
        // stays hidden and the image click finds no bitmap.
        if (this.itemHttpShare != null && itemHttpShare.getWX() != null) {
        // The QR target is always the WX template filled with the user code, whatever
        // itemshare.url holds. It is URL-encoded so that characters such as '&' in the link do not
        // split the query string of the remote QR API.
        final String imageUrl = "http://qr.liantu.com/api.php?text=" + encodeUrl(itemHttpShare.getWX().url.replace("[code]", code_user_yqm));
        ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoderConfigUtils.newOptions(R.drawable.loading_big),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // Skips the visibility change when the activity is gone or finishing, and
                        // posts it to the UI thread.
                        if (context != null && !context.isFinishing()) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    quickCodeLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        // Stored even when the activity is finishing, so a later save still has a
                        // bitmap.
                        quickCodeBitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                });
        }
        // Answering yes before the QR has loaded does nothing, because quickCodeBitmap is still
        // null.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolDialog.showTwoBtnDialog("是否需要保存到相册？", context, "温馨提示"
                        , "是", "否", new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View view) {
                        if (quickCodeBitmap != null) {
                            saveImageToGallery(context, quickCodeBitmap);
                        }
                    }
                });
            }
        });


        // The window is full-screen and not focusable at construction. Focus, outside touch and a
        // background drawable are set straight after, which lets the window take key and
        // outside-touch events.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    private boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        return (url.startsWith("http") || url.startsWith("https://") || url.startsWith("http"));
    }

    /**
     * Form-encodes the string as UTF-8, so "a b&c" becomes "a+b%26c". If the encoding is reported
     * as unsupported, the raw string is returned.
     */
    private static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * 唤醒弹出菜单
     */
    public void initPopupWindow() {
        if (itemHttpShare == null) {
            try {
                itemHttpShare = (ItemHttpShare) ToolJson.Json2Object(
                        ToolShareParference.getShare("api_share_html", "", context), ItemHttpShare.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View view = inflater.inflate(R.layout.share_center_popup_layout, null);
        // Unlike initPop, the window is created before the listeners are attached. Either order
        // works because the listeners only read fields when tapped.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        view.findViewById(R.id.share_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAppInstalled = CommonUtils.isAppInstalled(context, "com.tencent.mm");
                if (!isAppInstalled) {
                    ToolDialog.ShowToast(context, "没有安装微信，不能分享");
                    return;
                }
                itemshare.shareName = ShareName.WX;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getWX();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                EventUtils.onEvent(context, "share_wx");
                startShareActviity();
            }
        });
        view.findViewById(R.id.share_wechat_circle_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAppInstalled = CommonUtils.isAppInstalled(context, "com.tencent.mm");
                if (!isAppInstalled) {
                    ToolDialog.ShowToast(context, "没有安装微信，不能分享");
                    return;
                }
                itemshare.shareName = ShareName.WXCircle;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = null;
                        // With fromType 0 the sign-in template is used for the circle share. For
                        // any other value the WX friend template is used instead.
                        if (fromType == 0) {
                            shareApiHtml = itemHttpShare.getWxcircleSign();
                        } else {
                            shareApiHtml = itemHttpShare.getWX();
                        }
                        if (shareApiHtml != null)
                            if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                EventUtils.onEvent(context, "share_wx_circle");
                startShareActviity();
            }
        });
        view.findViewById(R.id.share_qq_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemshare.shareName = ShareName.QQ;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getQQ();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                EventUtils.onEvent(context, "share_qq");
                startShareActviity();
            }
        });

        view.findViewById(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemshare.shareName = ShareName.QQZone;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = null;
                        // Same choice as the circle button: the sign-in template when fromType is
                        // 0, otherwise the regular QQ-zone template.
                        if (fromType == 0) {
                            shareApiHtml = itemHttpShare.getQQzoneSign();
                        } else {
                            shareApiHtml = itemHttpShare.getQQZone();
                        }
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                EventUtils.onEvent(context, "share_qq_qzone");
                startShareActviity();
            }
        });
        // Outside taps close the popup; there is no cancel button in this layout.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
    }

    /**
     * 世界杯分享
     */
    public void initWordCupPop() {
        if (itemHttpShare == null) {
            try {
                itemHttpShare = (ItemHttpShare) ToolJson.Json2Object(
                        ToolShareParference.getShare("api_share_html", "", context), ItemHttpShare.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View view = inflater.inflate(R.layout.dialog_share_world_cup_layout, null);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        view.findViewById(R.id.share_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAppInstalled = CommonUtils.isAppInstalled(context, "com.tencent.mm");
                if (!isAppInstalled) {
                    ToolDialog.ShowToast(context, "没有安装微信，不能分享");
                    return;
                }
                itemshare.shareName = ShareName.WX;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getWX();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                startShareActviity();
            }
        });
        view.findViewById(R.id.share_wechat_circle_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAppInstalled = CommonUtils.isAppInstalled(context, "com.tencent.mm");
                if (!isAppInstalled) {
                    ToolDialog.ShowToast(context, "没有安装微信，不能分享");
                    return;
                }
                itemshare.shareName = ShareName.WXCircle;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getWXCircle();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                // Overwrites the shared ItemShare's content with its title for both routes. The
                // change persists for any later button in this instance.
                itemshare.content = itemshare.title;
                // A value of 0 uses the normal ActivityShare route. Any other value builds or
                // reuses a composite image.
                if (itemshare.isShareImg == 0) {
                    startShareActviity();
                } else {
                    ToolDialog.ShowToast(context, "正在打开微信");
                    // 合成图按分享链接的 md5 缓存
                    String md5_url = Encrpty_MD5.getMd5(itemshare.url);
                    // The cache file name is the MD5 of the final share url, so the same link
                    // reuses the image that saveBitmap wrote earlier under the same name.
                    String imagePath = Constant.SDCard.getDownloadPath(MelviliaTool.context) + md5_url + ".png";
                    File imagefile = new File(imagePath);
                    if (imagefile.exists()) {
                        // A hit sends the cached image straight to the target component with an
                        // ACTION_SEND stream. ActivityShare is not involved and dismiss is not
                        // called.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagefile));
                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                        context.startActivity(intent);
                    } else {
                        // The current time is appended so each request URL is distinct and does
                        // not match an entry the image loader cached for an earlier URL.
                        String url = "http://qr.liantu.com/api.php?w=152&m=5&text=" + encodeUrl(itemshare.url) + "&time=" + System.currentTimeMillis();
                        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // If the QR download fails, the share falls back to the normal
                                // link share through ActivityShare.
                                startShareActviity();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Returns without any share when the activity is gone. The
                                // cancelled callback likewise does nothing.
                                if (context == null || context.isFinishing()) {
                                    return;
                                }
                                // The background image is looked up by the MD5 of the URL stored
                                // under "share_png". That file must already exist in the download
                                // directory; if it is absent, the link share is used instead.
                                String qrcodeUrl = SPManager.getValue(context, "share_png", "");
                                String qrcodeMd5 = Encrpty_MD5.getMd5(qrcodeUrl);
                                String imagePath = Constant.SDCard.getDownloadPath(context) + qrcodeMd5 + ".png";
                                File file = new File(imagePath);

                                if (file.exists()) {
                                    // decodeFile yields null for an unreadable file. mergeBitmap
                                    // then throws inside its try block and returns null, which
                                    // leads to the fallback below.
                                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                                    bitmap = mergeBitmap(bitmap, loadedImage);
                                    if (bitmap == null) {
                                        startShareActviity();
                                    } else {
                                        // Saved under md5_url, the same name checked before the
                                        // download, so the next tap with the same url takes the
                                        // cached branch.
                                        imagePath = saveBitmap(md5_url, bitmap);
                                        if (imagePath == null) {
                                            startShareActviity();
                                            return;
                                        }
                                        file = new File(imagePath);
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("image/*");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                                        context.startActivity(intent);
                                    }
                                } else {
                                    startShareActviity();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                }
            }
        });
        view.findViewById(R.id.share_qq_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemshare.shareName = ShareName.QQ;
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getQQ();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                startShareActviity();
            }
        });

        // Uses only the default template and the title and content-plus-url text; the popup is
        // left open.
        view.findViewById(R.id.share_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHttpShare != null) {
                    if (!isHttpUrl(itemshare.url)) {
                        ItemHttpShare.Share shareApiHtml = itemHttpShare.getDefault();
                        if (shareApiHtml != null) itemshare.url = shareApiHtml.url.replace("[code]", code_user_yqm);
                    }
                }
                ShareUtils.shareOthre(context, itemshare.title, itemshare.content + " " + itemshare.url);
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
    }

    /**
     * Does nothing when pop is null or not showing.
     */
    public void dissmiss() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * After this call a show method must rebuild the popup. pop is the only state cleared;
     * itemshare and itemHttpShare keep their values.
     */
    public void destory() {
        if (pop != null && pop.isShowing())
            pop.dismiss();
        pop = null;
    }

    /**
     * ItemShare travels as a Serializable extra under key "itemShare". The popup is dismissed only
     * after the activity start has been requested.
     */
    private void startShareActviity() {
        Intent intent = new Intent(context, ActivityShare.class);
        intent.putExtra("itemShare", itemshare);
        context.startActivity(intent);
        dissmiss();
    }

    /**
     * 保存图片到相册
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片

        File appDir = new File(Constant.SDCard.getDownloadPath(MelviliaTool.context));
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file is named after the user code, so every save for the same user overwrites one
        // file in the download directory.
        String fileName = code_user_yqm + ".jpg";
        File file = new File(appDir, fileName);

        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            // Shown only when compressing and closing succeed. Any IOException is printed and no
            // toast appears.
            ToolDialog.ShowToast(context, "二维码已经保存到" + appDir.getPath() + "文件夹下面");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast is sent even if the write failed, and it points at the saved file.
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * Draws the second bitmap over a copy of the first, 106 pixels above the bottom edge. For a
     * 600x900 background and a 152x152 QR, y = 900-152-106 = 642 and x = (600-152)/2 = 224. Any
     * exception, including a null input, yields null.
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(
                    firstBitmap.getWidth(),
                    firstBitmap.getHeight(),
                    firstBitmap.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(firstBitmap, new Matrix(), null);
            // The vertical offset leaves 53*2 pixels below the overlay. A negative result places
            // the overlay partly above the top edge.
            int height = firstBitmap.getHeight() - secondBitmap.getHeight() - 53 * 2;
            canvas.drawBitmap(secondBitmap, (firstBitmap.getWidth() - secondBitmap.getHeight()) / 2, height, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 保存二维码合成报图片
     */
    private String saveBitmap(String imageName, Bitmap bitmap) {
        // Returns the written file's path, or null when the stream cannot be opened or written.
        // Callers treat null as a reason to fall back to ActivityShare.
        File appDir = new File(Constant.SDCard.getDownloadPath(MelviliaTool.context));
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = imageName + ".png";
        File file = new File(appDir, fileName);

        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Written at quality 80 to the name given by the caller plus ".png".
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            }
            return file.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializable because it is passed to ActivityShare as an intent extra. Instance fields start
     * from ToolShare's static defaults at creation time.
     */
    public static class ItemShare implements Serializable {
        /**
         * Static, so a single value is shared by every ItemShare. Handlers set it just before
         * starting ActivityShare.
         */
        public static ShareName shareName = ShareName.SINA;
        public String title = ToolShare.title;
        public String content = ToolShare.content;
        public String url = ToolShare.url;
        public String url_logo = ToolShare.url_logo;
        /**
         * Read only by the world-cup circle button: 0 keeps the link share, and any other value
         * selects the composite-image route.
         */
        public int isShareImg;// 是否分享图片

        @Override
        public String toString() {
            // Reads the static shareName together with this instance's text fields, in the order
            // shareName, title, url, content, url_logo.
            return "shareName:" + shareName + "," + "title:" + title + ":url:" + url
                    + ",content:" + content + ",url_logo:" + url_logo;
        }
    }


}
