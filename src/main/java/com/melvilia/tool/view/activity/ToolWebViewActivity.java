/*
 * Prepends CSS to an HTML fragment so its images scale to the page width; null gives an empty
 * string.
 */
package com.melvilia.tool.view.activity;

/**
 * 网页相关的小工具(打开网页用 WebViewActivity.launch)
 */
public class ToolWebViewActivity {

    /**
     * 给html片段加上样式,使图片按屏幕宽度显示
     */
    public static String add100Width(String html) {
        if (html == null) {
            return "";
        }
        return "<style>img{max-width:100%;width:100%;height:auto;}</style>" + html;
    }
}
