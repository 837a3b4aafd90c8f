/*
 * Runs the home screen, a first-run welcome flow and the double-Back exit. On the first window
 * focus, message 2 shows a full-screen welcome dialog. On first run it fetches guide images plus
 * two lookup tables that are saved to local databases; otherwise message 1 dismisses the welcome
 * after 3 seconds. Three tiles open the doctor calculator (login required), a patient phone-entry
 * dialog that fetches a chat token, or the news screen. The single dialog field is shared by the
 * welcome and phone dialogs, and tag ensures the welcome runs only once.
 */
package com.obsaren.medical.biz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.belretix.RongYunService;
import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;
import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.TcBDangersInfo;
import com.obsaren.medical.biz.entity.TcBInfo;
import com.obsaren.medical.biz.guide.GuideDialog;
import com.obsaren.medical.biz.service.LoginService;
import com.obsaren.medical.biz.service.UpDataRongYunService;
import com.obsaren.medical.biz.service.UpDataService;
import com.obsaren.medical.biz.service.UserFirstService;
import com.obsaren.medical.constant.LayoutValue;
import com.obsaren.medical.db.TcBDB;
import com.obsaren.medical.db.TcBDangersDB;
import com.obsaren.medical.db.UserFirst;
import com.obsaren.medical.db.UserSP;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;
import com.obsaren.medical.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity {

	private FrameLayout home_list_item_LL_01, home_list_item_LL_02, home_list_item_LL_03;
	private ImageView iv_image;
	private Window window;

	private String patPhone = "";

	//第一次加载的dialog
	private Dialog dialog = null;

	//设置一次性加载
	private boolean tag = true;

	//延时消除图片
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startService(new Intent(LoginService.START));
				iv_image.setVisibility(View.GONE);
				dialog.dismiss();
				System.gc();
				System.out.println(TcBDB.getInstanse().queryById("168"));
				break;
			case 2:
				Rect outRect = new Rect();
				// outRect.top is the height taken above the visible frame. The dialog fills the
				// rest, e.g. a SCREEN_HEIGHT of 1920 with top 75 gives a height of 1845.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
				int top = outRect.top;
				// Cleared before anything else so later focus gains do not post message 2 again.
				tag = false;
				dialog = new Dialog(MainActivity.this, R.style.Theme_Dialog_main);
				dialog.setCancelable(false);
				dialog.show();
				window = dialog.getWindow();
				window.setContentView(R.layout.welcome_activity);
				dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH, LayoutValue.SCREEN_HEIGHT - top);
				startService(new Intent(UserFirstService.START));
				// On first run the welcome is closed from requestStartImagesCallBackMethod instead
				// of by the 3 second delay.
				if (UserFirst.getInstanse().query()) {//第一次登陆时
					onFirst();
					GetTcbBasics();
					GetTcbDangers();
				} else {
					//延时
					handler.sendEmptyMessageDelayed(1, 3000);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		iv_image = (ImageView) findViewById(R.id.activity_image);
		initView();
		startService(new Intent(UpDataService.START));
	}

	//获得危险度表
	private void GetTcbDangers() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpManager.requestPostParam(HttpApiUtils.GetTcbDangers, params, this, false, "requestGetTcbDangersCallBackMethod");
	}
	//回调函数
	public void requestGetTcbDangersCallBackMethod(String result) {
		try {
			String dataString = VerifyTheNetworkRequest(result);
			// An empty array leaves the table untouched. Any exception, including a missing key or
			// a null dataString, is caught and printed. Rows inserted before the failure stay.
			if(!dataString.equals("[]")){
				JSONArray jsonArray = new JSONArray(dataString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					String danger = jsonObject.getString("danger");
					String C40th = jsonObject.getString("C40th");
					String C40thg = jsonObject.getString("C40thg");
					String C40th75th = jsonObject.getString("C40th75th");
					String C40th75thg = jsonObject.getString("C40th75thg");
					String C76th95th = jsonObject.getString("C76th95th");
					String C76th95thg = jsonObject.getString("C76th95thg");
					String C95th = jsonObject.getString("C95th");
					String C95thg = jsonObject.getString("C95thg");
					// Each value is read as a string, even if the JSON holds a number, and one row
					// is inserted per array element.
					TcBDangersInfo tcBDangersInfo = new TcBDangersInfo(danger, C40th, C40thg, C40th75th, C40th75thg, C76th95th, C76th95thg, C95th, C95thg);
					TcBDangersDB.getInstanse().inserttcBInfo(tcBDangersInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//获得频率表
	private void GetTcbBasics() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpManager.requestPostParam(HttpApiUtils.GetTcbBasics, params, this, false, "requestGetTcbBasicsCallBackMethod");
	}
	//回调函数
	public void requestGetTcbBasicsCallBackMethod(String result) {
		try {
			String dataString = VerifyTheNetworkRequest(result);
			// Same handling as the danger table: "[]" is skipped and any failure stops the loop,
			// keeping rows already inserted.
			if(!dataString.equals("[]")){
				JSONArray jsonArray = new JSONArray(dataString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					String time = jsonObject.getString("time");
					String C40th = jsonObject.getString("C40th");
					String C75th = jsonObject.getString("C75th");
					String C95th = jsonObject.getString("C95th");
					TcBInfo tcBInfo = new TcBInfo(time, C40th, C75th, C95th);
					TcBDB.getInstanse().inserttcBInfo(tcBInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//初始化view
	private void initView() {

		home_list_item_LL_01 = (FrameLayout) findViewById(R.id.home_list_item_LL_01);
		home_list_item_LL_02 = (FrameLayout) findViewById(R.id.home_list_item_LL_02);
		home_list_item_LL_03 = (FrameLayout) findViewById(R.id.home_list_item_LL_03);

		// The calculator tile only opens when MyApplication reports a login; otherwise it sends
		// the user to LoginActivity.
		home_list_item_LL_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MyApplication.getInstanse().isLogin()) {
					startActivity(new Intent(MainActivity.this, DoctorCalculateActivity.class));
				} else {
					Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
			}
		});
		// The patient tile is refused while a doctor is logged in; otherwise it asks for the
		// patient's phone.
		home_list_item_LL_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MyApplication.getInstanse().isLogin()) {
					Toast.makeText(MainActivity.this, "当前登录状态是医生登陆", Toast.LENGTH_SHORT).show();
				} else {
					showDialogEdit();
				}
			}
		});
		home_list_item_LL_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this, NewsTrendsActivity.class));
			}
		});
	}

	// 显示病人的电话
	private void showDialogEdit() {
		// Replaces whatever dialog the shared field holds, including a welcome dialog still on
		// screen, so only one is referenced at a time.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_huanzhe);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30, LayoutParams.WRAP_CONTENT);

		final EditText ed_text = (EditText) window.findViewById(R.id.dialog_edit_editview);
		ed_text.setInputType(InputType.TYPE_CLASS_TEXT);

		window.findViewById(R.id.dialog_edit_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = ed_text.getText().toString().trim();
				if(MyStringUtils.resultsPhone(phone)){
					showMessage("手机号码格式不正确");
				}else{
					// Stored before the request because the callback receives only the response
					// and needs the phone to save it.
					patPhone = phone;
					getPatToken(phone);
				}
				// The dialog closes whether or not the number was valid, so a bad entry needs the
				// tile tapped again.
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	/**
	 * 获取患者融云的Token
	 */
	private void getPatToken(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		HttpManager.requestPostParam(HttpApiUtils.GET_PAT_TOKEN, params, MainActivity.this, true, "getPatTokenCallBackMethod");
	}


	//患者登陆的回调函数
	public void getPatTokenCallBackMethod(String result) {
		try {
			String dataString = VerifyTheNetworkRequest(result);
			if(!MyStringUtils.isEmpty(result)){
				// The patient phone fills the username, id, phone and name slots. The password and
				// avatar are empty strings, and the verified response string is stored as the chat
				// token.
				UserSP.getInstanse().insert(patPhone, "", patPhone, "", patPhone, patPhone, dataString);
				startService(new Intent(UpDataRongYunService.START));
				startActivity(new Intent(MainActivity.this, PatHistoryActivity.class).putExtra("phone", patPhone));
				startService(new Intent(RongYunService.START));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Posting from the first focus gain, not onCreate, means the decor view is attached when
		// the visible frame is measured in message 2.
		if (hasFocus && tag) {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 请求服务器，获取第一次进入app的图片
	 */
	private void onFirst() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpManager.requestPostParam(HttpApiUtils.GetStartImgs, params, this, true, "requestStartImagesCallBackMethod");
	}
	//回调函数
	public void requestStartImagesCallBackMethod(String result) {
		try {
			List<String> list = new ArrayList<String>();
			// Unlike the other callbacks, this one reads the raw response itself and checks its
			// boolean "result" flag.
			JSONObject json = new JSONObject(result);
			boolean isTrue = json.getBoolean("result");
			if(isTrue){
				String datas = json.getString("data");
				// With no images the welcome is closed at once and the first-run flag is left as
				// it was, so the next launch repeats the first-run requests.
				if(datas.equals("[]")){
					iv_image.setVisibility(View.GONE);
					dialog.dismiss();
					System.gc();
				}else{
					//json解析获得图片
					JSONArray jsonArray = new JSONArray(datas);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						String urlString = jsonObject.getString("img");
						list.add(urlString);
					}
					Rect outRect = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
					int top = outRect.top;
					// Keeps the measured top offset in LayoutValue.SCREEN_RECT for other code, and
					// GuideDialog receives the image URLs in response order.
					LayoutValue.SCREEN_RECT = top;
					new GuideDialog(this,list,top).showDialog();
					// The welcome closes 300 ms later, leaving the guide dialog on screen.
					handler.sendEmptyMessageDelayed(1, 300);//显示时间
					// Only this branch marks first run as done; a failed or empty response lets
					// the next launch try again.
					UserFirst.getInstanse().insert(false);
				}
			}else{
				Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(1);// 关闭欢迎页
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);// 关闭欢迎页
		}

	}


	/**
	 * Counts Back presses within the current 3 second window. Each press starts a thread that
	 * resets it to 0 after 3 seconds.
	 */
	private int in = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 counts only the initial press, so holding Back does not register
		// several presses.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出
	 */
	private void exitApp() {
		in++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					in = 0;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		// For example, pressing at 0 s shows the hint (in = 1) and pressing again at 1 s exits (in
		// = 2). A second press at 4 s comes after the reset, so it only shows the hint again.
		if (in < 2) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
		} else {
			// Closes the frequency table database and sends the exit intents to the login and
			// first-run services before the application exit and finish.
			TcBDB.getInstanse().closeDB();
			startService(new Intent(LoginService.EXIT));
			startService(new Intent(UserFirstService.EXIT));
			MyApplication.getInstanse().exitApp();
			finish();
		}
	}
}
