/*
 * Popup that shows an HTML-formatted tip centred under an anchor view and dismisses itself three
 * seconds later through a CountDownTimer. Each show closes any visible popup first, re-measures
 * the content for the new text, and restarts the timer so the latest tip stays up for the full
 * three seconds.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvilia.zuan.R;

public class TipsPopupWindow extends PopupWindow {

    private TextView tipsTv;
    private View conentView;
    private Activity context;

    public TipsPopupWindow(Activity context) {
        super(context);
        this.context = context;
        initPopupWindow();
    }

    /**
     * Runs for 3000 ms with ticks every 1000 ms, which are ignored, and only onFinish acts by
     * dismissing. Field initializers run before the constructor body, so the timer already exists
     * when initPopupWindow runs.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long l) { }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.novice_exclusive_popup_window_layout, null);

        tipsTv = conentView.findViewById(R.id.tv_tips);

        setContentView(conentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let a tap outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);

        update();

        // Fully transparent background, so only the content layout's own drawing is visible.
        ColorDrawable dw = new ColorDrawable(0x0);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);
    }

    public void showPopWindow(View parent, String tips) {
        if (this.isShowing()) {
            dismiss();
        }
        tipsTv.setText(Html.fromHtml(tips));
        // This width is measured for the new text before showing.
        conentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // xPos holds the popup's measured width and yPos holds the anchor's width.
        int xPos = conentView.getMeasuredWidth();
        int yPos = parent.getWidth();
        // Shifts the popup by half the width difference, e.g. tips 200 and anchor 100 give
        // 50-100 = -50.
        showAsDropDown(parent, yPos / 2 - xPos / 2, 0);
        // Cancelling first stops a pending dismiss from an earlier show from cutting this tip
        // short.
        timer.cancel();
        timer.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
