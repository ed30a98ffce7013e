/*
 * Builds the JSON string sent as the common request header. system and phonename are always set.
 * App version, channel, cdkey, idkey and the login uid are added only when MelviliaTool.context is
 * set. Each call recomputes everything, so a new login shows up on the next call, and a failed put
 * still returns the keys already added.
 */
package com.melvilia.tool.http;

import android.content.Context;
import android.os.Build;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.Tools;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;

import org.json.JSONObject;

public class OKHttpUtils {

    /**
     * 每个请求都带的头 headerInfo: 应用版本、渠道、设备标识和登录用户的JSON
     */
    public static String getCommonHeader() {
        // Until MelviliaTool.context is set, the header holds only the two build fields.
        Context context = MelviliaTool.context;
        JSONObject header = new JSONObject();
        try {
            header.put("system", "Android" + Build.VERSION.RELEASE);
            header.put("phonename", Build.MODEL);
            if (context != null) {
                header.put("packname", context.getPackageName());
                header.put("vercode", Tools.getVersionCode(context));
                header.put("vername", Tools.getVersionName(context));
                header.put("channel", ChannelUtil.getChannel(context));
                header.put("cdkey", ToolMobile.getCDKey(context));
                header.put("idkey", IDKeyUtils.getIDkey(context));
                // uid is read from the login preference file and is "" when none is stored.
                header.put("uid", ToolFile.getShare("uid", "", context, ToolShareParference.SHARE_FILE_NAME_LOGIN));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return header.toString();
    }
}
