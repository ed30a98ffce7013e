/*
 * Fixes the type code that each shared record list uses: two subclasses of BaseFragmentTaskList
 * return the strings "0" and "1" from getType, and one subclass of BaseFragmentTaskListDoing
 * returns 0 from getTypes.
 */
package com.melvilia.zuan.module.taskrecord;

import com.melvilia.zuan.module.taskrecord.all.BaseFragmentTaskList;
import com.melvilia.zuan.module.taskrecord.canyuzhong.BaseFragmentTaskListDoing;

public class TaskListUtils {


    public static class FragmentTaskRecordShenhezhong extends BaseFragmentTaskList {
        @Override
        public String getType() {
            return "0";
        }
    }

    public static class FragmentTaskRecordDoing extends BaseFragmentTaskListDoing {
        @Override
        public int getTypes() {
            return 0;
        }


    }


    public static class FragmentTaskRecordDone extends BaseFragmentTaskList {
        @Override
        public String getType() {
            return "1";
        }

    }


}
