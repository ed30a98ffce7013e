/*
 * Reuses ActUploadImage's load, upload and submit flow for a page where the server defines both
 * text fields and image slots. It starts with an empty list and rebuilds it in onLoaded from the
 * 1005 reply, with text items first and image items after them. AdapterImageResource supplies the
 * selected slot and validates the text for checkForm. It also returns the form values that
 * putExtraParams sends as a formtype JSON array.
 */
package com.melvilia.zuan.module.taskhall.uploadsource;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.melvilia.zuan.module.taskhall.uploadsource.bean.AdapterImageResource;
import com.melvilia.zuan.module.taskhall.uploadsource.bean.ItemImageUploade;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传资料: 服务器给出的文字项(formtype)和图片项一起提交
 */
public class ActUploadResource extends ActUploadImage {

    private AdapterImageResource adapterResource;

    /**
     * Opens the page for a result; the page finishes with RESULT_OK after a successful submit. No
     * title, maxLength or sample extras are needed, because this class overrides both methods that
     * read them.
     */
    public static void gotoActUploadResourceForResult(Activity activity, String taskId, String flowId, int requestCode) {
        Intent intent = new Intent(activity, ActUploadResource.class);
        intent.putExtra("tasks_id", taskId);
        intent.putExtra("tasks_flow_id", flowId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        return "上传资料";
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The list is still empty here and is filled only when the first load succeeds.
        adapterResource = new AdapterImageResource(this, list, handler);
        return adapterResource;
    }

    @Override
    protected int getItemSelectIndex() {
        return adapterResource.getItemSelectIndex();
    }

    /**
     * formtype: [{fild, name, tips, val, showcount}], images: [{demo, url}]
     */
    @Override
    protected void onLoaded(JSONObject data) {
        // Clearing first makes a reload replace every item instead of appending to the list.
        list.clear();
        JSONArray form = data.optJSONArray("formtype");
        for (int i = 0; form != null && i < form.length(); i++) {
            JSONObject f = form.optJSONObject(i);
            ItemImageUploade item = new ItemImageUploade();
            item.eName = f.optString("fild");
            item.cName = f.optString("name");
            item.tips = f.optString("tips");
            item.val = f.optString("val");
            item.text_1 = item.val;
            // showcount 1 also copies the value into text_2; any other value leaves text_2 null.
            item.text_2 = f.optInt("showcount") == 1 ? item.val : null;
            item.showCount = f.optInt("showcount");
            list.add(item);
        }
        JSONArray images = data.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject img = images.optJSONObject(i);
            ItemImageUploade item = new ItemImageUploade();
            item.item_type = ItemImageUploade.ITEM_TYPE.IMAGE;
            item.image_index = i;
            item.demo_url = img.optString("demo");
            item.url = img.optString("url");
            // optString gives an empty string for a missing url, so only a real URL marks the slot
            // as already uploaded.
            if (item.url.length() > 0) {
                item.status_upload = ItemImageUploade.STATUS_UPLOAD.sucess_upload;
            }
            list.add(item);
        }
    }

    @Override
    protected boolean checkForm() {
        // Text validation is left to the adapter; false stops commit before any upload starts.
        return adapterResource.checkAdapter();
    }

    @Override
    protected void putExtraParams(Map<String, String> map) {
        JSONArray form = new JSONArray();
        // Each form map becomes one JSON object, and the array is sent as a string.
        for (Map<String, String> f : adapterResource.getFormtype()) {
            form.put(new JSONObject(f));
        }
        map.put("formtype", form.toString());
    }
}
