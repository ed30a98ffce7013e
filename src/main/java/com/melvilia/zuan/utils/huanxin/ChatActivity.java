/*
 * Hosts the customer-service chat screen as a partly see-through sheet. It reads the target IM
 * account from the intent extras and attaches one CustomChatFragment under the tag "chatFragment".
 * It fades in a dark backdrop and sizes a top strip to a fifth of the screen height; tapping the
 * strip closes the screen. The static instance field and HuanXinUtil.isChatActivityFinishing are
 * set in onCreate and reset in onDestroy, so other code can tell whether the screen is live.
 */
package com.melvilia.zuan.utils.huanxin;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melvilia.tool.Tools;
import com.melvilia.zuan.R;
import com.hyphenate.helpdesk.easeui.recorder.MediaManager;
import com.hyphenate.helpdesk.easeui.ui.BaseActivity;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;

public class ChatActivity extends BaseActivity {

    /**
     * Set in onCreate and nulled in onDestroy, so it holds the live activity or null.
     */
    public static ChatActivity instance;
    String toChatUsername;
    private ChatFragment chatFragment;

    private View topLayout, frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        instance = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Kept so onNewIntent can tell whether a new intent targets the same conversation.
            toChatUsername = bundle.getString("extra_service_im_number");
        }

        // Looking up the tag first reuses a fragment that the FragmentManager restored after
        // recreation, so a second copy is not stacked on top of it.
        chatFragment = (CustomChatFragment) getSupportFragmentManager().findFragmentByTag("chatFragment");
        if (chatFragment == null) {
            chatFragment = new CustomChatFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, chatFragment, "chatFragment").commit();
        }

        HuanXinUtil.isChatActivityFinishing = false;

        // Window.setStatusBarColor exists from API 21. The layout flags let content draw under the
        // status bar, which is now transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        topLayout = findViewById(R.id.top_layout);
        frameLayout = findViewById(R.id.frame_layout);
        // Animates the backdrop alpha from 0 to 80 out of 255 over 1.5 s, so it ends at about 31%
        // black.
        ValueAnimator va = ValueAnimator.ofInt(0, 80);
        va.setDuration(1500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                frameLayout.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        });
        va.start();
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        // Integer math: on a 1920 px tall screen the strip is 1920 * 1 / 5 = 384 px.
        layoutParams.height = Tools.getScreenHeight(this) * 1 / 5;
        topLayout.setLayoutParams(layoutParams);
        topLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the dark backdrop before the exit animation runs.
                frameLayout.setBackgroundColor(Color.parseColor("#00000000"));
                finish();

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder library's MediaManager resources when the chat screen is
        // destroyed.
        MediaManager.release();
        instance = null;
        // True from here until the next onCreate sets it back to false.
        HuanXinUtil.isChatActivityFinishing = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String username = intent.getStringExtra("extra_service_im_number");
        // If the account is the same, the screen stays and keeps the new intent. If the account
        // differs, this screen finishes and a new one starts from the intent, so the fragment is
        // rebuilt for that account.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        frameLayout.setBackgroundColor(Color.parseColor("#00000000"));
        // Lets the fragment handle the back press before the activity handles it.
        if (chatFragment != null) {
            chatFragment.onBackPressed();
        }
        super.onBackPressed();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, every exit that calls it, such as the top-strip tap, plays
        // bottom_out instead of the default transition.
        overridePendingTransition(0, R.anim.bottom_out);
    }


}
