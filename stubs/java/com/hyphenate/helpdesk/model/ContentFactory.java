// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class ContentFactory {
    /** A visitor filled from a JSON object of its fields (name, phone, nickName, description, companyName); empty for null. */
    public static VisitorInfo createVisitorInfo(String json) {
        VisitorInfo info = new VisitorInfo();
        if (json == null) {
            return info;
        }
        try {
            JSONObject o = new JSONObject(json);
            info.name(o.optString("name", null)).phone(o.optString("phone", null))
                    .nickName(o.optString("nickName", null)).description(o.optString("description", null))
                    .companyName(o.optString("companyName", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
