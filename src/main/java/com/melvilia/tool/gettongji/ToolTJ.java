/*
 * Sends every queued event from ToolTJDB in a single request. On an OK response it deletes only
 * rows up to the highest _id that was sent, so events saved while the request was in flight are
 * kept. isPosting stops a second doPost from starting while one is still running, and both
 * callbacks clear it.
 */
package com.melvilia.tool.gettongji;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传 ToolTJDB 里积累的统计事件, 成功后删除已上传的记录
 */
public class ToolTJ {

    private static boolean isPosting = false;

    public static synchronized void doPost() {
        if (MelviliaTool.context == null || isPosting) return;
        final ToolTJDB db = ToolTJDB.getInstance(MelviliaTool.context);
        JSONArray events = db.getAll();
        if (events.length() == 0) return;
        // getAll orders rows by _id, so the last item holds the highest id. optLong parses it from
        // the string that getAll stored. If ids 5–12 were sent, rows up to 12 are deleted and a
        // row 13 added meanwhile stays.
        final long lastId = events.optJSONObject(events.length() - 1).optLong("_id");
        Map<String, String> params = new HashMap<>();
        params.put("data", events.toString());
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // Set only after every early return, so a skipped call never leaves it stuck true.
        isPosting = true;
        ToolHttp.dopost(params, MelviliaTool.BASE_URL_API + "post/tongji.html", new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                // Cleared before the result is checked, so after a rejected response the rows stay
                // and the next doPost sends them again.
                isPosting = false;
                if (JSONUtils.isResponseOK(result)) {
                    db.deleteUpTo(lastId);
                }
            }

            @Override
            public void onError(String result) {
                isPosting = false;
            }
        });
    }
}
