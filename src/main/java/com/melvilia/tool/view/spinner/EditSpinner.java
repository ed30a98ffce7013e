/*
 * An editable text field with a drop-down icon on its right: tapping the icon shows a popup list
 * from the adapter, and picking an item fills the field with that item's text. The popup exists
 * only after setAdapter, and the icon's tap area only after a drop-down drawable is set; without
 * either, touches behave as in a normal EditText.
 */
package com.melvilia.tool.view.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

/**
 * 可输入、也可从右侧下拉历史中选择的输入框
 */
public class EditSpinner extends EditText {
    private BaseAdapter adapter;
    private ListPopupWindow popup;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnShowListener onShowListener;
    private Drawable dropDownDrawable;

    public EditSpinner(Context context) {
        super(context);
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Each call replaces the popup with a new one anchored to this field.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        // Modal, so a touch outside closes the popup instead of reaching the field.
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is filled before the popup closes and before the outside listener is
                // told.
                selectItem(position);
                popup.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /** 选中下拉列表中的一项,把它填入输入框 */
    public void selectItem(int position) {
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            // String.valueOf turns the item into text through toString, and gives "null" for a
            // null item; positions outside the adapter are ignored.
            String text = String.valueOf(adapter.getItem(position));
            setText(text);
            // Puts the cursor after the inserted text.
            setSelection(text.length());
        }
    }

    public void setDropDownDrawable(Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables uses the bounds already set on the drawable, so they are set
            // here from its intrinsic size; the other overload uses the size it is given.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        dropDownDrawable = drawable;
        // The drawable goes in the right-hand slot; null removes it and turns off the icon's tap
        // area.
        setCompoundDrawables(null, null, drawable, null);
    }

    public void setDropDownDrawable(Drawable drawable, int width, int height) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        dropDownDrawable = drawable;
        setCompoundDrawables(null, null, drawable, null);
    }

    public void setDropDownDrawableSpacing(int spacing) {
        // Gap in pixels between the text and the icon.
        setCompoundDrawablePadding(spacing);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击右侧下拉图标时弹出列表
        if (event.getAction() == MotionEvent.ACTION_UP && dropDownDrawable != null && popup != null
                && event.getX() >= getWidth() - getPaddingRight() - dropDownDrawable.getBounds().width()) {
            // The tap counts when it lifts within the rightmost strip as wide as the icon plus the
            // right padding: with width 300, padding 10 and a 40 px icon, x from 250 upward opens
            // the list. The event is consumed, so the field does not handle it.
            popup.show();
            if (onShowListener != null) {
                onShowListener.onShow();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnShowListener {
        /**
         * Called each time a tap on the icon shows the popup.
         */
        void onShow();
    }
}
