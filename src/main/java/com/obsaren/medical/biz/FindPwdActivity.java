/*
 * Resets a forgotten password: the user enters a phone number, requests an SMS code, then submits
 * that code with a new password. Requesting a code starts a background countdown thread that posts
 * messages to the handler. The handler updates the button text and reopens the button when the
 * count reaches zero, while isOnClick blocks a second countdown. Server answers are shown in the
 * overridden showMessage dialog. Closing that dialog on the success text returns the phone and
 * password to the caller and finishes.
 */
package com.obsaren.medical.biz;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText ed_imageCode,ed_username,ed_password1;
	private Button btn_imageCode;
	private String imageCodeString = "", usernameString = "",passwordString1 = "";
	
	private boolean isTag = true;//倒计时线程是否执行
	private boolean isOnClick = true;
	/**
	 * Seconds left on the countdown. It starts at 60, but case 101 resets it to 30, so later
	 * countdowns last 30 seconds.
	 */
	private int number = 60;
	/**
	 * The handler is created with the activity on the main thread, so its messages run there and
	 * can update the button.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 100:
				isOnClick = false;
				btn_imageCode.setText("重新获取(" + number + ")");
				break;
			case 101:
				isOnClick = true;
				number = 30;
				btn_imageCode.setText("获取验证码");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_activity);
		setThisTitle("密码服务");
		initView();
	}
	
	private void initView() {
		findViewById(R.id.register_action).setOnClickListener(this);
		btn_imageCode = (Button)findViewById(R.id.register_imageCode);
		btn_imageCode.setOnClickListener(this);
		ed_imageCode = (EditText)findViewById(R.id.register_ed_imageCode);
		ed_username = (EditText)findViewById(R.id.register_ed_username);
		ed_password1 = (EditText)findViewById(R.id.register_ed_password1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_action:
			registerAction();
			break;

		case R.id.register_imageCode:
			if(isOnClick){
				if(!requestRegisterImageCode()){// 手机号不对，没有请求验证码，不倒计时
					break;
				}
				// The button is locked before the thread starts, so rapid taps start only one
				// countdown; case 101 unlocks it.
				isOnClick = false;// 马上锁住按钮，连点也只开一个倒计时
				//验证码倒计时
				new Thread(new Runnable() {

					@Override
					public void run() {
						isTag = true;
						while(isTag){
							// Example from 60: each pass sleeps one second, lowers the count and
							// posts 100, so the button reads 59, 58, and so on down to 0. The loop
							// then breaks, and 101 resets the button.
							if(number > 0){
								try {
									Thread.sleep(1000);
									number--;
									handler.sendEmptyMessage(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								break;
							}
						}
						if(number == 0){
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
	
	/**
	 * 请求获取验证码，手机号不对时不请求并返回 false
	 */
	private boolean requestRegisterImageCode() {
		usernameString = ed_username.getText().toString().trim();
		// A true result from resultsPhone is treated as an invalid number. In that case no request
		// is sent, and returning false stops the countdown from starting.
		if(MyStringUtils.resultsPhone(usernameString)){
			showMessage("手机号填写不正确");
			return false;
		}else{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", usernameString));
			// The same "find" value is sent as smstype in registerAction.
			params.add(new BasicNameValuePair("type", "find"));
			HttpManager.requestPostParam(HttpApiUtils.SEND_RERIEVE_SMS_CODE, params, this, true, "requestRegisterImageCodeCallBackMethod");
			return true;
		}
	}
	/**
	 * 获取验证码回调方法
	 * @param result
	 */
	public void requestRegisterImageCodeCallBackMethod(String result){
		try {
			showMessage(new JSONObject(result).getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 找回密码
	 */
	private void registerAction() {
		usernameString = ed_username.getText().toString().trim();
		passwordString1 = ed_password1.getText().toString().trim();
		imageCodeString = ed_imageCode.getText().toString().trim();
		
		// Checks run in order and stop at the first failure: phone, password present, password
		// length of 6 to 18 after trimming, then code present.
		if(MyStringUtils.resultsPhone(usernameString)){
			showMessage("手机号码格式不正确");
			ed_username.requestFocus();
		}else{
			if(MyStringUtils.isEmpty(passwordString1)){
				showMessage("请输入密码");
				ed_password1.requestFocus();
			}else{
				if(passwordString1.length() < 6 || passwordString1.length() > 18){
					showMessage("密码长度应在6-18位");
					ed_password1.requestFocus();
				}else{
					if(MyStringUtils.isEmpty(imageCodeString)){
						showMessage("请输入验证码");
					}else{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("phone",usernameString));
						// Only the PassWordMD5 result of the password is sent; the plain text
						// stays in passwordString1.
						params.add(new BasicNameValuePair("password",PassWordMD5.getMD5Str32(passwordString1)));
						params.add(new BasicNameValuePair("code",imageCodeString));
						params.add(new BasicNameValuePair("smstype","find"));
						HttpManager.requestPostParam(HttpApiUtils.RETRIEVE, params, this, true, "registerActionCallBackMethod");
					}
				}
			}
		}
	}
	
	/**
	 * 找回密码回调方法 
	 */
	public void registerActionCallBackMethod(String result){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			showMessage(jsonObject.getString("message"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Window window;
	private Dialog dialog = null;
	@Override
	public void showMessage(final String str){
		// Only one dialog shows at a time, because an open one is dismissed before the new one is
		// built.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this,R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_message);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30, LayoutParams.WRAP_CONTENT);
		TextView tv_text=(TextView) window.findViewById(R.id.dialog_message_text);
		tv_text.setText(str);
		window.findViewById(R.id.dialog_message_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				// The success branch depends on the exact text shown, such as a server message
				// passed on by registerActionCallBackMethod. Any other text only closes the
				// dialog.
				if(str.equals("密码修改成功")){
					Intent intent = new Intent(FindPwdActivity.this, LoginActivity.class);
					intent.putExtra(Constant.USERNAME_STRING, usernameString);
					// The trimmed plain password is returned here, not the value sent to the
					// server.
					intent.putExtra(Constant.PASSWORD_STRING, passwordString1);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
