/*
 * Shows a patient's history of computed results and lets them contact the doctor tied to each
 * record. onCreate reads the patient phone from the intent and posts it to GET_USER_MATERIALS. The
 * callback rebuilds computedResults, which the inner adapter reads directly for its rows. Tapping
 * a row's info view opens a full-screen popup with that record's details. From the popup, the
 * patient can dial the doctor, or message them: a friend request is posted first, and only its
 * success callback registers chat user info and opens a RongIM private chat.
 */
package com.obsaren.medical.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;
import com.obsaren.medical.biz.entity.ComputedResult;
import com.obsaren.medical.biz.entity.RongYunUser;
import com.obsaren.medical.constant.LayoutValue;
import com.obsaren.medical.db.RongYunUserDB;
import com.obsaren.medical.db.RongYunUserSP;
import com.obsaren.medical.db.UserSP;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;
import com.obsaren.medical.utils.AbsBaseAdapter;
import com.obsaren.medical.utils.ListViewUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史记录
 */
public class PatHistoryActivity extends BaseActivity {

	private ListView lv_history;
	private HistoryListViewAdapter historyListViewAdapter;
	/**
	 * Shared with HistoryListViewAdapter, which reads it directly for counts and rows; it is only
	 * replaced in the load callback, which is always followed by notifyDataSetChanged.
	 */
	private List<ComputedResult> computedResults = new ArrayList<ComputedResult>();

	/**
	 * The patient phone from the launching intent; it is both the history lookup key and the
	 * user_phone sent with the friend request.
	 */
	private String phone = "";
	private String docName = "";
	/**
	 * Doctor name, phone and header image are copied here when "send message" is tapped, because
	 * AddAccountFriendCallBack has no access to the tapped record and reads these fields instead.
	 */
	private String docPhone = "";
	private String docHeaderimg = "";
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);

		initView();

		// The request below sends this value, so it must be read before getUserMaterials is
		// called.
		phone = this.getIntent().getStringExtra("phone");
		getUserMaterials();
	}

	private void initView() {
		findViewById(R.id.search_LL).setVisibility(View.GONE);
		lv_history = (ListView) findViewById(R.id.history_LV);

		historyListViewAdapter = new HistoryListViewAdapter(this);
		lv_history.setAdapter(historyListViewAdapter);
	}

	/**
	 * 获取历史记录
	 */
	private void getUserMaterials() {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("phone", phone));
		String url = HttpApiUtils.GET_USER_MATERIALS;
		HttpManager.requestPostParam(url, paramList, this, true,
				"getUserMaterialsCallBackMethod");
	}

	/**
	 * This name is the string that getUserMaterials passes to HttpManager.requestPostParam, so the
	 * two must stay in step. It receives the raw response, takes its data through
	 * VerifyTheNetworkRequest, and parses each array element into a ComputedResult.
	 */
	public void getUserMaterialsCallBackMethod(String result) {
		try {
			String dataString = VerifyTheNetworkRequest(result);

			// An empty array leaves the list and its rows exactly as they were, so a refresh that
			// returns nothing keeps the old records on screen.
			if (!dataString.equals("[]")) {
				// Clearing before parsing means a successful response replaces the list rather
				// than adding duplicates of earlier records.
				computedResults.clear();
				JSONArray jsonArray = new JSONArray(dataString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					// getString throws if a key is absent. The catch below only prints the error,
					// so records parsed before the bad one stay in the list and
					// notifyDataSetChanged is not reached.
					String time = jsonObject.getString("row_time");
					String name = jsonObject.getString("name");
					// This local shadows the field phone, so the patient phone stored in the field
					// is left untouched by each record's own phone.
					String phone = jsonObject.getString("phone");
					String birth_time_long = jsonObject
							.getString("birth_time_long");
					String ga = jsonObject.getString("ga");
					String feeding_patterns = jsonObject
							.getString("feeding_patterns");
					String accept_phototherapy = jsonObject
							.getString("accept_phototherapy");
					String bring_forward_discharged = jsonObject
							.getString("bring_forward_discharged");
					String scalp_hematoma = jsonObject
							.getString("scalp_hematoma");
					String weight_excessive_decline = jsonObject
							.getString("weight_excessive_decline");
					String sex = jsonObject.getString("sex");
					String percutaneous_bilirubin = jsonObject
							.getString("percutaneous_bilirubin");
					String tcb = jsonObject.getString("tcb");
					String doctor_id = jsonObject.getString("doctor_id");
					String remark = jsonObject.getString("remark");
					String doctor_phone = jsonObject.getString("doctor_phone");
					String doctor_nickname = jsonObject
							.getString("doctor_nickname");
					String doctor_headerimg = jsonObject
							.getString("doctor_headerimg");

					ComputedResult computedResult = new ComputedResult(time,
							name, phone, birth_time_long, ga, feeding_patterns,
							accept_phototherapy, bring_forward_discharged,
							scalp_hematoma, weight_excessive_decline, sex,
							percutaneous_bilirubin, tcb, doctor_id, remark,
							doctor_phone, doctor_nickname, doctor_headerimg);

					computedResults.add(computedResult);
				}
				// The ListView height is recomputed only after the adapter has been told the data
				// changed.
				historyListViewAdapter.notifyDataSetChanged();
				ListViewUtils.setListViewHeightBasedOnChildren(lv_history);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inner class, so it reads the enclosing computedResults and can call showHistoryInfoPopWindow
	 * directly.
	 */
	class HistoryListViewAdapter extends AbsBaseAdapter {

		private Context context;

		public HistoryListViewAdapter(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return computedResults.size();
		}

		@Override
		public Object getItem(int position) {
			return computedResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since records carry no numeric key here.
			return position;
		}

		@Override
		public int itemLayoutRes() {
			return R.layout.history_listview_item;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, ViewHolder holder) {

			TextView tv_historyInfo = holder.obtainView(convertView,
					R.id.history_info_TV);

			TextView tv_history_name = holder.obtainView(convertView,
					R.id.history_name_TV);
			TextView tv_history_tcb = holder.obtainView(convertView,
					R.id.history_tcb_TV);

			tv_history_name.setText(computedResults.get(position).getName());
			tv_history_tcb.setText(computedResults.get(position).getTcb());
			// The listener captures position and looks the record up only on click, so it opens
			// whichever record holds that index at the time of the click.
			tv_historyInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showHistoryInfoPopWindow(computedResults.get(position));

				}
			});
			return convertView;
		}

	}

	private void showHistoryInfoPopWindow(final ComputedResult computedResult) {
		// The popup view is inflated without a parent, so every text field below is found through
		// popView rather than the activity.
		View popView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.history_info_pop, null);

		// Sized to the full screen from LayoutValue and centred on mainLayout, so it covers the
		// whole activity.
		popupWindow = new PopupWindow(findViewById(R.id.mainLayout),
				LayoutValue.SCREEN_WIDTH, LayoutValue.SCREEN_HEIGHT);
		popupWindow.setAnimationStyle(R.style.dialog_style_down_anim);
		popupWindow.setContentView(popView);
		// Focusable lets the popup take key events, including back, while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.mainLayout),
				Gravity.CENTER, 0, 0);

		// Touches that reach the content view itself close the popup. Returning false leaves the
		// event unconsumed.
		popupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.setFocusable(false);
						popupWindow.dismiss();
						return false;
					}
				});

		TextView tv_pop_rname = (TextView) popView
				.findViewById(R.id.pop_rname_TV);
		TextView tv_pop_phone = (TextView) popView
				.findViewById(R.id.pop_phone_TV);
		TextView tv_pop_time = (TextView) popView.findViewById(R.id.pop_time_TV);
		TextView tv_pop_xx = (TextView) popView.findViewById(R.id.pop_xx_TV);
		TextView tv_pop_gestational = (TextView) popView
				.findViewById(R.id.pop_gestational_TV);
		TextView tv_pop_feedingway = (TextView) popView
				.findViewById(R.id.pop_feedingway_TV);
		TextView tv_pop_phototherapy = (TextView) popView
				.findViewById(R.id.pop_phototherapy_TV);
		TextView tv_pop_leavehospital = (TextView) popView
				.findViewById(R.id.pop_leavehospital_TV);
		TextView tv_pop_hematoma = (TextView) popView
				.findViewById(R.id.pop_hematoma_TV);
		TextView tv_pop_weight = (TextView) popView
				.findViewById(R.id.pop_weight_TV);
		TextView tv_pop_sex = (TextView) popView.findViewById(R.id.pop_sex_TV);
		TextView tv_pop_remark = (TextView) popView
				.findViewById(R.id.pop_remark_TV);

		tv_pop_rname.setText(computedResult.getName());
		tv_pop_phone.setText(computedResult.getPhone());
		// The popup's time field shows birth_time_long, not row_time. The bilirubin value goes to
		// the pop_xx view.
		tv_pop_time.setText(computedResult.getBirth_time_long());
		tv_pop_xx.setText(computedResult.getPercutaneous_bilirubin());
		tv_pop_gestational.setText(computedResult.getGa());
		tv_pop_feedingway.setText(computedResult.getFeeding_patterns());
		tv_pop_phototherapy.setText(computedResult.getAccept_phototherapy());
		tv_pop_leavehospital.setText(computedResult
				.getBring_forward_discharged());
		tv_pop_hematoma.setText(computedResult.getScalp_hematoma());
		tv_pop_weight.setText(computedResult.getWeight_excessive_decline());
		tv_pop_sex.setText(computedResult.getSex());
		tv_pop_remark.setText(computedResult.getRemark());

		// 发消息
		popView.findViewById(R.id.pop_message_TV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// These fields must be set before AddAccountFriend, because the success
						// callback reads them to register the doctor and start the chat.
						docName = computedResult.getDoctor_nickname();
						docPhone = computedResult.getDoctor_phone();
						docHeaderimg = computedResult.getDoctor_headerimg();

						AddAccountFriend(computedResult.getDoctor_phone());

					}
				});

		popView.findViewById(R.id.pop_call_TV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL only fills in the dialer with the number, so no call is
						// placed without the user confirming.
						Uri uri = Uri.parse("tel:"
								+ computedResult.getDoctor_phone());
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}
				});
		popView.findViewById(R.id.pop_cancel_TV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.setFocusable(false);
						popupWindow.dismiss();
					}

				});
	}

	/**
	 * Posts the patient (field phone) and the doctor as a friend pair. The chat is opened only by
	 * AddAccountFriendCallBack, and only if the server replies with result true.
	 */
	private void AddAccountFriend(String dcoPhone) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("user_phone", phone));
		paramList.add(new BasicNameValuePair("friend_phone", dcoPhone));

		String url = HttpApiUtils.ADD_ACCOUNT_FRIEND;

		HttpManager.requestPostParam(url, paramList, this, true,
				"AddAccountFriendCallBack");

	}

	public void AddAccountFriendCallBack(String result) {
		try {
			JSONObject object = new JSONObject(result);
			// getBoolean throws if "result" is missing; that case ends in the catch with neither a
			// chat nor a toast.
			boolean isTrue = object.getBoolean("result");
			if (isTrue) {
				Log.v("添加返回数据===", object.getString("message"));

				// 聊天数据处理
				final Map<String, String> tempmap = UserSP.getInstanse()
						.query();// 账户数据
				final Map<String, String> map = RongYunUserSP.getInstanse()
						.query();
				// The doctor is saved to the local RongYun user table from the fields set when the
				// message button was tapped.
				RongYunUserDB.getInstanse().insertUser(
						new RongYunUser(docPhone, docName, docHeaderimg));
				// The provider reads docPhone, docName and docHeaderimg when asked, not when
				// created, so a later message tap on another record changes how every non-self id
				// resolves.
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

					@Override
					public UserInfo getUserInfo(String userId) {
						UserInfo userInfo;
						// An id equal to the account phone in UserSP resolves to the username and
						// image stored in RongYunUserSP. Every other id resolves to the current
						// doctor.
						if (userId.equals(tempmap.get("phone"))) {
							userInfo = new UserInfo(tempmap.get("phone"),
									map.get("username"), Uri.parse(map
											.get("img")));
						} else {
							userInfo = new UserInfo(docPhone, docName,
									Uri.parse(docHeaderimg));
						}
						return userInfo;
					}
				}, true);
				RongIM.getInstance().setMessageAttachedUserInfo(true);

				// The doctor's phone is the chat target id, matching the friend_phone sent in the
				// request.
				RongIM.getInstance().startPrivateChat(
						PatHistoryActivity.this, docPhone, "咨询");

			} else {
				Log.v("添加返回数据===", object.getString("message"));
				// The server's message is only logged. The user sees a fixed retry prompt.
				Toast.makeText(PatHistoryActivity.this, "获取客服失败，请重试",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
