/*
 * Runs the phone-and-password login screen. loginAction validates the two fields and posts the
 * phone with an MD5 hash of the password. loginActionCallBackMethod then stores the returned user
 * record, marks the app as logged in, starts the background services, opens
 * DoctorCalculateActivity and closes this screen. The register and find-password screens are
 * started for a result: a returned registration fills the fields and logs in at once, while a
 * returned password reset only fills the fields.
 */
package com.obsaren.medical.biz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belretix.RongYunService;
import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;
import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.service.LoginService;
import com.obsaren.medical.biz.service.UpDataRongYunService;
import com.obsaren.medical.constant.Constant;
import com.obsaren.medical.db.UserSP;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;
import com.obsaren.medical.utils.MyStringUtils;
import com.obsaren.medical.utils.PassWordMD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Hold the last submitted credentials. The login callback reads them again to save to UserSP,
	 * so they must not change between the request and its response.
	 */
	private String usernameString = "";
	private String passwordString = "";

	private EditText ed_username, ed_password;

	//注册的标记
	private final int RegForCode = 25257758;
	//找回密码的标记
	private final int FindCode = 25257759;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setThisTitle("登录");
		initView();
	}

	// 初始化view
	private void initView() {
		findViewById(R.id.login_action).setOnClickListener(this);
		findViewById(R.id.login_findpwd).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);

		ed_username = (EditText) findViewById(R.id.login_username);
		ed_password = (EditText) findViewById(R.id.login_password);

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_action: // 登录事件
			loginAction();
			break;
		case R.id.login_register: // 注册事件
			startActivityForResult(new Intent(this, RegisterActivity.class), RegForCode);
			break;
		case R.id.login_findpwd: // 忘记密码
			startActivityForResult(new Intent(this, FindPwdActivity.class), FindCode);
			break;
		}
	}

	// 登录按钮的操作
	private void loginAction() {
		usernameString = ed_username.getText().toString().trim();
		passwordString = ed_password.getText().toString().trim();

		// 验证
		if (MyStringUtils.resultsPhone(usernameString)) {
			showMessage("手机号码格式不正确");
			return;
		}
		if (MyStringUtils.isEmpty(passwordString)) {
			showMessage("密码不能为空");
			return;
		}
		// Accepts 5 to 18 characters after trimming; for example "abcd" (4) is rejected and
		// "abcde" (5) passes.
		if (passwordString.length() < 5 || passwordString.length() > 18) {
			showMessage("密码长度6 - 18 位");
			return;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("userName=" + usernameString);

		params.add(new BasicNameValuePair("phone", usernameString));
		params.add(new BasicNameValuePair("passWord", PassWordMD5
				.getMD5Str32(passwordString)));

		// The final string must match the name of the public callback method below, so renaming
		// one without the other breaks the response handling.
		HttpManager.requestPostParam(HttpApiUtils.LOGIN, params, LoginActivity.this, true, "loginActionCallBackMethod");
	}

	//登陆的回调函数
	public void loginActionCallBackMethod(String result) {
		try {
			// The user fields are read from the string this returns, not from the raw result; a
			// missing key makes getString throw, which the catch below swallows, so nothing is
			// stored and the screen stays open.
			String dataString = VerifyTheNetworkRequest(result);
			if(!MyStringUtils.isEmpty(result)){
				JSONObject json = new JSONObject(dataString);
				String userId = json.getString("id");
				String rname = json.getString("nickname");
				String headerimg = json.getString("headerimg");
				String phone = json.getString("username");
				String chatId = json.getString("token");

				// Saves the typed phone and a freshly computed MD5 of the typed password next to
				// the server's id, avatar, username, nickname and chat token.
				UserSP.getInstanse().insert(usernameString, PassWordMD5.getMD5Str32(passwordString), userId, headerimg, phone, rname, chatId);

				MyApplication.getInstanse().setLogin(true);
				// The server's user id, not the chat token, is what becomes the application's
				// token.
				MyApplication.getInstanse().setToken(userId);
				MyApplication.getInstanse().setRname(rname);

				startService(new Intent(LoginService.START));
				//开启服务更新融云数据
				startService(new Intent(UpDataRongYunService.START));

				//跳转到算法界面
				startActivity(new Intent(LoginActivity.this, DoctorCalculateActivity.class));
				startService(new Intent(RongYunService.START));
				// Removes the login screen so Back from the calculator does not return to it.
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the presence of data is checked, not resultCode, so any result carrying an Intent
		// is treated as a success.
		if(requestCode == RegForCode){//判断是注册的回调
			if(data != null){
				//注册成功后自动登陆
				usernameString = data.getStringExtra(Constant.USERNAME_STRING);
				passwordString = data.getStringExtra(Constant.PASSWORD_STRING);
				ed_username.setText(usernameString);
				ed_password.setText(passwordString);
				// Runs the same validation and request as a manual tap, using the credentials just
				// put into the fields.
				loginAction();
			}
		}else if(requestCode == FindCode){
			if(data != null){
				usernameString = data.getStringExtra(Constant.USERNAME_STRING);
				passwordString = data.getStringExtra(Constant.PASSWORD_STRING);
				ed_username.setText(usernameString);
				ed_password.setText(passwordString);
			}
		}
	}
}
