/*
 * Base screen that subclasses extend. In onCreate it hides the title bar, locks portrait
 * orientation and registers the activity with MyApplication. It also offers shared helpers: count
 * badges kept in two parallel lists, one dialog field reused by both message dialogs and closed by
 * dialogYes, toasts, soft-keyboard control, header text and images looked up by fixed view ids,
 * and checks on JSON responses. The header helpers expect the subclass to have set a layout that
 * contains those ids first.
 */
package com.obsaren.medical.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaren.medical.R;
import com.obsaren.medical.constant.LayoutValue;
import com.obsaren.medical.utils.MyStringUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	/**
	 * Window of the dialog shown most recently; each call to showMessage or showMessageX replaces
	 * it.
	 */
	private Window window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call this before their own setContentView, because requestWindowFeature
		// below throws once content has been added.
		super.onCreate(savedInstanceState);
		// 无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 利用Application管理Activity
		MyApplication.getInstanse().addActivity(this);
		// 输出当前Activity类名
		Log.v("当前类名", this.toString());
	}

	/**
	 * Only one dialog is held at a time. Showing a new one dismisses the previous one first.
	 */
	private Dialog dialog = null;
	/**
	 * Holds the badge handled by the last badgeView call and no other state.
	 */
	BadgeView badgeView;
	/**
	 * Views are matched by identity (==), not equals. Entries are never removed, so a view keeps
	 * its badge for the life of the activity.
	 */
	private List<View> views = new ArrayList<View>();
	private List<BadgeView> badgeViews = new ArrayList<BadgeView>();// 与 views 一一对应

	@Override
	public void finish() {
		// The real finish is posted 10 ms later on the decor view's queue, so this call returns
		// before the activity closes. The back key and the left header button both take this path.
		if (getWindow().getDecorView() != null) {
			getWindow().getDecorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					BaseActivity.super.finish();
				}
			}, 10);
		} else {
			super.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down finishes the screen. Repeat events from a held key go to the
			// default handling.
			if (event.getRepeatCount() == 0) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 添加角标 **/
	public void badgeView(View view, String number) {

		// Calling again with the same view, for example with "5", updates that view's existing
		// badge instead of attaching a second one.
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) == view) {
				badgeView = badgeViews.get(i);// 这个 view 自己的角标
				badgeView.setText(number);
				badgeView.setTextSize(12);
				badgeView.setBackgroundResource(R.drawable.bg_rad);
				badgeView.setBadgeMargin(0, 0);
				badgeView.setTextColor(Color.parseColor("#ffffff"));
				badgeView.show();
				return;
			}
		}
		// First badge for this view. It is stored at the same index in both lists.
		views.add(view);
		badgeView = new BadgeView(this, view);
		badgeViews.add(badgeView);
		badgeView.setText(number);
		badgeView.setTextSize(12);
		badgeView.setBackgroundResource(R.drawable.bg_rad);
		badgeView.setBadgeMargin(0, 0);
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.show();
	}

	/** 显示弹框 **/
	public void showMessage(String str) {

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		// The dialog is shown before its content is set. The window and its child views are looked
		// up only after show.
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_message);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Width is the screen width minus 30 pixels, for example 720 becomes 690.
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30,
				LayoutParams.WRAP_CONTENT);
		TextView tv_text = (TextView) window
				.findViewById(R.id.dialog_message_text);
		tv_text.setText(str);
		// The single button calls dialogYes, which subclasses can override to act on confirmation.
		window.findViewById(R.id.dialog_message_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogYes();
					}
				});
	}

	/** 显示弹框 **/
	public void showMessageX(String text, String title) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_xuanze);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30,
				LayoutParams.WRAP_CONTENT);

		TextView tv_title = (TextView) window
				.findViewById(R.id.dialog_xuanze_title);
		TextView tv_text = (TextView) window
				.findViewById(R.id.dialog_xuanze_text);
		// When the title is empty, the layout's own title text stays.
		if (!MyStringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		tv_text.setText(text);
		// The cancel button closes the dialog without calling dialogYes.
		window.findViewById(R.id.dialog_xuanze_no).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						dialog = null;
					}
				});

		window.findViewById(R.id.dialog_xuanze_yes).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogYes();
					}
				});
	}

	/** 弹框确认按钮的默认事件 **/
	public void dialogYes() {
		// Closes whichever dialog the shared field currently holds.
		dialog.dismiss();
		dialog = null;
	}

	/** 弹出输入法 **/
	public void OpenIM() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown. It runs
		// only when the manager reports itself active.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 关闭输入法 **/
	public void closeIM() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// With no focused view there is no window token to hide against, so the method does
		// nothing.
		if (focus == null) {
			return;
		}
		im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 弹出Toast **/
	public void showToast(String str, int in) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);

		// The value 0 places the toast at the bottom, 1 at the center and 2 at the top. Any other
		// value falls back to the bottom.
		if (in == 0) {
			toast.setGravity(Gravity.BOTTOM, 0, 0);
		} else if (in == 1) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else if (in == 2) {
			toast.setGravity(Gravity.TOP, 0, 0);
		} else {
			toast.setGravity(Gravity.BOTTOM, 0, 0);
		}

		toast.show();
	}

	/** 弹出Toast **/
	public void showToast2(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/** 设置标题 **/
	public void setThisTitle(String titleString) {
		// The header setters catch any exception, such as a NullPointerException when the current
		// layout lacks the id, and only print it.
		try {
			TextView tv_title = (TextView) findViewById(R.id.header_title);
			tv_title.setText(titleString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置左边标题文字 **/
	public void setLeftText(String titleString) {
		try {
			TextView tv_text = (TextView) findViewById(R.id.header_left);
			tv_text.setText(titleString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置右边标题文字 **/
	public void setRightText(String titleString) {
		try {
			TextView tv_text = (TextView) findViewById(R.id.header_right_text);
			tv_text.setText(titleString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置右边logo **/
	public void setRightImageSrc(int id) {
		try {
			Resources r = getResources();
			Drawable drawable = r.getDrawable(id);
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// The drawable is drawn into a bitmap at its intrinsic size. The bitmap uses RGB_565
			// when the drawable is opaque and ARGB_8888 otherwise. A drawable with no intrinsic
			// size makes createBitmap throw, and the catch below handles it.
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
							: Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);

			ImageView iv_image = (ImageView) findViewById(R.id.header_right_image);
			iv_image.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 隐藏左边返回按钮 **/
	public void setLeftViewGone() {
		// Unlike the other header setters this one has no try block, so a layout without
		// header_exit throws here.
		findViewById(R.id.header_exit).setVisibility(View.GONE);
	}

	/** 以本应用的包名启动服务（Android 5.0 起服务的 Intent 须显式） **/
	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service.setPackage(getPackageName()));
	}

	/** 标题左边click事件 **/
	public void onClickTitleLeft(View view) {
		// Goes through the delayed finish above.
		finish();
	}

	/** 标题右边click事件 **/
	public void onClickTitleRight(View view) {

	}

	/**
	 * 判断是否网络请求成功,并提示
	 * 
	 * @throws Exception
	 */
	public String VerifyTheNetworkRequest(String result) throws Exception {
		String time_result = null;

		// The input must be a JSON object with a boolean "result", otherwise a JSONException
		// propagates. On true the method returns "data" as a string. On false it shows "message"
		// in a dialog and returns null, so callers must check for null.
		JSONObject object = new JSONObject(result);
		boolean isTrue = object.getBoolean("result");
		if (isTrue) {
			time_result = object.getString("data");
		} else {
			String message = object.getString("message");
			showMessage(message);
		}
		return time_result;
	}

	/**
	 * 判断是否网络请求成功
	 */
	public boolean reqestHttpException(String result) {
		// Returns true only when the text is exactly "[]" or "{}". For example, "[ ]" with a space
		// returns false.
		if ("[]".equals(result) || "{}".equals(result)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取token
	 */
	public String getToken() {
		// Delegates to the application singleton.
		return MyApplication.getInstanse().getToken();
	}

}
