/*
 * Turns a Throwable from a network call into a status code and a Chinese message. getExCode and
 * getExMessage test the same exception types in the same order, so each throwable maps to a
 * matching code and message pair. getExMessageWithCode and exToJson combine the two. An
 * HttpException keeps its own HTTP code, and its message is picked by code range in
 * getMessageInChinese.
 */
package com.melvilia.tool.http;

import org.xutils.ex.HttpException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * 网络异常抓取,转换
 */
public class HttpExceptionUtils {


    /**
     * 获取异常信息(状态码)
     */
    public static String getExMessageWithCode(Throwable ex) {
        if (ex == null) return "其他错误";
        // Example: an UnknownHostException gives "(code = 701) " followed by its fixed message.
        return "(code = " + getExCode(ex) +
                ") " + getExMessage(ex);
    }

    /**
     * 获取异常信息(提示)
     */
    public static String getExMessage(Throwable ex) {
        if (ex == null) return "其他错误";
        if (ex instanceof HttpException) {
            return getMessageInChinese((HttpException) ex);
        } else if (ex instanceof UnknownHostException) {
            return "当前网络不可用";
        } else if (ex instanceof UnknownServiceException) {
            return "服务器不存在";
        } else if (ex instanceof NullPointerException) {
            return "空指针";
        } else if (ex instanceof TimeoutException || ex instanceof SocketTimeoutException) {
            return "连接超时";
        }
        // Unlisted types fall back to the exception's own message, which can be null.
        return ex.getMessage();
    }

    /**
     * 获取异常状态码
     *
     * @return [-100其他错误 701域名不存在 702服务器不存在 703空指针 704连接超时]
     */
    public static String getExCode(Throwable ex) {
        if (ex == null) return "-100";
        if (ex instanceof HttpException) {
            // The HTTP status passes through as text, e.g. 503 gives "503".
            return ((HttpException) ex).getCode() + "";
        } else if (ex instanceof UnknownHostException) {
            return "701";
        } else if (ex instanceof UnknownServiceException) {
            return "702";
        } else if (ex instanceof NullPointerException) {
            return "703";
        } else if (ex instanceof TimeoutException || ex instanceof SocketTimeoutException) {
            return "704";
        }
        return "-100";

    }

    /**
     * 转换成json
     */
    public static String exToJson(Throwable ex) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", getExCode(ex));
            json.put("message", getExMessage(ex));
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        // A null throwable still yields an object, with code -100 and the fallback text, since
        // both helpers handle null.
        return json.toString();
    }


    private static String getMessageInChinese(HttpException ex) {
        if (ex == null) return "其他错误";
        try {
            int code = ex.getCode();
            // Codes below 300 match no branch and fall through to ex.getMessage(); every code from
            // 400 to 499 gets one fixed text, and 500 and above another.
            if (code < 200) {

            } else if (code < 300) {

            } else if (code < 400) {
                return "服务器重定向";

            } else if (code < 500) {
                return "服务器找不到请求404";

            } else {
                return "服务器内部错误";
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        return ex.getMessage();
    }
}
