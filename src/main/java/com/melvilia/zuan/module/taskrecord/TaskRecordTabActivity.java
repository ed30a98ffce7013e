/*
 * Hosts a TaskRecordTobTabFragment in frame_layout, taking the same instance back from the saved
 * state under the key "MainFragment" after recreation and storing it there again in
 * onSaveInstanceState. Half a second after onCreate it calls showBack so the fragment shows its
 * back button, and launch starts the activity as a new task.
 */
package com.melvilia.zuan.module.taskrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.zuan.R;

public class TaskRecordTabActivity extends FragmentActivity {

    private TaskRecordTobTabFragment mMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_record_tab_activity);
        TitleBarManager.newInstance(this).setStatusBarColor();
        if (savedInstanceState != null) {
            mMainFragment = (TaskRecordTobTabFragment) getSupportFragmentManager().getFragment(savedInstanceState, "MainFragment");
        } else {
            mMainFragment = new TaskRecordTobTabFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, mMainFragment).commit();
        // The delay gives the committed transaction time to run the fragment's onCreateView, since
        // showBack does nothing while the fragment has no rootView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMainFragment.showBack();
            }
        }, 500);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "MainFragment", mMainFragment);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, TaskRecordTabActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context passed in is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
