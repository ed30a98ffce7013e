/*
 * Lets the user take a photo with the camera or pick one from the gallery, crops it to a 200x200
 * square, and posts the cropped file's path as a TakePhotoEvent on the default EventBus before
 * finishing. Callers start it through launchToTakePhoto or launchToGallery, which set the dealType
 * extra: 0 means camera and any other value means gallery. Storage and camera permissions are
 * checked first, and once they are held, startByDealType launches the picker. onActivityResult
 * then chains the picker result, the crop request and the event post. pickerStarted, fileUri and
 * imageUri are kept in the saved instance state, so a recreated activity can still handle a
 * returning picker result without launching the picker again.
 */
package com.melvilia.zuan.module.me.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.download.utils.Constant;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.login.event.TakePhotoEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class TakePhotoActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;


    /**
     * Pixel size of the cropped output, passed together with a 1:1 aspect ratio.
     */
    private static final int OUTPUT_X = 200;
    private static final int OUTPUT_Y = 200;

    /**
     * Where the camera writes the full photo; the name comes from the current time in
     * milliseconds, so each new instance gets its own file.
     */
    private File fileUri;
    /**
     * Fixed crop target that every crop reuses; it is deleted before each crop so the crop always
     * writes a fresh file.
     */
    private File fileCropUri;
    private Uri imageUri;
    private Uri cropImageUri;
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private int dealType;
    /**
     * Set once a picker is launched and saved in the instance state, so a recreated activity waits
     * for the result instead of launching again.
     */
    private boolean pickerStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // When the activity is recreated after a picker was launched, this restores the camera
        // file and URI, replacing the new timestamped file that initView just made. It also skips
        // initData, so no second permission check or picker starts, and onActivityResult then uses
        // the restored values.
        if (savedInstanceState != null && savedInstanceState.getBoolean("pickerStarted")) {
            pickerStarted = true;
            fileUri = new File(savedInstanceState.getString("fileUri"));
            imageUri = savedInstanceState.getParcelable("imageUri");
            dealType = getIntent().getIntExtra("dealType", 0);
            return;
        }
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pickerStarted", pickerStarted);
        // fileUri is not null here because initView sets it in onCreate before anything else runs.
        outState.putString("fileUri", fileUri.getPath());
        outState.putParcelable("imageUri", imageUri);
    }

    public void initView() {
        // The file names are appended directly to this path, so the path is expected to end with a
        // separator.
        String path = Constant.SDCard.getDownloadPath(this);
        fileUri = new File(path + System.currentTimeMillis() + ".jpg");
        fileCropUri = new File(path + "crop_photo.jpg");
    }

    public void initData() {
        dealType = getIntent().getIntExtra("dealType", 0);
        requestPermissions();
    }

    /**
     * 动态申请权限
     */
    private void requestPermissions() {
        // mPermissionGranted ends up true when at least one of the three permissions is missing,
        // and that is the case that triggers the request. Only when all three are already held
        // does the picker start right away.
        boolean mPermissionGranted = false;
        boolean permission = true;
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permission = false;
                break;
            }
        }
        mPermissionGranted = !permission;
        if (mPermissionGranted) {
            ActivityCompat.requestPermissions(getActivity(), permissions, 0);   //这个对话框是系统的，显示效果取决于系统版本
        } else {
            startByDealType();
        }
    }

    /**
     * Results are read by position: index 0 is checked for storage and index 2 for camera,
     * matching the order of the permissions array. A storage denial shows a dialog and returns
     * before the camera check; otherwise the picker starts only if camera access is granted. In
     * both dialogs the negative button finishes the activity and the positive one opens the app's
     * settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (permissions != null && grantResults != null) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {//存储
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setCancelable(false)
                            .setMessage("手游赚需要存储的权限，不开启将无法发布任务！")
                            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.launchAppDetailsSettings();
                        }
                    }).show();
                    return;
                }
            }
            if (Manifest.permission.CAMERA.equals(permissions[2])
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startByDealType();
            } else {
                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("手游赚需要打开相机的权限，不开启将无法发布任务！")
                        .setCancelable(false)
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.launchAppDetailsSettings();
                    }
                }).show();
            }
        }
    }

    private void startByDealType() {
        pickerStarted = true;
        if (dealType == 0) {
            //拍照
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(getActivity(), "com.melvilia.zuan.fileProvider", fileUri);
            } else {
                imageUri = Uri.fromFile(fileUri);
            }
            TakePhotoUtils.takePicture(getActivity(), imageUri, CODE_CAMERA_REQUEST);
        } else {
            //打开相册
            TakePhotoUtils.openPic(getActivity(), CODE_GALLERY_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out of the camera, gallery or crop screen,
        // closes the activity without posting an event.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    // A null path means the picked item could not be resolved to a file path, so
                    // the activity just closes.
                    String gallerPath = TakePhotoUtils.getPath(this, data.getData());
                    if (gallerPath == null) {
                        finish();
                        break;
                    }
                    Uri gallerUri = Uri.parse(gallerPath);

                    if (Build.VERSION.SDK_INT >= 24) {
                        Log.i("json", "getPath = " + gallerUri.getPath());
                        // On API 24 and above, the resolved path is wrapped again as a
                        // FileProvider content URI before it is passed to the crop activity.
                        gallerUri = FileProvider.getUriForFile(this, "com.melvilia.zuan.fileProvider", new File(gallerUri.getPath()));
                    }

                    if (fileCropUri.exists()) {
                        fileCropUri.delete();
                    }
                    // The crop output is a file URI for the fixed crop file, whose path the event
                    // reports later.
                    cropImageUri = Uri.fromFile(fileCropUri);
                    TakePhotoUtils.cropImageUri(this, gallerUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    break;
                case CODE_CAMERA_REQUEST:
                    if (fileCropUri.exists()) {
                        fileCropUri.delete();
                    }
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // For a camera result, the crop source is imageUri, which was restored from
                    // the instance state if the activity was recreated meanwhile.
                    TakePhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    Log.i("json", "syz imgPath = " + fileCropUri.getAbsolutePath());
                    TakePhotoEvent takePhotoEvent = new TakePhotoEvent();
                    // The event carries the absolute path of fileCropUri, the file that the crop
                    // step wrote.
                    takePhotoEvent.code = TakePhotoEvent.SUCCESS;
                    takePhotoEvent.photoPath = fileCropUri.getAbsolutePath();
                    EventBus.getDefault().post(takePhotoEvent);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * 拍照
     */
    public static void launchToTakePhoto(Context context) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("dealType", 0);
        intent.putExtra("useSystem", true);
        context.startActivity(intent);
    }

    /**
     * 相册
     */
    public static void launchToGallery(Context context) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("dealType", 1);
        context.startActivity(intent);
    }
}
