/*
 * Suggests full email addresses by joining the text before '@' with a fixed list of domain
 * suffixes. The dropdown adapter is rebuilt on every text change.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入邮箱时提示常用邮箱后缀
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    private static final String[] EMAIL_SUFFIX = {"@qq.com", "@163.com", "@126.com", "@sina.com", "@gmail.com", "@hotmail.com", "@sohu.com", "@139.com"};

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        // Threshold 1 lets suggestions appear after the first character.
        setThreshold(1);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String input = text == null ? "" : text.toString();
        if (input.length() == 0 || getContext() == null) {
            return;
        }
        // 已输入@时只提示匹配的后缀
        int at = input.indexOf('@');
        String name = at < 0 ? input : input.substring(0, at);
        // typed keeps the '@' itself so it can be compared directly with the suffixes; with no '@'
        // it is empty and every suffix matches.
        String typed = at < 0 ? "" : input.substring(at);
        List<String> list = new ArrayList<>();
        for (String suffix : EMAIL_SUFFIX) {
            // e.g. "bob@1" gives name "bob" and typed "@1", matching "@163.com", "@126.com" and
            // "@139.com". A suffix typed out exactly is left out.
            if (suffix.startsWith(typed) && !suffix.equals(typed)) {
                list.add(name + suffix);
            }
        }
        // A new adapter replaces the old one on every change, so the list always reflects the
        // current text.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, list));
    }
}
