/*
 * Login screen offering account and password login, one-tap quick register, and third-party login
 * through ThirdPlatform from the img_qq and img_wx buttons. On create it reads the optional
 * loginresult extra, builds the title bar and views, then asks the server (url id 1052) which
 * third-party entries to show and the email-registration flag. Password and third-party logins
 * both end in LoginUtils.doLogin with this activity as the ILoginView callback. onSucessDoFinish
 * posts a LoginEvent, then either returns RESULT_OK to the caller when loginresult is set or opens
 * TabHomeActivity. The platform field keeps the current third-party session so its callbacks and
 * onActivityResult can reach and release it.
 */
package com.melvilia.zuan.module.me.login.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.OkRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.EyeImageView;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.me.login.ActChangeTheLocation;
import com.melvilia.zuan.module.me.login.ActRegister;
import com.melvilia.zuan.module.me.login.login.bean.ILoginView;
import com.melvilia.zuan.module.me.login.login.bean.LoginUtils;
import com.melvilia.zuan.module.me.login.login.event.LoginEvent;
import com.melvilia.zuan.module.me.login.login.third.IPlatFormListener;
import com.melvilia.zuan.module.me.login.login.third.ThirdPlatform;
import com.melvilia.zuan.module.me.login.login.third.ThirdUser;
import com.melvilia.zuan.module.me.login.utils.QuickRegisterUtils;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.HttpUrl;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录页面
 */
@SuppressLint("HandlerLeak")
public class ActLogin extends BaseActivity implements View.OnClickListener,IPlatFormListener,ILoginView {
	private EditText etUser, etPassword;
	private ImageView imgDeleteUser, imgDeletePassword;// 取消按钮
	private TextView tvZhuce, tvXiugaimima;
	private EyeImageView imgEye;
	private Button btnRegister;
	/**
	 * Read from the loginresult extra, which startLoginForResult fills with "true"; whether it is
	 * empty decides between returning a result and going to TabHomeActivity.
	 */
	private String loginresult;// 是否需要返回最终页面
	private TextView quickLogin;
	/**
	 * Sent to LoginUtils.doLogin and as the logintype parameter; "0" for password login, replaced
	 * by a ThirdPlatform TYPE_ constant before a third-party login.
	 */
	private String loginType = "0";
	private boolean isThirdLogin = false;
	/**
	 * Server flag set in postSign and forwarded to ActRegister as an extra; stays 0 if the request
	 * fails or the field is missing, since optInt defaults to 0.
	 */
	private int emailregister=0;
	/**
	 * Platform of the last img_qq or img_wx press; each of the three IPlatFormListener callbacks
	 * calls destoryPlatform on it, but the field itself is never set back to null.
	 */
	private ThirdPlatform platform;

	/**
	 * 眼睛显示状态隐藏状态点击事件
	 */
	View.OnClickListener OnClickListenerImageEye = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The clicked view is imgEye itself; its type is read after changeType, so type 0
			// after the toggle selects masked password input.
			EyeImageView eye = (EyeImageView) view;
			imgEye.changeType();
			if (eye.getType() == 0)
				etPassword
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			else
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			// Changing the input type can move the cursor, so it is put back at the end of any
			// text.
			String pass = etPassword.getText().toString();
			if (!TextUtils.isEmpty(pass)) {
				etPassword.setSelection(pass.length());
			}
		}
	};
	/**
	 * 关闭帐户输入框点击事件
	 */
	View.OnClickListener oclickListenerimgDeleteUser = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			etUser.setText("");
		}
	};
	/**
	 * 关闭密码输入框点击事件
	 */
	View.OnClickListener oclickListenerimgDeletePassword = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			etPassword.setText("");
		}
	};
	/**
	 * 跳转到注册页点击事件
	 */
	View.OnClickListener oclickListenertv_xinyonghuzhuce = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplication(), ActRegister.class);
			intent.putExtra("emailregister",emailregister);
			startActivity(intent);
		}
	};
	/**
	 * 跳转到忘记密码页点击事件
	 */
	View.OnClickListener oclickListenertv_wangji = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
			intent.putExtra("url", HttpUrl.getInstance().getUrl(1020));
			intent.putExtra("title", "找回密码");
			startActivity(intent);
		}
	};
	/**
	 * 登录按钮点击事件
	 */
	View.OnClickListener oclickListenerbtn_ok = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reset on each press because an earlier third-party attempt may have left loginType
			// at a TYPE_ value.
			loginType = "0";
			String user = etUser.getText().toString();
			String pass = etPassword.getText().toString();
			if (TextUtils.isEmpty(user)) {// 检查填写
				ToolDialog.ShowToast(ActLogin.this, "请输入账号");
				return;
			} else if (TextUtils.isEmpty(pass)) {
				ToolDialog.ShowToast(ActLogin.this, "请输入密码");
				return;
			}
            // This fixed account and password pair skips validation and the network, opening
            // ActChangeTheLocation instead of logging in.
            if(user.equals("888888")&&pass.equals("888888")) {
                Intent i = new Intent(getApplicationContext(), ActChangeTheLocation.class);
                startActivity(i);
                ToolDialog.ShowToast(getApplicationContext(), "进入测试通道");
                return;
            }
			// Checked only after both fields are known to be non-empty; the message states the 6
			// to 12 letter-or-digit rule.
			if (!Tools.checkPswd(pass)) {
				ToolDialog.ShowToast(ActLogin.this, "密码输入错误，密码必须为6~12位英文字母或数字");
				return;
			}

			HashMap<String, String> params = new HashMap<String, String>();// 设置请求参数
			params.put("username", user);
			params.put("password", pass);
			params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);//需加密
			// The activity serves as both the context and the ILoginView that receives the
			// outcome.
			LoginUtils.doLogin(ActLogin.this,params,ActLogin.this,loginType);
		}
	};

	TextWatcher passwordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String pass = s.toString();
			// INVISIBLE rather than GONE, so the clear icon keeps its layout space while the field
			// is empty.
			if (TextUtils.isEmpty(pass)) {
				imgDeletePassword.setVisibility(View.INVISIBLE);
			} else {
				imgDeletePassword.setVisibility(View.VISIBLE);
			}
		}
	};

	TextWatcher userTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same rule as the password field, here driving imgDeleteUser.
			String pass = s.toString();
			if (!TextUtils.isEmpty(pass)) {
				imgDeleteUser.setVisibility(View.VISIBLE);
			} else {
				imgDeleteUser.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * 提供有返回值的跳转
	 * 
	 * @param context
	 * @param requestCode
	 */
	public static void startLoginForResult(Context context, int requestCode) {
		Intent intent = new Intent(context, ActLogin.class);
		intent.putExtra("loginresult", "true");
		intent.setClass(context, ActLogin.class);
		// From an Activity the screen is started for a result with requestCode. Any other Context
		// cannot receive a result, so it starts in a new task and requestCode is unused.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	/**
	 * 直接跳转
	 * @param context
	 */
	public static void startLogin(Context context){
		Intent intent = new Intent(context,ActLogin.class);
		intent.setClass(context, ActLogin.class);
		// NEW_TASK lets callers pass a non-Activity Context; no loginresult extra is set, so
		// leaving this screen leads to TabHomeActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		Bundle extras = getIntent().getExtras();
		// Without extras loginresult stays null, which TextUtils.isEmpty treats the same as empty.
		if (extras != null) {
			loginresult = extras.getString("loginresult");
		}
		initTitle();
		initView();
		ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
		// Called after initView, so the layout_qq, layout_wx and layout_sina views exist when the
		// response arrives.
		postSign();
	}

	private void postSign(){
		HashMap<String, String> params = new HashMap<String, String>();// 设置请求参数
		ToolHttp.doget(params,HttpUrl.getInstance().getUrl(1052), new IHttpRequest() {

			@Override
			public void onSucess(String str) {
				try{
					JSONObject json = new JSONObject(str);
					int status = json.optInt("status");
					// Flags apply only for status 0; each entry is shown when its value is 1, and
					// a missing key reads as 0, which leaves that entry as the layout set it.
					if(status == 0){
						// If data is absent, optJSONObject returns null and the next call throws,
						// landing in the catch that hides all three entries.
						JSONObject data = json.optJSONObject("data");
						if(data.optInt("qq")==1){
							findViewById(R.id.layout_qq).setVisibility(View.VISIBLE);
						}
						if(data.optInt("wx")==1){
							findViewById(R.id.layout_wx).setVisibility(View.VISIBLE);
						}
						if(data.optInt("sina")==1){
							findViewById(R.id.layout_sina).setVisibility(View.VISIBLE);
						}
						if(data.optInt("sina")==1){
							findViewById(R.id.layout_sina).setVisibility(View.VISIBLE);
						}
						emailregister = data.optInt("emailregister");
					}
				}catch(Exception e){
					findViewById(R.id.layout_qq).setVisibility(View.GONE);
					findViewById(R.id.layout_wx).setVisibility(View.GONE);
					findViewById(R.id.layout_sina).setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("登录");
		ImageView imgBack = (ImageView) findViewById(R.id.title_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow follows the same result-or-home choice as the system back key.
				onBackPressed();
			}
		});
		findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_right_text).setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Without loginresult, back opens TabHomeActivity instead of only closing; with it, the
		// caller gets RESULT_CANCELED.
		if (TextUtils.isEmpty(loginresult)) {// 无返回状态，直接去首页，有的话直接返回
			startActivityTabBase();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	private void startActivityTabBase(){
		Intent intent = new Intent(getApplicationContext(),TabHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		// The transition is set right after startActivity so it applies to this switch, and then
		// the login screen finishes.
		this.overridePendingTransition(R.anim.in_left, R.anim.out_right);
		ActLogin.this.finish();
	}

	private void initView() {
		quickLogin = (TextView) findViewById(R.id.quick_login);
		quickRegister = (TextView) findViewById(R.id.btn_zhuce);
		imgEye = (EyeImageView) findViewById(R.id.img_passowrd_eye);
		imgEye.setOnClickListener(OnClickListenerImageEye);
		// Type is set to 1, then performClick runs the eye listener once, which toggles the type
		// and applies the matching input type. etPassword must be bound before this click because
		// the listener uses it.
		imgEye.setType(1);
		etPassword = (EditText) findViewById(R.id.et_password);
		imgEye.performClick();
		etUser = (EditText) findViewById(R.id.et_user);
		imgDeleteUser = (ImageView) findViewById(R.id.img_delete_user);
		imgDeleteUser.setOnClickListener(oclickListenerimgDeleteUser);
		imgDeleteUser.setClickable(true);
		imgDeletePassword = (ImageView) findViewById(R.id.img_delete_password);
		imgDeletePassword.setOnClickListener(oclickListenerimgDeletePassword);
		imgDeletePassword.setClickable(true);
		etUser.addTextChangedListener(userTextWatcher);
		etPassword.addTextChangedListener(passwordTextWatcher);
		// Prefills the username saved in the login preference file, or an empty string if none; a
		// non-empty name puts the cursor at its end.
		String user = ToolFile.getShare("username","",this, ToolShareParference.SHARE_FILE_NAME_LOGIN);
		etUser.setText(user);
		if (!TextUtils.isEmpty(user)) {
			etUser.setSelection(user.length());
		}

		// Config.isTheMarket only hides the register link; its click listener is still attached
		// below.
		if(Config.isTheMarket){
			quickRegister.setVisibility(View.GONE);
		}else{
			quickRegister.setVisibility(View.VISIBLE);
		}
		quickRegister.setOnClickListener(oclickListenertv_xinyonghuzhuce);
		findViewById(R.id.tv_wangji).setOnClickListener(oclickListenertv_wangji);
		findViewById(R.id.btn_ok).setOnClickListener(oclickListenerbtn_ok);
		// The third-party icons route to this activity's onClick(View).
		findViewById(R.id.img_sina).setOnClickListener(this);
		findViewById(R.id.img_qq).setOnClickListener(this);
		findViewById(R.id.img_wx).setOnClickListener(this);
		
		quickLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both callbacks dismiss the loading dialog; an OK response continues through the
				// same onSucessDoFinish path as a normal login.
				ToolDialog.showLoadingDialog(getActivity(), "请求中...");
				QuickRegisterUtils.quickRegister(getActivity(),new IHttpRequest() {
					
					@Override
					public void onSucess(String str) {
						ToolDialog.dismissDialog();
						if (ToolJson.isResponseOK(str)) {
							onSucessDoFinish();
						} else {
							ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(str));
						}
					}
					
					@Override
					public void onError(String error) {
						ToolDialog.dismissDialog();
						// The error string goes through ToolJson.getResponseMessage, just as a
						// response body does.
						ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(error));
					}
				});
			}
		});
	}
	
	
	private TextView quickRegister;
	
	
	
	

	@Override
	public void onClick(View view) {
		// For img_qq and img_wx it shows a loading dialog, records the login type and sets
		// isThirdLogin. It then gets a platform for that name, registers this activity as its
		// listener and starts its login.
		switch(view.getId()){
		case R.id.img_qq:
			ToolDialog.showLoadingDialog(this, "正在转入第三方登录...");
			loginType = ThirdPlatform.TYPE_QQ;
			isThirdLogin = true;
			platform = ThirdPlatform.getPlatFram(ThirdPlatform.NAME_QQ);
			platform.setiPlatFormListener(this);
			platform.doLogin(ActLogin.this);
			break;
		case R.id.img_wx:
			// The package check for com.tencent.mm comes first, so when it is missing no dialog is
			// shown and loginType is left unchanged.
			if(!ToolsApp.isInstall(getApplicationContext(),"com.tencent.mm")){
				ToolDialog.ShowToast(getApplicationContext(), "没有安装微信，不能使用微信登录");
				return;
			}
			ToolDialog.showLoadingDialog(this, "正在转入第三方登录...");
			loginType = ThirdPlatform.TYPE_WX;
			isThirdLogin = true;
			platform = ThirdPlatform.getPlatFram(ThirdPlatform.NAME_WX);
			platform.setiPlatFormListener(this);
			platform.doLogin(ActLogin.this);
			break;
		}
	}

	@Override
	public void onSucessLogin(ThirdUser user) {
		// The platform is released first, whatever the outcome.
		if(platform!=null){
			platform.destoryPlatform();
		}
		// Only the null case dismisses the loading dialog here; otherwise this method leaves it
		// showing while LoginUtils.doLogin runs.
		if(user==null){
			ToolDialog.dismissDialog();
			ToolDialog.ShowToast(this, "登录失败！");
			return;
		}
		//得到信息，登陆
		HashMap<String, String> params = new HashMap<String, String>();// 设置请求参数
		params.put("userid",user.userid);
		params.put("nickname",user.nickname);
		params.put("avatar",user.avatar);
		params.put("gender",user.gender);
		params.put("appid","2");
		params.put("logintype",loginType);
		// The userkey is the MD5 of userid followed directly by loginType; for userid u and type t
		// the hashed string is u then t.
		params.put("userkey",Encrpty_MD5.getMd5(user.userid+loginType));
		params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);//需加密
		Log.i("shouyouzhuan","userid = " + user.userid);
		Log.i("shouyouzhuan","nickname = " + user.nickname);
		LoginUtils.doLogin(this,params,ActLogin.this,loginType);
	}

	@Override
	public void onCancleLogin() {
		if(platform!=null){
			platform.destoryPlatform();
		}
		ToolDialog.dismissDialog();
		ToolDialog.ShowToast(getApplicationContext(), "取消登录");
	}

	@Override
	public void onError() {
		if(platform!=null){
			platform.destoryPlatform();
		}
		ToolDialog.dismissDialog();
		ToolDialog.ShowToast(getApplicationContext(), "登录失败");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		if(platform!=null){
			// Only a QQ platform has the result forwarded, to Tencent.onActivityResultData along
			// with its uiListener.
			if(platform.isForQQLogin()){
				Tencent.onActivityResultData(requestCode, resultCode, data, platform.uiListener);//qq登录回调
			}
		}
	}

    @Override
    public void onLoiginEroor(String code, String error) {
        // An empty server message falls back to OkRequest.error_service.
        if (TextUtils.isEmpty(error)) {
            ToolDialog.ShowToast(getApplicationContext(), OkRequest.error_service);
        } else {
            ToolDialog.ShowToast(getApplicationContext(), error);
        }
    }

    @Override
	public void onSucessDoFinish() {
		// The LoginEvent is posted before either exit path, so subscribers hear of the login
		// whether the screen returns a result or opens TabHomeActivity.
		EventBus.getDefault().post(new LoginEvent(1));//登录了
		if(!TextUtils.isEmpty(loginresult)){//有返回的话，登录直接返回
			setResult(RESULT_OK);
			finish();
		}else{//无直接去首页
			startActivityTabBase();
		}
	}

	@Override
	public void onLoginSucess() {
	}
}
