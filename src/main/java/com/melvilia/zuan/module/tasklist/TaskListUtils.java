/*
 * Groups three list fragments for the task tabs. Each tells its base list which attr to request
 * ("0", "1" or "2"), along with a category string or a numeric types value that the hosting screen
 * sets before loading. FragmentTaskListAllDone shows a login prompt instead of loading when no
 * user is logged in.
 */
package com.melvilia.zuan.module.tasklist;

import android.view.View;

import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.tasklist.all.BaseFragmentTaskList;
import com.melvilia.zuan.module.tasklist.doing.BaseFragmentTaskListDoing;

public class TaskListUtils {


    public static class FragmentTaskListAllCanDo extends BaseFragmentTaskList {
        /**
         * Empty by default; the host sets it directly before calling loadDate.
         */
        public String category = "";

        @Override
        public String getAttr() {
            return "0";
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public String getCategory() {
            return category;
        }
    }


    public static class FragmentTaskListAllDoing extends BaseFragmentTaskListDoing {
        public int types = 0;

        /**
         * Only "hot" (0) and "quick" (1) are recognised; any other value, including "" and null,
         * gives 2. Calling equals on the literal keeps a null category from throwing.
         */
        public void setCategory(String category) {
            if ("hot".equals(category)) {
                types = 0;
            } else if ("quick".equals(category)) {
                types = 1;
            } else {
                types = 2;
            }
        }

        @Override
        public String getAttr() {
            return "1";
        }

        @Override
        public int getTypes() {
            return types;
        }
    }

    public static class FragmentTaskListAllDone extends BaseFragmentTaskList {
        public String category = "";

        @Override
        public String getAttr() {
            return "2";
        }

        @Override
        public String getCategory() {
            return category;
        }

        @Override
        public void loadDate() {
            // Without a login, the page shows an error state whose button opens the login screen,
            // and the base loading is skipped.
            if (!UserInfo.getInstance().isLogin()) {
                showError();
                setErrorTips("您还没有登陆哦");
                setRefreshText("点击登录");
                refresh(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActLogin.startLogin(getActivity());
                    }
                });
            } else {
                super.loadDate();
            }
        }
    }
}
