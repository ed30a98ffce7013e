/*
 * Shows the About screen: onCreate inflates the layout, wires the views and tints the title bar.
 * The version text comes from CommonUtils, and the group number and support QQ number come from
 * SPManager, so what is shown depends on values stored earlier. Each row's click handler does one
 * of three things: it copies an account name to the clipboard, opens QQ through a custom URI, or
 * opens a page in WebViewActivity. The static helpers let other code join the QQ group or open
 * this screen without an instance.
 */
package com.melvilia.tool.download.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.download.base.BaseActivity;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.view.activity.WebViewActivity;

/**
 * About阅赚助手
 *
 */
public class AboutActivity extends BaseActivity {
	
	private View weixinLayout;
	private View governmentFansLayout;
	private TextView qqGroupNum;
	private TextView version;
	private View managerQQLayout;
	private TextView qqKeFuNumber;
	private View louriGovernmentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since every findViewById there reads from it.
		setContentView(R.layout.about_activity);
		initView();
		ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
	}

	@SuppressLint("NewApi")
	private void initView() {
		TitleBarManager.newInstance(getActivity()).setBack().setTitle("关于");
		version = (TextView) findViewById(R.id.version);// 版本号
		weixinLayout = findViewById(R.id.weixin_layout);// 公众号
		governmentFansLayout = findViewById(R.id.government_fans_layout);// 官方粉丝群
		managerQQLayout = findViewById(R.id.manager_qq_layout);// 联系小管家QQ
		louriGovernmentLayout = findViewById(R.id.luori_government_layout);// 官网
		qqGroupNum = (TextView) findViewById(R.id.qq_group_num);// 专属群
		qqKeFuNumber = (TextView) findViewById(R.id.kefu_qq_number);// 客服QQ
		
		version.setText(CommonUtils.getVersionName(getActivity()));
		qqGroupNum.setText(SPManager.getQQGroupNum(getActivity()));
		version.setGravity(Gravity.CENTER);
		weixinLayout.setOnClickListener(new View.OnClickListener() {// 公众号
			
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText("EXAMPLEACCOUNT");
				showToast("公众号复制成功");
			}
		});
		governmentFansLayout.setOnClickListener(new View.OnClickListener() {// 官方粉丝群
			
			@Override
			public void onClick(View v) {
				joinQQGroup(AboutActivity.this);
			}
		});
		managerQQLayout.setOnClickListener(new View.OnClickListener(){// 联系小管家QQ
			
			@Override
			public void onClick(View v) {
				try {
				    // The support number is read under the key qq_kefu_number with a fallback
				    // default, the same lookup used for the number shown on screen, so the chat
				    // opened matches the displayed number. Any failure, such as no app handling
				    // the URI, is swallowed and the tap does nothing.
				    String url= "mqqwpa://im/chat?chat_type=wpa&uin=" + SPManager.getValue(getActivity(), "qq_kefu_number", "100000000");
				    startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(url)));
				} catch (Exception e) {
				}
			}
		});
		louriGovernmentLayout.setOnClickListener(new View.OnClickListener(){// 官网
			
			@Override
			public void onClick(View v) {
				startToWebViewActivity(getString(R.string.luori_government_network), "http://www.website.example/");
			}
		});
		qqKeFuNumber.setText(SPManager.getValue(getActivity(), "qq_kefu_number", "100000000"));
	}
	
	private void startToWebViewActivity(String title, String url) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.setClass(getActivity(), WebViewActivity.class);
		startActivity(intent);
	}
	
	private void startToBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	/****************
	 * 发起添加群流程。
	 * 
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public static boolean joinQQGroup(Activity context) {
		String key = SPManager.getQQGroupKey(context);
		Intent intent = new Intent();
		// The group key from SPManager is appended as the final parameter of an already
		// URL-encoded link carried inside the QQ URI.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
	
	public static void launch(Context ctx) {
		if (ctx == null) {
			return;
		}
		Intent intent = new Intent(ctx, AboutActivity.class);
		// The new-task flag lets a non-Activity Context, such as an application context, start
		// this screen; a null Context returns above without doing anything.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
