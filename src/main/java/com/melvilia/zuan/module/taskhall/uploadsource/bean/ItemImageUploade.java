/*
 * Holds the state of one form entry, either text or image. That state covers its upload status,
 * its progress in bytes, its local and server image sources, and the index used to pick its label.
 * The adapter reads and clears these public fields directly.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.bean;

import android.graphics.Bitmap;

public class ItemImageUploade {

    public enum ITEM_TYPE {
        TEXT,//普通文字输入框
        IMAGE//图片输入框
    }

    public enum STATUS_UPLOAD {
        before,
        uploading,
        sucess,//上传服务器成功
        sucess_upload,//提交服务器成功，这时该文件是需要从服务器读取的
        failed,

    }

    public ITEM_TYPE item_type = ITEM_TYPE.TEXT;
    public String eName = "";//字段名
    public String cName = "";//中文名
    public int showCount = 0;//是否必填项
    public String text_1;//左边文字
    public String text_2;//右边文字
    public String tips = "";//提示输入文字
    public String val = "";//默认值
    public STATUS_UPLOAD status_upload = STATUS_UPLOAD.before;
    /**
     * Default total of 100 keeps the progress bar's max above zero before the real size is known.
     */
    public long tooltleSize = 100;//单位是：Byte
    public long uploadSize = 0;//单位是：Byte
    public String path;//这是本地路径
    public byte[] bmbytes;//服务器文件流；有需求就这个和 path 同一个对象

    public int image_index = 0;//用于展示提交文字说明
    public String[] text_nums = { "第一张图", "第二张图", "第三张图", "第四张图", "第五张图", "第六张图", "第七张图"};
    public String[] text_nums_demo = { "示例图片一", "示例图片二", "示例图片三", "示例图片四", "示例图片五", "示例图片六", "示例图片七"};

    public String url;//这是上传后服务器端文件的url，只是用于显示
    public String demo_url;
    public Bitmap bm;//这是选择文件后显示的图片
    public String localPath;//预览后本地文件

    /**
     * Picks the label by image_index modulo 7; for example, index 8 gives "第二张图".
     */
    public String getImage_Text() {
        return  text_nums[image_index % text_nums.length];
    }

    public String getImage_Text_demo() {
        return  text_nums_demo[image_index % text_nums.length];
    }

    @Override
    public String toString() {
        return "url:" + url + ",demourl:" + demo_url;
    }

    /**
     * Resets only the upload and image fields and keeps item_type, eName, demo_url and
     * image_index. Strings become "" rather than null, so the adapter's TextUtils.isEmpty checks
     * treat the slot as empty.
     */
    public void clearItem() {
        status_upload = STATUS_UPLOAD.before;
        tooltleSize = 100;//单位是：Byte
        uploadSize = 0;//单位是：Byte
        path = "";//这是本地路径
        localPath = "";//这是本地预览文件路径
        bmbytes = null;//服务器文件流；有需求就这个和 path 同一个对象
        bm = null;
        url = "";//这是上传后服务器端文件的url，只是用于显示
    }
}
