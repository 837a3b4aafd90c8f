/*
 * Registers a new account from a form with phone, real name, hospital, department, password and an
 * SMS verification code. The code button posts the phone with type "reg" and then runs a
 * one-second countdown on a background thread, which updates the button through the handler until
 * it can be pressed again. The register button checks the fields in a fixed order and posts them
 * with the password hashed. Every server reply goes through showMessage. When the reply text is
 * exactly "注册成功", dismissing the dialog returns the username and plain password to the caller and
 * closes this screen.
 */
package com.obsaren.medical.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;
import com.obsaren.medical.constant.Constant;
import com.obsaren.medical.constant.LayoutValue;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;
import com.obsaren.medical.utils.MyStringUtils;
import com.obsaren.medical.utils.PassWordMD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText ed_username, ed_imageCode, ed_password1, ed_rname,
			ed_hospital, ed_dep;
	
	private Button btn_imageCode;


	/**
	 * Trimmed copies of the form input. usernameString and passwordString1 are kept after
	 * registering because the success dialog returns them to LoginActivity.
	 */
	private String usernameString = "",rnameString="",hospitalString="",
			depString="",imageCodeString = "", passwordString1 = "";


	/**
	 * Loop condition for the countdown thread; it is set true as each countdown starts.
	 */
	private boolean isTag = true;
	/**
	 * Gate for the code button: false while a countdown runs, true again only after the handler
	 * gets message 101.
	 */
	private boolean isOnClick = true;
	/**
	 * Seconds left in the countdown. It is decremented on the background thread and read by the
	 * handler when building the button text.
	 */
	private int number=60;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // 倒计时时候
				
				isOnClick = false;
				// Shows the value after the thread's decrement. Starting at 60, the first tick
				// shows 59 and the last shows 0, just before 101 arrives.
				btn_imageCode.setText("重新获取(" + number + ")");
				
				break;
			case 101: // 倒计时结束
				isOnClick = true;
				// The first countdown runs from the initial 60; after one completes, every later
				// countdown runs from 30.
				number = 30; // 为下次倒计时设置计数起始值
				btn_imageCode.setText("获取验证码");
				break;

			default:
				break;
			}
		};
	};
	/**
	 * At most one message dialog is kept here; showMessage dismisses the old one before creating
	 * another.
	 */
	private Dialog dialog = null;
	private Window window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		setThisTitle("注册");
		setLeftText("登录");
		initView();
	}

	private void initView() {
		findViewById(R.id.register_action).setOnClickListener(this);
		
		btn_imageCode = (Button) findViewById(R.id.register_imageCode);
		btn_imageCode.setOnClickListener(this);

		ed_username = (EditText) findViewById(R.id.register_ed_username);
		ed_rname = (EditText) findViewById(R.id.register_ed_name);
		ed_hospital = (EditText) findViewById(R.id.register_ed_hospitalname);
		ed_dep = (EditText) findViewById(R.id.register_ed_departmentname);
		ed_imageCode = (EditText) findViewById(R.id.register_ed_imageCode);
		ed_password1 = (EditText) findViewById(R.id.register_ed_password1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.register_action:
			registerAction();
			break;
		case R.id.register_imageCode:
			// While a countdown runs, isOnClick is false, so further taps do nothing.
			if (isOnClick) {
				if (!requestRegisterImageCode()) {// 手机号不对，没有请求验证码，不倒计时
					break;
				}
				isOnClick = false;// 马上锁住按钮，连点也只开一个倒计时
				// Each pass sleeps one second, decrements number and posts 100. An interrupt skips
				// that pass's decrement, so the loop simply tries again.
				new Thread(new Runnable() {

					@Override
					public void run() {
						isTag = true;
						while (isTag && number > 0) {
							try {
								Thread.sleep(1000);
								number--;
								handler.sendEmptyMessage(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Message 101 is sent only when the count really reaches zero. A loop
						// stopped early through isTag leaves isOnClick false.
						if (number == 0) {
							handler.sendEmptyMessage(101);
						}
					}
				}).start();
			}
			break;
		default:
			break;
		}

	}
	
	/** 请求验证码，手机号不对时不请求并返回 false **/
	private boolean requestRegisterImageCode() {
		usernameString = ed_username.getText().toString().trim();
		// A true result from resultsPhone is treated as an unusable number. In that case nothing
		// is sent, and false stops the caller from starting a countdown.
		if (MyStringUtils.resultsPhone(usernameString)) {
			showMessage("手机号格式不正确");
			return false;
		} else {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("phone", usernameString));
			paramList.add(new BasicNameValuePair("type", "reg"));
			String url = HttpApiUtils.REGISTER_SEND_MSG;
			HttpManager.requestPostParam(url, paramList, this, true,
					"requestRegisterImageCodeCallBackMethod");
			return true;
		}
	}

	/**
	 * The reply's message text is shown as-is, whether the send succeeded or not.
	 */
	public void requestRegisterImageCodeCallBackMethod(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String msg = object.getString("message");
			showMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in this order and stop at the first failure, which shows a prompt and focuses
	 * that field. Example: a valid phone, name, hospital and department with the password "abc12"
	 * pass the empty checks but fail the length check, since 5 < 6.
	 */
	private void registerAction() {
		usernameString = ed_username.getText().toString().trim();
		passwordString1 = ed_password1.getText().toString().trim();
		imageCodeString = ed_imageCode.getText().toString().trim();
		rnameString =  ed_rname.getText().toString().trim();
		hospitalString = ed_hospital.getText().toString().trim();
		depString = ed_dep.getText().toString().trim();
		if (MyStringUtils.resultsPhone(usernameString)) {
			showMessage("手机号码格式不正确");
			ed_username.requestFocus();
		}else if (MyStringUtils.isEmpty(rnameString)) {
			showMessage("请填写真实姓名");
			ed_rname.requestFocus();
		}  else if (MyStringUtils.isEmpty(passwordString1)) {
			showMessage("请输入密码");
			ed_password1.requestFocus();
		}else if (MyStringUtils.isEmpty(hospitalString)) {
			showMessage("请填写医院全称");
			ed_hospital.requestFocus();
		}else if (MyStringUtils.isEmpty(depString)) {
			showMessage("请填写科室全称");
			ed_dep.requestFocus();
		}  else if (passwordString1.length() < 6 || passwordString1.length() > 18) {
			showMessage("密码长度应在6-18位");
			ed_password1.requestFocus();
		} else {
			// The code is checked last and gets no focus request. Every other field has already
			// passed by this point.
			if (MyStringUtils.isEmpty(imageCodeString)) {
				showMessage("请输入验证码");
			} else {
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("phone", usernameString));
				// The password is sent hashed by PassWordMD5.getMD5Str32 under the key "passwrod".
				// Only the plain form is kept in passwordString1.
				paramList.add(new BasicNameValuePair("passwrod", PassWordMD5
						.getMD5Str32(passwordString1)));
				paramList.add(new BasicNameValuePair("code", imageCodeString));
				paramList.add(new BasicNameValuePair("name", rnameString));
				paramList.add(new BasicNameValuePair("hospital",hospitalString));
				paramList.add(new BasicNameValuePair("dep", depString));
				paramList.add(new BasicNameValuePair("smstype", "reg"));
				String url = HttpApiUtils.REGISTER;
				HttpManager.requestPostParam(url, paramList, this, true,
						"registerActionCallBackMethod");
			}
		}
	}

	/**
	 * Only displays the reply; what happens next depends on the exact text, which showMessage
	 * checks when the dialog is closed.
	 */
	public void registerActionCallBackMethod(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String msg = object.getString("message");
			showMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showMessage(final String message) {
		// Dropping the previous dialog first keeps a fast second reply from stacking two dialogs.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.Theme_Dialog);
		// Not cancelable, so the only way out is the button below, which is where the success
		// check runs.
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_message);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView tv_text = (TextView) window.findViewById(R.id.dialog_message_text);
		tv_text.setText(message);
		window.findViewById(R.id.dialog_message_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
						// Only this exact server text counts as success. Any other message just
						// closes the dialog and leaves the form open.
						if (message.equals("注册成功")) {
					
							Intent intent = new Intent(RegisterActivity.this,
									LoginActivity.class);
							// Both values are put in the result intent, so the caller receives the
							// phone and the unhashed password.
							intent.putExtra(Constant.USERNAME_STRING, usernameString);
							intent.putExtra(Constant.PASSWORD_STRING, passwordString1);
							RegisterActivity.this.setResult(Activity.RESULT_OK,
									intent);
							RegisterActivity.this.finish();
						}
					}
				});
	}
}
