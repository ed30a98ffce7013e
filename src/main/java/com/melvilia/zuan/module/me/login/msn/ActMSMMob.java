/*
 * Requests an SMS verification code for `phone` from the server and checks the user's typed code
 * against codes stored on the device. `sendMsmByService` posts the phone number with an RSA
 * encryption flag. When the response status is "0", it records the returned code in shared
 * preferences under the phone number. The value is a comma-separated list that keeps the newest
 * code last and holds at most ten entries. `submitVerificationCode` accepts any code in that list.
 * Every outcome goes to the base class callbacks, which post to its handler.
 */
package com.melvilia.zuan.module.me.login.msn;

import android.text.TextUtils;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMSMMob extends BaseVerificationCode {

    @Override
    protected void initDate() {

    }

    private boolean isSendMSMLoacal = false;

    @Override
    protected void sendMsm() {
        // The loading dialog is dismissed by the base handler when either `getVerficationCodeOk`
        // or `getVerficationCodeError` fires.
        ToolDialog.showLoadingDialog(this, "发送短信中，请稍后...");
        sendMsmByService();
    }

    @Override
    protected void submitVerificationCode() {
        String shareCode = ToolShareParference.getShare(phone, "", getApplicationContext());
        String code = etMsm.getText().toString();

        // When nothing is stored, the default "" splits into a single empty entry, so a non-empty
        // typed code does not match and the error path runs.
        List<String> codelist = Arrays.asList(shareCode.split(","));

        if (codelist.contains(code)) {
            SubmitVerficationCodeOK();
        } else {
            SubmitVerficationCodeERROR();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void sendMsmByService() {
        isSendMSMLoacal = true;
        Map<String, String> header = new HashMap<>();
        header.put("mobile", phone);
        header.put("tpl", "1");
        header.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(getActivity(), header, HttpUrl.getInstance().getUrl(1058), new IHttpRequest() {
            @Override
            public void onSucess(String data) {
                try {
                    // A null item or null status throws here or on the next line; the catch below
                    // then leads to `getVerficationCodeError`.
                    ItemSMS item = (ItemSMS) ToolJson.Json2Object(data, ItemSMS.class);

                    if (item.status.equals("0")) {
                        String shareCode = ToolShareParference.getShare(phone, "", getApplicationContext());
                        StringBuffer sb = new StringBuffer();
                        String codeResults;
                        if (!TextUtils.isEmpty(shareCode)) {
                            // Rebuilds the stored list so the new code appears once, at the end.
                            // For example, stored "1111,2222,3333" with new code "2222" becomes
                            // "1111,3333,2222".
                            String[] codes = shareCode.split(",");
                            if (codes.length > 0) {
                                List<String> codelist = new ArrayList<>();
                                for (int i = 0; i < codes.length; i++) {
                                    // An old entry is kept only when the response carries a
                                    // non-empty code that differs from it, which drops a repeat of
                                    // the new code.
                                    if (!TextUtils.isEmpty(item.code) && !item.code.equals(codes[i])) {
                                        codelist.add(codes[i]);
                                    }
                                }
                                // Trims from the front, discarding the oldest entries, to leave
                                // room for the new code. This keeps the saved list at ten codes or
                                // fewer.
                                while (codelist.size() > 9) {
                                    codelist.remove(0);
                                }

                                if (!TextUtils.isEmpty(item.code)) {
                                    codelist.add(item.code);
                                }
                                for (int i = 0; i < codelist.size(); i++) {
                                    sb.append(codelist.get(i)).append(",");
                                }

                                // Drops the trailing comma added after the last element.
                                codeResults = sb.substring(0, sb.length() - 1);
                            } else {
                                codeResults = item.code;
                            }
                        } else {
                            codeResults = item.code;
                        }
                        ToolShareParference.saveShare(phone, codeResults, getApplicationContext());
                        getVerficationCodeOk();
                        // Returning here keeps the success path from falling through to the error
                        // callback below.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getVerficationCodeError();
            }

            @Override
            public void onError(String error) {
                getVerficationCodeError();
            }
        });
    }

    /**
     * Filled by `ToolJson` from the response body. `status` "0" marks success and `code` is the
     * code that gets stored for later comparison.
     */
    private class ItemSMS {
        public String status;
        public String message;
        public String code;
    }

}
