// Stand-in for the fingermobi VJ offer SDK: the offer wall is not to be had, so init reports status -1.
package com.fingermobi.vj.activity;

import android.app.Activity;

public class QdiActivity extends Activity {
}
