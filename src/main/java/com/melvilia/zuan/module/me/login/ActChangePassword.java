/*
 * Lets a logged-in user change their password. onCreate wires three EditText fields, each with a
 * clear icon whose visibility follows the field's text, and eye icons that switch the two
 * new-password fields between masked and plain input. The OK listener checks the inputs in a fixed
 * order and stops at the first failure with a toast; only when every check passes does it post the
 * old and new passwords with the current auth token. On a status 0 reply, the auth token in the
 * returned data replaces the stored one and the screen closes.
 */
package com.melvilia.zuan.module.me.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.EyeImageView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 *登陆后重置密码
 */
public class ActChangePassword extends BaseActivity {

	private EditText etPasswordOld;
	private EditText etPasswordNew1;
	private EditText etPasswordNew2;

	private Button btnOK;
	private ImageView imgDeleteOld;
	private ImageView imgDeleteNew1;
	private ImageView imgDeleteNew2;
	private EyeImageView imgEye1;
	private EyeImageView imgEye2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initTitle and initView, because their findViewById calls
		// return null until the layout is inflated.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_changepassword);
		initTitle();
		initView();
		ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
	}

	/**
	 * The back arrow calls onBackPressed. The right image is INVISIBLE, so it keeps its space,
	 * while the right text is GONE, so it takes none.
	 */
	private void initTitle() {
		TextView titletext = (TextView) findViewById(R.id.title_text);
		titletext.setText("修改密码");
		ImageView titleback = (ImageView) findViewById(R.id.title_back);
		titleback.setVisibility(View.VISIBLE);
		titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View titleimg = findViewById(R.id.title_right_img);
		titleimg.setVisibility(View.INVISIBLE);
		View titletext2 = findViewById(R.id.title_right_text);
		titletext2.setVisibility(View.GONE);
	}

	private void initView() {
		btnOK = (Button) findViewById(R.id.btn_ok);
		// The listener and watcher fields are initialised when the activity object is constructed,
		// so they already exist here, before onCreate runs.
		btnOK.setOnClickListener(onClickBtnOk);

		imgDeleteOld = (ImageView) findViewById(R.id.img_delete_password_old);
		imgDeleteNew1 = (ImageView) findViewById(R.id.img_delete_password_new_1);
		imgDeleteNew2 = (ImageView) findViewById(R.id.img_delete_password_new_2);

		imgDeleteOld.setOnClickListener(onClickImgDeleteOld);
		imgDeleteNew1.setOnClickListener(onClickImgDeleteNew1);
		imgDeleteNew2.setOnClickListener(onClickImgDeleteNew2);

		imgEye1 = (EyeImageView) findViewById(R.id.img_passowrd_eye_1);
		imgEye1.setOnClickListener(onClickImgEye1);
		imgEye2 = (EyeImageView) findViewById(R.id.img_passowrd_eye_2);
		imgEye2.setOnClickListener(onClickImgEye2);

		// The delete icons are looked up above, before any watcher is attached, because each
		// watcher changes the visibility of its own icon.
		etPasswordOld = (EditText) findViewById(R.id.et_password_old);
		etPasswordNew1 = (EditText) findViewById(R.id.et_password_new_1);
		etPasswordNew2 = (EditText) findViewById(R.id.et_password_new_2);

		etPasswordOld.addTextChangedListener(watcherOld);
		etPasswordNew1.addTextChangedListener(watcherNew1);
		etPasswordNew2.addTextChangedListener(watcherNew2);

	}

	View.OnClickListener onClickBtnOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String pswOld = etPasswordOld.getText().toString();
			final String pswNew = etPasswordNew1.getText().toString();
			String pswNew2 = etPasswordNew2.getText().toString();
			// The checks run in order: all three fields for emptiness, then Tools.checkPswd on
			// each field, then equality of the two new entries. For example, old "abc" with both
			// new fields empty shows "新密码不能为空" before the format of the old password is checked.
			if (TextUtils.isEmpty(pswOld))
				ToolDialog.ShowToast(getApplicationContext(), "原始密码不能为空");
			else if (TextUtils.isEmpty(pswNew))
				ToolDialog.ShowToast(getApplicationContext(), "新密码不能为空");
			else if (TextUtils.isEmpty(pswNew2))
				ToolDialog.ShowToast(getApplicationContext(), "新密码不能为空");
			else if (!Tools.checkPswd(pswOld))
				ToolDialog.ShowToast(getApplicationContext(), "旧密码输入不正确,密码必须是6~12位字符或数字");
			else if (!Tools.checkPswd(pswNew))
				ToolDialog.ShowToast(getApplicationContext(), "新密码输入不正确,密码必须是6~12位字符或数字");
			else if (!Tools.checkPswd(pswNew2))
				ToolDialog.ShowToast(getApplicationContext(), "新密码输入不正确,密码必须是6~12位字符或数字");
			else if (!pswNew.equals(pswNew2))
				ToolDialog.ShowToast(getApplicationContext(), "两次输入的密码不一致");
			else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("auth", UserInfo.getInstance().getAuth());
				params.put("password", pswOld);
				// pswNew2 is sent as newpassword; at this point it equals pswNew.
				params.put("newpassword", pswNew2);
				params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
				ToolHttp.dopost(ActChangePassword.this, params, HttpUrl.getInstance().getUrl(1018), new IHttpRequest() {
					@Override
					public void onSucess(String result) {
						try {
							Map<String, Object> map = ToolJson.getMapByJson(result);
							// The status arrives as text and is trimmed before parsing, so " 0"
							// reads as 0. Any non-zero status shows the server's message. A
							// missing key or a non-numeric value throws, and the catch below turns
							// that into the busy toast.
							int status = Integer.valueOf(map.get(Constants.RESULT_STATUS).toString().trim()).intValue();
							if (status != 0)
								ToolDialog.ShowToast(getApplicationContext(), map.get(Constants.RESULT_MESSAGE).toString());
							else {
								ToolDialog.ShowToast(getApplicationContext(), "修改密码成功");
								// The new auth token from "data" replaces the stored one so that
								// later requests use it. If data is absent or is not a map, the
								// exception is caught below.
								Map<String, Object> des = (Map<String, Object>) map.get("data");
								UserInfo.getInstance().setAuth((String) des.get("auth"));
								ActChangePassword.this.finish();
							}
						} catch (Exception e) {
							ToolDialog.ShowToast(getApplicationContext(), "服务器忙，请稍后再试...");
						}
					}

					@Override
					public void onError(String error) {
						// The error text from ToolHttp is shown to the user as it is.
						ToolDialog.ShowToast(getApplicationContext(), error);
					}
				});
			}
		}
	};

	/**
	 * Clearing the text fires the field's watcher, which hides this icon again.
	 */
	View.OnClickListener onClickImgDeleteOld = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			etPasswordOld.setText("");
		}
	};
	View.OnClickListener onClickImgDeleteNew1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			etPasswordNew1.setText("");
		}
	};
	View.OnClickListener onClickImgDeleteNew2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			etPasswordNew2.setText("");
		}
	};
	/**
	 * changeType switches the icon's state. Afterwards, type 0 means masked password input and any
	 * other value means plain text.
	 */
	View.OnClickListener onClickImgEye1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final EyeImageView imge = (EyeImageView) v;
			imge.changeType();
			if (imge.getType() == 0) {
				etPasswordNew1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				etPasswordNew1.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			final String txt = etPasswordNew1.getText().toString();
			if (!TextUtils.isEmpty(txt)) {
				// The cursor is moved past the last character. An empty field is skipped, since
				// there is no text to move past.
				etPasswordNew1.setSelection(txt.length());// 输入文字后的光标
			}
		}
	};
	/**
	 * This works like the first eye listener, but its EyeImageView keeps its own state and it only
	 * affects the second new-password field.
	 */
	View.OnClickListener onClickImgEye2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final EyeImageView imge = (EyeImageView) v;
			imge.changeType();
			if (imge.getType() == 0) {
				etPasswordNew2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				etPasswordNew2.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			final String txt = etPasswordNew2.getText().toString();
			if (!TextUtils.isEmpty(txt)) {
				etPasswordNew2.setSelection(txt.length());// 输入文字后的光标
			}
		}
	};

	/**
	 * Only afterTextChanged acts. The icon shows while the field has text and becomes INVISIBLE
	 * when it is empty, so the layout keeps its space. Watchers fire only on changes, so the
	 * icon's starting visibility comes from the layout.
	 */
	TextWatcher watcherNew2 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString()))
				imgDeleteNew2.setVisibility(View.INVISIBLE);
			else
				imgDeleteNew2.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * This watcher does the same for the first new-password field and its clear icon.
	 */
	TextWatcher watcherNew1 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString()))
				imgDeleteNew1.setVisibility(View.INVISIBLE);
			else
				imgDeleteNew1.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * This watcher does the same for the old-password field and its clear icon.
	 */
	TextWatcher watcherOld = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString()))
				imgDeleteOld.setVisibility(View.INVISIBLE);
			else
				imgDeleteOld.setVisibility(View.VISIBLE);
		}
	};
}
