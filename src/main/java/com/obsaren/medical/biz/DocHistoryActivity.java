/*
 * Shows a list of monitoring result records, with a name and tcb value on each row, and lets the
 * user open one record's details, dial its phone number or start a chat about it. When a network
 * is available, records come from the server through getDoctorMaterials; otherwise they come from
 * the local MonitoringResultsDB. Server results are also written into that database, which the
 * offline path and the search box read. Every load replaces or refills the shared computedResults
 * field, which the adapter reads directly, so each load is followed by notifyDataSetChanged and a
 * list-height update. Starting a chat runs AddAccountFriend, whose callback reads the friendPhone
 * and friendName fields set just before the request.
 */
package com.obsaren.medical.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.NetIsWorkUtils;
import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;
import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.ComputedResult;
import com.obsaren.medical.biz.entity.RongYunUser;
import com.obsaren.medical.constant.LayoutValue;
import com.obsaren.medical.db.MonitoringResultsDB;
import com.obsaren.medical.db.RongYunUserDB;
import com.obsaren.medical.db.RongYunUserSP;
import com.obsaren.medical.db.UserSP;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;
import com.obsaren.medical.utils.AbsBaseAdapter;
import com.obsaren.medical.utils.ListViewUtils;
import com.obsaren.medical.utils.MyStringUtils;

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
public class DocHistoryActivity extends BaseActivity{
	private EditText et_search;
	private TextView tv_search;
	private ListView lv_history;
	/**
	 * 弹出框
	 */
	private PopupWindow popupWindow;
	/**
	 * 历史记录数据
	 */
	private List<ComputedResult> computedResults = new ArrayList<ComputedResult>();
	/**
	 * 根据手机号添加好友时使用
	 */
	private String friendPhone  = "";
	/**
	 * Paired with friendPhone. It is set when the message button is tapped and read later in
	 * AddAccountFriendCallBack, both for the local contact row and for the chat user info.
	 */
	private String friendName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);
		// initView must run before the offline branch below, because it creates the
		// historyListViewAdapter that branch notifies.
		initView();
		if(NetIsWorkUtils.isNetworkAvailable(this)){
			getDoctorMaterials();
		}else{
			// Replacing the list object is enough here, because the adapter reads the outer
			// computedResults field on every call instead of keeping its own reference.
			computedResults = MonitoringResultsDB.getInstanse().querylist();
			historyListViewAdapter.notifyDataSetChanged();
			ListViewUtils.setListViewHeightBasedOnChildren(lv_history);
		}
		
	}
	
	
	private void initView() {
		et_search = (EditText)findViewById(R.id.search_ET);
		tv_search = (TextView)findViewById(R.id.search_BTN); 
		lv_history = (ListView)findViewById(R.id.history_LV);

		historyListViewAdapter = new HistoryListViewAdapter(this);
		lv_history.setAdapter(historyListViewAdapter);
		
		
		tv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed, so a query of only spaces counts as empty.
				String searchText = et_search.getText().toString().trim();
				
				if(MyStringUtils.isEmpty(searchText)){
					showMessage("请输入搜索信息");
				}else{
					// Search always runs against the local database, even online, so it finds only
					// records stored by an earlier load.
					computedResults = MonitoringResultsDB.getInstanse().queryByInput(searchText);
					System.out.println("查询结果" +String.valueOf(computedResults));
					if(computedResults.isEmpty())
					{
						showMessage("没有搜索信息");
					}else{
						historyListViewAdapter.notifyDataSetChanged();
						ListViewUtils.setListViewHeightBasedOnChildren(lv_history);
				}	
			}}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box restores the full list the same way onCreate loads it. Text
				// that is not empty does nothing here, because searching waits for the button.
				if(MyStringUtils.isEmpty(s.toString())){
					if(NetIsWorkUtils.isNetworkAvailable(DocHistoryActivity.this)){
						getDoctorMaterials();
					}else{
						computedResults = MonitoringResultsDB.getInstanse().querylist();
						historyListViewAdapter.notifyDataSetChanged();
						ListViewUtils.setListViewHeightBasedOnChildren(lv_history);
					}
				}
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getDoctorMaterials() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", getToken()));
		// The last argument is the name of the public callback method below, given as text, so the
		// two must stay identical.
		HttpManager.requestPostParam(HttpApiUtils.GET_DOCTOR_MATERIALS, params, this, true, "getDoctorMaterialsCallBackMethod");
	}
	
	/**
	 * 获取历史记录回调方法
	 * @param result 返回数据
	 */
	public void getDoctorMaterialsCallBackMethod(String result){
		try {
			// An answer of exactly "[]" leaves the current list untouched. Any other text must
			// parse as a JSON array, or the catch below ends the update.
			String newResult = VerifyTheNetworkRequest(result);
			if(!newResult.equals("[]")){
				// The list is cleared before parsing. If a row lacks one of the keys below,
				// getString throws and the catch only prints the trace. The list then keeps just
				// the rows parsed before that point, without a view refresh.
				computedResults.clear();
				JSONArray jsonArray = new JSONArray(newResult);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					// The cast assumes every element is an object. Any other element type throws
					// ClassCastException, which the same catch handles.
					JSONObject jsonObject = (JSONObject)jsonArray.get(i);
					String time = jsonObject.getString("row_time");
					String name = jsonObject.getString("name");
					String phone = jsonObject.getString("phone");
					String birth_time_long = jsonObject.getString("birth_time_long");
					String ga = jsonObject.getString("ga");
					String feeding_patterns = jsonObject.getString("feeding_patterns");
					String accept_phototherapy = jsonObject.getString("accept_phototherapy");
					String bring_forward_discharged = jsonObject.getString("bring_forward_discharged");
					String scalp_hematoma = jsonObject.getString("scalp_hematoma");
					String weight_excessive_decline = jsonObject.getString("weight_excessive_decline");
					String sex = jsonObject.getString("sex");
					String percutaneous_bilirubin = jsonObject.getString("percutaneous_bilirubin");
					String tcb = jsonObject.getString("tcb");
					String doctor_id = jsonObject.getString("doctor_id");
					String remark = jsonObject.getString("remark");
					String doctor_phone = jsonObject.getString("doctor_phone");
					String doctor_nickname = jsonObject.getString("doctor_nickname");
					String doctor_headerimg = jsonObject.getString("doctor_headerimg");
					
					// The argument order must match ComputedResult's constructor; all eighteen
					// values are passed as strings.
					ComputedResult computedResult = new ComputedResult(time, name, phone, birth_time_long, ga, feeding_patterns, accept_phototherapy, bring_forward_discharged, scalp_hematoma, weight_excessive_decline, sex, percutaneous_bilirubin, tcb, doctor_id, remark, doctor_phone, doctor_nickname, doctor_headerimg);
					computedResults.add(computedResult);
					
				}
				historyListViewAdapter.notifyDataSetChanged();
				ListViewUtils.setListViewHeightBasedOnChildren(lv_history);
				
				// Every downloaded record is written to MonitoringResultsDB after the view
				// refresh, so the offline path and the search can find it later.
				for (int i = 0; i < computedResults.size(); i++) {
					MonitoringResultsDB.getInstanse().insertInfo(computedResults.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created in initView and null until then.
	 */
	private HistoryListViewAdapter historyListViewAdapter;
	/**
	 * ListView的Adapter
	 */
	class HistoryListViewAdapter extends AbsBaseAdapter{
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
			// The id is just the position, so ids shift whenever the list is reloaded.
			return position;
		}

		@Override
		public int itemLayoutRes() {
			return R.layout.history_listview_item;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent, AbsBaseAdapter.ViewHolder holder) {
			// Rows show only the name and tcb; the full record opens from the history_info_TV
			// view.
			TextView tv_historyInfo = holder.obtainView(convertView, R.id.history_info_TV);
			TextView tv_history_name = holder.obtainView(convertView, R.id.history_name_TV);
			TextView tv_history_tcb = holder.obtainView(convertView, R.id.history_tcb_TV);
			tv_history_name.setText(computedResults.get(position).getName());
			tv_history_tcb.setText(computedResults.get(position).getTcb());
			tv_historyInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position is captured for each bound row, and the record is looked up at
					// tap time, so it comes from computedResults as it is at that moment.
					showHistoryInfoPopWindow(computedResults.get(position));
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 弹出框
	 * @param computedResult
	 */
	private void showHistoryInfoPopWindow(final ComputedResult computedResult) {
		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		View view = layoutInflater.inflate(R.layout.history_info_pop, null);
		// This constructor's first argument is the content view, which setContentView replaces at
		// once. The window takes the full-screen size values from LayoutValue.
		popupWindow = new PopupWindow(findViewById(R.id.mainLayout), LayoutValue.SCREEN_WIDTH, LayoutValue.SCREEN_HEIGHT );
		popupWindow.setAnimationStyle(R.style.dialog_style_down_anim);//设置进入退出动画效果
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);
		// Any touch that reaches the content view's own listener closes the popup; returning false
		// leaves the event unconsumed.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return false;
			}
		});
		TextView tv_pop_rname = (TextView)view.findViewById(R.id.pop_rname_TV);
		TextView tv_pop_phone = (TextView)view.findViewById(R.id.pop_phone_TV);
		TextView tv_pop_time = (TextView)view.findViewById(R.id.pop_time_TV);
		TextView tv_pop_xx = (TextView)view.findViewById(R.id.pop_xx_TV);
		TextView tv_pop_gestational = (TextView)view.findViewById(R.id.pop_gestational_TV);
		TextView tv_pop_feedingway = (TextView)view.findViewById(R.id.pop_feedingway_TV);
		TextView tv_pop_phototherapy = (TextView)view.findViewById(R.id.pop_phototherapy_TV);
		TextView tv_pop_leavehospital = (TextView)view.findViewById(R.id.pop_leavehospital_TV);
		TextView tv_pop_hematoma = (TextView)view.findViewById(R.id.pop_hematoma_TV);
		TextView tv_pop_weight = (TextView)view.findViewById(R.id.pop_weight_TV);
		TextView tv_pop_sex = (TextView)view.findViewById(R.id.pop_sex_TV);
		TextView tv_pop_remark = (TextView)view.findViewById(R.id.pop_remark_TV);
		
		tv_pop_rname.setText(computedResult.getName());
		tv_pop_phone.setText(computedResult.getPhone());
		tv_pop_time.setText(computedResult.getBirth_time_long());
		// The pop_xx field shows the percutaneous_bilirubin value.
		tv_pop_xx.setText(computedResult.getPercutaneous_bilirubin());
		tv_pop_gestational.setText(computedResult.getGa());
		tv_pop_feedingway.setText(computedResult.getFeeding_patterns());
		tv_pop_phototherapy.setText(computedResult.getAccept_phototherapy());
		tv_pop_leavehospital.setText(computedResult.getBring_forward_discharged());
		tv_pop_hematoma.setText(computedResult.getScalp_hematoma());
		tv_pop_weight.setText(computedResult.getWeight_excessive_decline());
		tv_pop_sex.setText(computedResult.getSex());
		tv_pop_remark.setText(computedResult.getRemark());
		
		// 留言
		view.findViewById(R.id.pop_message_TV).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Chat needs a login. Without one, LoginActivity opens and the popup stays open.
				if (MyApplication.getInstanse().isLogin()) {
					// friendName is set here and friendPhone inside AddAccountFriend. The callback
					// reads both later, so a second tap before the answer arrives changes whose
					// details it uses.
					friendName = computedResult.getName();
					AddAccountFriend(computedResult.getPhone());
				}else{
					showToast2("请先登录。");
					startActivity(new Intent(DocHistoryActivity.this,LoginActivity.class));
				}
			}
		});
		
		// 打电话
		view.findViewById(R.id.pop_call_TV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Uri uri = Uri.parse("tel:" + computedResult.getPhone());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		// 取消
		view.findViewById(R.id.pop_cancel_TV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
			}
		});
		
		
	}
	/**
	 * 根据手机号添加好友方法
	 */
	private void AddAccountFriend(String phone){
		//保存好友的手机号
		friendPhone = phone;
		Map<String, String> values = UserSP.getInstanse().query();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The user's own phone is read from UserSP under "phone" and sent alongside the record's
		// phone.
		params.add(new BasicNameValuePair("user_phone",values.get("phone")));
		params.add(new BasicNameValuePair("friend_phone",phone));
		HttpManager.requestPostParam(HttpApiUtils.ADD_ACCOUNT_FRIEND, params, this, true, "AddAccountFriendCallBack");
	}
	
	
	/**
	 * 根据手机号添加好友返回回调
	 * @param result
	 */
	public void AddAccountFriendCallBack(String result){
		
		try {
			
			JSONObject jsonJsonObject=new JSONObject(result);
			// getBoolean throws if "result" is missing or is not a boolean. The catch then only
			// prints the trace, and no toast appears.
			boolean isTrue = jsonJsonObject.getBoolean("result");
			if(isTrue){
				Log.v("添加返回数据===",jsonJsonObject.getString("message"));
              
				//联系人添加到本地数据库
				final Map<String, String> map2 = RongYunUserSP.getInstanse().query();
				RongYunUserDB.getInstanse().insertUser(new RongYunUser(friendPhone, friendName, ""));
				//设置聊天用户信息
				
				 final Map<String, String> tempmap = UserSP.getInstanse().query();
				 // The provider answers for two ids only. For the logged-in user's phone it uses
				 // the name and image from RongYunUserSP; for friendPhone it uses friendName and
				 // an empty image. Any other id gets null. Both maps are read once here, while
				 // friendPhone and friendName are read from the fields on each call.
				 RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					    

				        @Override
				        public UserInfo getUserInfo(String userId) {
				        	UserInfo userInfo = null;
				        	if(userId.equals(tempmap.get("phone"))){
								 userInfo = new UserInfo(tempmap.get("phone"), map2.get("username"), Uri.parse(map2.get("img")));
							}else if(userId.equals(friendPhone)){
								userInfo = new UserInfo(friendPhone, friendName, Uri.parse(""));
							}
							 return userInfo;
				        }

				    }, true);
				 RongIM.getInstance().setMessageAttachedUserInfo(true);
				// friendPhone is the chat target id, the same id the provider above answers for.
				RongIM.getInstance().startPrivateChat(this, friendPhone, "咨询");
			}else{
				Log.v("添加返回数据===",jsonJsonObject.getString("message"));
				Toast.makeText(this, "获取客服失败，请重试", Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	

}
