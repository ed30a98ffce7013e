/*
 * Empty activity extending BaseActivity, adding no fields or methods.
 */
package com.melvilia.zuan.module.taskhall.oneyuantask;

import com.melvilia.zuan.base.BaseActivity;

public class OneYuanVerticalViewPagerActivity extends BaseActivity {

}
