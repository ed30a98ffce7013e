package com.melvilia.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvilia.tool.dialog.UserInfoDialog;
import com.melvilia.tool.dialog.anim.PopAnimationMoney;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Dialogs, toasts and pop-ups as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ToolDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        MelviliaTool.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void twoButtonDialogKeepsEachLabelOnItsButtonAndOnlyOkReports() {
        final View[] clicked = new View[1];
        ToolDialog.showTwoBtnDialog("确定删除吗？", activity, "删除", "", "再想想", v -> clicked[0] = v);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除", text(dialog, R.id.tv_title));
        assertEquals("确定删除吗？", text(dialog, R.id.tv_msm));
        assertEquals("确定", text(dialog, R.id.btn_ok));
        assertEquals("再想想", text(dialog, R.id.btn_no));

        dialog.findViewById(R.id.btn_no).performClick();
        assertNull(clicked[0]);
        assertFalse(dialog.isShowing());

        ToolDialog.showTwoBtnDialog("确定删除吗？", activity, "删除", "删除", "再想想", v -> clicked[0] = v);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除", text(dialog, R.id.btn_ok));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(clicked[0] != null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toastShowsItsText() {
        ToolDialog.ShowToast(activity, "保存成功");
        assertEquals("保存成功", toastText());
    }

    @Test
    public void phoneDialogTrimsToElevenDigitsAndRefusesAWrongNumber() {
        final Object[] phone = new Object[1];
        ToolDialog.showPhoneEditTextDialog(activity, v -> phone[0] = v.getTag());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText et = dialog.findViewById(R.id.et_msm);
        Button ok = dialog.findViewById(R.id.btn_ok);

        et.setText("23800138000");
        ok.performClick();
        assertNull(phone[0]);
        assertEquals("手机号码输入不正确", toastText());

        et.setText("138001380001");
        assertEquals("13800138000", et.getText().toString());
        ok.performClick();
        assertEquals("13800138000", phone[0]);
    }

    @Test
    public void userInfoWheelStartsOnTheStoredChoiceAndHandsOnThePickedOne() {
        final Object[] picked = new Object[1];
        UserInfoDialog dialog = new UserInfoDialog(activity, R.style.Theme_ToolCustomDialog);
        dialog.setShowType(1);
        dialog.setName("本科");
        dialog.show();
        dialog.setOnClickListener(v -> picked[0] = v.getTag());
        shadowOf(Looper.getMainLooper()).idle();

        WheelView wheel = dialog.findViewById(R.id.wheel_view);
        assertEquals(3, wheel.getSeletedIndex());
        wheel.scrollTo(0, (int) (40 * activity.getResources().getDisplayMetrics().density));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("高中", wheel.getSeletedItem());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("高中", picked[0]);
    }

    @Test
    public void coinBurstShowsOnlyWhenAnimationsAreOn() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        SPManager.setShowAnim(activity, false);
        new PopAnimationMoney(activity).showAsDropDown(anchor);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        SPManager.setShowAnim(activity, true);
        new PopAnimationMoney(activity).showAsDropDown(anchor);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
    }
}
