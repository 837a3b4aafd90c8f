/*
 * Shows the logged-in user's profile (avatar, name, hospital, department) read from the local user
 * store by token, and lets the user edit hospital and department, replace the avatar, open the
 * chat conversation list or log out. Hospital and department edits go through a shared text
 * dialog, update the screen at once and post both values to the save endpoint. An avatar is taken
 * by camera (request 1) or gallery (request 2), cropped square (request 3), previewed, and
 * uploaded on a worker thread only after the user confirms in dialogYes. One dialog field holds
 * whichever dialog is open, and each show method dismisses the old one first. A broadcast with the
 * app's constant action re-reads the stored user and refreshes the text.
 */
package com.obsaren.medical.biz;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;
import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.RongYunUser;
import com.obsaren.medical.biz.entity.User;
import com.obsaren.medical.biz.service.LoginService;
import com.obsaren.medical.constant.Constant;
import com.obsaren.medical.constant.LayoutValue;
import com.obsaren.medical.db.RongYunUserDB;
import com.obsaren.medical.db.RongYunUserSP;
import com.obsaren.medical.db.UserDB;
import com.obsaren.medical.db.UserSP;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;
import com.obsaren.medical.http.thread.UploadImageThread;
import com.obsaren.medical.utils.DataUtlis;
import com.obsaren.medical.utils.MyStringUtils;
import com.obsaren.medical.utils.img.CircleBitmapDisplayer;
import com.obsaren.medical.utils.img.FileUtil;
import com.obsaren.medical.utils.img.PicUtil;
import com.obsaren.medical.utils.img.SDCard;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.UserInfoProvider;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class VipActivity extends BaseActivity implements OnClickListener {

	private TextView tv_name, tv_hospitalName, tv_departmentName;
	private ImageView iv_header;
	/**
	 * cameraName is the timestamp base name of the camera output file and is needed again in
	 * onActivityResult; photoName and photoFile name the cropped image saved to the SD folder and
	 * uploaded.
	 */
	private String cameraName, photoName;
	private File photoFile;

	/**
	 * Values typed in this screen; while a value is empty, initTextDatas shows the stored user's
	 * value instead.
	 */
	private String rname = "", hospitalNameString = "", departmentNameString = "";
	// 创建一个dialog对象
	private Dialog dialog = null;
	// 创建一个Window对象
	private Window window;
	/**
	 * Filled from the local shop table when the message centre opens; the user info provider
	 * searches it by shop id.
	 */
	List<RongYunUser> rongYunUsers = new ArrayList<RongYunUser>();

	
	 /**
	  * Image options built in onCreate; the loader is the library's shared singleton.
	  */
	 DisplayImageOptions options;	 ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.vip_activity);
	    
	    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and the circle displayer
	    // draws the avatar round.
	    options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		// 设置图片以如何的编码方式显示
		.displayer(new CircleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		// 设置图片的解码类型
		.build();
	    
	    // Views must be bound before initTextDatas writes to them, and the receiver is registered
	    // before the first load.
	    initView();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(Constant.INTENT_ACTION);
	    registerReceiver(msgReceiver, intentFilter);
	    initTextDatas();
    }

	/**
	 * Field initializers run before onCreate, so the receiver exists when it is registered.
	 */
	private MsgReceiver msgReceiver = new MsgReceiver();

	@Override
	protected void onDestroy() {
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
	
	 public class MsgReceiver extends BroadcastReceiver {
	 	
	 	@Override
	 	public void onReceive(Context context, Intent intent) {
	 		if (intent != null) {
	 			initTextDatas();
	 		}
	 	}
	 }
	
	 
	 /**
	  * Looks the user up by token; with no stored user the views keep whatever they show. Example:
	  * hospitalNameString "" shows user.getHospital(); after the dialog sets "A", a refresh shows
	  * "A" even if the store still holds the old name.
	  */
	 private void initTextDatas(){
		 User user = UserDB.getInstanse().queryById(getToken());
		 System.out.println("获取用户信息=="+user);
		 if (user!=null) {
	    	 
			 imageLoader.displayImage(user.getImageUrl(), iv_header, options);
			 tv_name.setText(rname.equals("")?user.getNickName():rname);
			 tv_hospitalName.setText(hospitalNameString.equals("")?user.getHospital():hospitalNameString);
			 tv_departmentName.setText(departmentNameString.equals("")?user.getDepartments():departmentNameString);
			 
		}
		 
	 }

	private void initView() {
		tv_name = (TextView) this.findViewById(R.id.doctor_rname_TV);
		tv_hospitalName = (TextView) this.findViewById(R.id.hospital_name_TV);
		tv_departmentName = (TextView) this
		        .findViewById(R.id.department_name_TV);
		iv_header = (ImageView) this.findViewById(R.id.vip_image_header);

		findViewById(R.id.vip_updata_phone).setOnClickListener(this);
		findViewById(R.id.hospital_name_LL).setOnClickListener(this);
		findViewById(R.id.department_name_LL).setOnClickListener(this);
		findViewById(R.id.vip_message_TV).setOnClickListener(this);
		findViewById(R.id.vip_cancel_TV).setOnClickListener(this);
	}

	/**
	 * Routes the five views bound in initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_updata_phone:
			showUpdataHeaderImgDialog();
			break;
		case R.id.hospital_name_LL:
			showDialogHospitalName();
			break;
		case R.id.department_name_LL:
			showDialogDepartmentName();
			break;
		case R.id.vip_message_TV://切换至消息中心
			// Opens chat only when logged in; otherwise it only shows a toast.
			if (MyApplication.getInstanse().isLogin()) {
				rongYunUsers = RongYunUserDB.getInstanse().queryList();
				System.out.println("商家数据====="+rongYunUsers);
				// The provider resolves an id first against the shop list, then against the user's
				// own token, using name and image from the stored map; any other id gets null.
				RongIM.setUserInfoProvider(new UserInfoProvider() {
					@Override
					public UserInfo getUserInfo(String userId) {
						UserInfo userInfo = null;
						Map<String, String> map = RongYunUserSP.getInstanse().query();
						System.out.println("用户数据======"+map);
						if (rongYunUsers!=null&&rongYunUsers.size()>0) {
							for (int i = 0; i < rongYunUsers.size(); i++) {
								if (userId.equals(rongYunUsers.get(i).getShopid())) {
									RongYunUser rongYunUser = rongYunUsers.get(i);
						    		// The first shop whose id matches wins and ends the search.
						    		userInfo = new UserInfo(rongYunUser.getShopid(), rongYunUser.getShopname(), Uri.parse(rongYunUser.getShoplogo()));
									return userInfo;
								}
							}
						}
						if (userId.equals(MyApplication.getInstanse().getToken())) {
							userInfo = new UserInfo(MyApplication.getInstanse().getToken(),//用户Id
									map.get("username"),//用户名称
									Uri.parse(map.get("img")));//用户头像
							
						}
						return userInfo;
					}
				}, true);
				RongIM.getInstance().setMessageAttachedUserInfo(true);
				RongIM.getInstance().startConversationList(VipActivity.this);
			}else {
				showToast2("请先登录");
			}
			break;
		// Logout clears the login flag, stored user data and token, starts the login service with
		// its exit action, closes the settlement screen, then finishes this one.
		case R.id.vip_cancel_TV://退出登录
			MyApplication.getInstanse().setLogin(false);
			UserSP.getInstanse().clear();
			MyApplication.getInstanse().setToken(null);
				Intent intentSocket = new Intent(LoginService.EXIT);
				startService(intentSocket);
			//关闭结算中心
			MyApplication.getInstanse().destoryActivity("DoctorCalculateActivity");
			VipActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 科室
	 */
	private void showDialogDepartmentName() {
		   
		// Only one dialog exists at a time; a dialog left open is dismissed before the new one
		// replaces it.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.Theme_Dialog);
		// Not cancelable, so the back key does not close it; only the no and yes buttons do.
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_edit);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Width is screen width minus 30, so a 720-wide screen gives a 690-wide dialog.
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30,
		        WindowManager.LayoutParams.WRAP_CONTENT);
		((TextView) window.findViewById(R.id.dialog_edit_title)).setText("科室名称");
		
		final EditText ed_text=(EditText) window.findViewById(R.id.dialog_edit_editview);
		ed_text.setInputType(InputType.TYPE_CLASS_TEXT);
		//添加事件
		window.findViewById(R.id.dialog_edit_no).setOnClickListener(new OnClickListener() {
						
						
						@Override
						public void onClick(View arg0) {
						
							dialog.dismiss();
							dialog = null;
						}
					});
		window.findViewById(R.id.dialog_edit_yes).setOnClickListener(new OnClickListener() {
						
						
						@Override
						public void onClick(View arg0) {
							//判断输入科室是否为空
							departmentNameString = ed_text.getText().toString().trim();
							if (MyStringUtils.isEmpty(departmentNameString)) {
					
								showToast("该名称不能为空", Toast.LENGTH_LONG);
							}else {
								tv_departmentName.setText(departmentNameString);
								//保存
								requestSaveUser();
								dialog.dismiss();
								dialog = null;
							}
						}
					});
		
	}
	//保存用户信息
	private void requestSaveUser() {
		List<NameValuePair> parmas = new ArrayList<NameValuePair>();
		parmas.add(new BasicNameValuePair("uid", getToken()));
		parmas.add(new BasicNameValuePair("hospital", hospitalNameString));
		parmas.add(new BasicNameValuePair("departments", departmentNameString));
		// The reply goes to the same handler as the avatar upload, which toasts its message.
		HttpManager.requestPostParam(HttpApiUtils.Save_User, parmas, this, false, "requestUpImageCallBack");
	}
	/**
	 * 医院
	 */
	private void showDialogHospitalName() {
		   
		// Same single-dialog rule as the department dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_edit);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30,
		        WindowManager.LayoutParams.WRAP_CONTENT);
		((TextView) window.findViewById(R.id.dialog_edit_title)).setText("医院名称");
		
		final EditText ed_text=(EditText) window.findViewById(R.id.dialog_edit_editview);
		ed_text.setInputType(InputType.TYPE_CLASS_TEXT);
		//添加事件
		window.findViewById(R.id.dialog_edit_no).setOnClickListener(new OnClickListener() {
						
						
						@Override
						public void onClick(View arg0) {
						
							dialog.dismiss();
							dialog = null;
						}
					});
		window.findViewById(R.id.dialog_edit_yes).setOnClickListener(new OnClickListener() {
						
						
						@Override
						public void onClick(View arg0) {
							//判断输入医院名称是否为空
							hospitalNameString = ed_text.getText().toString().trim();
							// An empty name keeps the dialog open and skips the save.
							if (MyStringUtils.isEmpty(hospitalNameString)) {
								showToast("该名字不能为空", Toast.LENGTH_LONG);
							}else {
								tv_hospitalName.setText(hospitalNameString);
								//保存
								requestSaveUser();
								dialog.dismiss();
								dialog = null;
							}
						}
					});
		
	}

	/**
	 * Bottom-anchored chooser: cancel, camera or gallery.
	 */
	private void showUpdataHeaderImgDialog() {

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(this, R.style.Theme_Dialog_down);
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_photo);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30,
		        WindowManager.LayoutParams.WRAP_CONTENT);
		

		// Button跳转事件
		window.findViewById(R.id.dialog_photo_dismiss).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View arg0) {
				        dialog.dismiss();
			        }
		        });
		window.findViewById(R.id.dialog_photo_camera).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View arg0) {
				        dialog.dismiss();
				        // 调用系统的拍照功能
				        Intent camera = new Intent(
				                MediaStore.ACTION_IMAGE_CAPTURE);
				        // 设置系统相机拍摄照片完成后图片文件的存放地址
				        String file = SDCard.SDCARD;
				        File f = new File(file);
				        if (!f.exists()) {
					        f.mkdirs();
				        }
				        Date date = new Date(System.currentTimeMillis());
				        // The current millis as text, e.g. 123456 gives the file 123456.jpg in the
				        // SD folder.
				        cameraName = date.getTime() + "";
				        File f1 = new File(file + cameraName + ".jpg");
				        // An old file of that name is removed and an empty one created for the
				        // camera to write into; a creation failure is only printed and the camera
				        // still opens.
				        if (f1.exists()) {
					        f1.delete();
				        }
				        try {
					        f1.createNewFile();
				        } catch (IOException e) {
					        e.printStackTrace();
				        }
				        Uri uri = Uri.fromFile(f1);
				        Log.e("uri", "" + uri);
				        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				        // Request code 1 is handled in onActivityResult.
				        startActivityForResult(camera, 1);
			        }
		        });
		window.findViewById(R.id.dialog_photo_photo).setOnClickListener(
		        new OnClickListener() {

			        @Override
			        public void onClick(View arg0) {
				        dialog.dismiss();
				        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				        intent.setType("image/*");
				        startActivityForResult(intent, 2);
			        }
		        });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is cropped only on RESULT_OK and when the file has bytes, so the empty
		// file made before capture is skipped.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String files = SDCard.SDCARD + cameraName + ".jpg";
			File file = new File(files);
			if (file.length() > 0) {
				Uri urin = Uri.fromFile(file);
				startPhotoZoom(urin);
			}
		} else if (requestCode == 2) {
			if (data != null) {
				startPhotoZoom(data.getData());
			}

		} else if (requestCode == 3) {
			// 只问这次裁剪的图，取消裁剪时不再问上一张
			photoFile = null;
			photoName = null;
			if (data != null) {

				// The crop returns its bitmap under "data" because startPhotoZoom asks for
				// return-data.
				Bundle extras = data.getExtras();

				if (extras != null) {
					Bitmap b = extras.getParcelable("data");
					
					// Saved under a fresh time-based name, so each crop writes a new file.
					photoName = DataUtlis.getSystemTimeOfLong() + "camera.jpg";
					
					PicUtil.savaBitmapToSd(b, photoName);
					photoFile = new File(
					        SDCard.SDCARD + photoName);
							
					// Shown at once as a preview, before the user confirms the upload.
					Bitmap bitmap = FileUtil.getRoundedCornerBitmap(b, 2);
					iv_header.setImageBitmap(bitmap);

				}

			}
			// Both values are set together in the block above, so the prompt appears only when a
			// cropped bitmap arrived.
			if (photoFile != null||!MyStringUtils.isEmpty(photoName)) {
				showMessageX("确定要上传这张头像吗？", "上传提示");
			}
		}
	}

	/**
	 * Runs the upload with uid as a form field and the cropped file keyed by its name; the thread
	 * reports back through requestUpImageCallBack.
	 */
	@Override
	public void dialogYes() {
		super.dialogYes();
		// 设置参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MyApplication.getInstanse().getToken());
		
		Map<String, File> files = new HashMap<String, File>();
		files.put(photoName, photoFile);
		UploadImageThread thread = new UploadImageThread(
		        HttpApiUtils.USER_UPLOAD_IMG_FILE, params, files,
		        this, "requestUpImageCallBack");
		thread.start();
	}

	/**
	 * Toasts the reply's message field; a reply that is not valid JSON, or lacks that field, is
	 * only printed.
	 */
	public void requestUpImageCallBack(String result) {
		try {
			JSONObject json = new JSONObject(result);
			showToast2(json.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks a crop activity for a 1:1 image scaled to 200 by 200 and returned as a bitmap in the
	 * result extras under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
}
