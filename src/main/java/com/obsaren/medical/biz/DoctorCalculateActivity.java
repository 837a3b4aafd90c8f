/*
 * Collects a newborn's details on one form, scores jaundice risk from them and opens a result
 * screen with the outcome. Yes/no and sex answers come from small choice dialogs, gestational age
 * and feeding from a list popup, the birth moment from a date picker followed by a time picker
 * that also fills the hours-since-birth field, and the bilirubin reading from a dialog that can
 * instead start an external camera app. When this screen is launched again with the form values in
 * its intent extras, onResume restores them. The text views hold the form state, and
 * CalculateRiskScore reads them back, adds points per answer, maps the score to a letter group and
 * the bilirubin to a percentile band for the hour row from TcBDB, then reads the final risk from
 * TcBDangersDB.
 */
package com.obsaren.medical.biz;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obsaren.medical.R;
import com.obsaren.medical.base.BaseActivity;
import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.ComputedResult;
import com.obsaren.medical.biz.entity.JaundiceFollowUpItem;
import com.obsaren.medical.biz.entity.TcBDangersInfo;
import com.obsaren.medical.biz.entity.TcBInfo;
import com.obsaren.medical.biz.entity.User;
import com.obsaren.medical.constant.Constant;
import com.obsaren.medical.constant.LayoutValue;
import com.obsaren.medical.db.TcBDB;
import com.obsaren.medical.db.TcBDangersDB;
import com.obsaren.medical.db.UserDB;
import com.obsaren.medical.db.UserSP;
import com.obsaren.medical.utils.AbsBaseAdapter;
import com.obsaren.medical.utils.ListViewUtils;
import com.obsaren.medical.utils.MyStringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DoctorCalculateActivity extends BaseActivity implements OnClickListener {
	/**
	 * Shared by every dialog method: each one dismisses and clears the previous dialog before
	 * building its own, so at most one of these dialogs is open at a time.
	 */
	private Dialog dialog = null;
	/**
	 * Window of the dialog most recently built; each dialog method overwrites it and then looks up
	 * its views through it.
	 */
	private Window window;
	/**
	 * Only read in initTextDatas; the local variable of the same name inside CalculateRiskScore
	 * shadows it and leaves this field untouched.
	 */
	private String rname="";
	/**
	 * These views act as the form's state: the dialogs write into them and CalculateRiskScore
	 * reads their text back when the user asks for a result.
	 */
	private TextView tv_birthTime0,tv_birthTime,tv_bilirubin,tv_gestationalAge,tv_feedingPatterns,tv_phototherapy,tv_earyDischarge,tv_hematoma,tv_lossWeight,tv_sex;//表数据
	private Button btn_mgdL, btn_umolL;//黄疸单位
	private EditText et_name, et_phone;
	/**
	 * Working copies of the form values; the dialogs assign some of them, but CalculateRiskScore
	 * always reloads them all from the views before scoring.
	 */
	private String name, phone, birthTime, bilirubin, gestationalAge, feedingPatterns, phototherapy, earyDischarge, hematoma, lossWeight, sex;
	
	/**
	 * The exact display strings the popup offers and the score rules in CalculateRiskScore match
	 * with equals, so editing a label here without editing the matching comparison makes that
	 * answer add no points.
	 */
	private String[] gestationalAges={"35-35+6","36-36+6","37-37+6","38-38+6","39-39+6","40-40+6","≥41"};
	private String[] feedingPatternses={"母乳喂养","混合喂养","配方奶喂养"};
	private List<String>  gestationalAgelist=new ArrayList<String>();
	private List<String>  feedingPatternslist=new ArrayList<String>();
	private int riskScore;
	/**
	 * Only 1 and 2 are used; onClickJaundiceUnit ignores any other value and also ignores a click
	 * on the unit already selected.
	 */
	private int iUnitState = 1;// 黄疸单位状态：1表示mg/dL, 2表示umol/L
	private PopupWindow popupWindow;
	/**
	 * The reading is kept in both units so a unit switch just shows the other cached figure
	 * instead of converting the displayed text; the two are refreshed together whenever a value is
	 * entered or returned.
	 */
	float fValueMgdl = 0;// 黄疸单位mg/dL相应的值
	float fValueUmoll = 0;// 黄疸单位umol/L相应的值
	private ListView listView;
	/**
	 * Rebuilt each time the popup opens, wrapping whichever option list that popup shows.
	 */
	private DoctorCalculatePopAdapter calculatePopAdapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView looks up every view by id and
		// would get null otherwise.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorcalculate_activity);
		initView();
		
		// 广播接收
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.INTENT_ACTION);
		// Paired with unregisterReceiver in onDestroy; any broadcast with this action refreshes
		// the greeting through MsgReceiver.
		registerReceiver(msgReceiver, intentFilter);
		
		// Hands this activity to the application object under a fixed name so it can be closed
		// from elsewhere in the app.
		MyApplication.getInstanse().addDestoryActivity(DoctorCalculateActivity.this, "DoctorCalculateActivity");
		initTextDatas();
	}
	
	
	/**
	 * Created at construction so the same instance is the one registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private MsgReceiver msgReceiver = new MsgReceiver();

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown, matching the registration made in onCreate.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the intent that started or most recently reached this activity, so form values
		// handed back by the camera flow show up here.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int iAnotherApp = extras.getInt("AnotherApp");// 表示从哪儿个应用返回
			// A positive int under this key marks a return with data; with no such int the lookup
			// gives 0 and the form is left as it is.
			if (iAnotherApp > 0) {
				iUnitState = extras.getInt("UnitState");
				float fJaundiceValue = extras.getFloat("JaundiceValue");
				// The returned reading is treated as mg/dL, and the umol/L copy is derived with
				// factor 17.1, e.g. 10.0 becomes 171.0.
				fValueMgdl = fJaundiceValue;
				fValueUmoll = fJaundiceValue * 17.1F;
				// The buttons are set to the umol/L look here because onClickJaundiceUnit is
				// bypassed on this path, and the value shown is converted to match.
				if( iUnitState == 2 ){
					btn_mgdL.setTextColor(getResources().getColor(R.color.title));
					btn_umolL.setTextColor(getResources().getColor(R.color.white));
					btn_mgdL.setBackgroundResource(R.drawable.orange_left_hollow);
					btn_umolL.setBackgroundResource(R.drawable.orange_right_soild);
					fJaundiceValue = fJaundiceValue * 17.1F;
				}
				
				// Pattern ".0" shows one decimal and no leading zero below 1, e.g. 171.0 shows as
				// "171.0" and 0.5 as ".5".
				DecimalFormat decimalFormat = new DecimalFormat(".0");
				String strResult = decimalFormat.format(fJaundiceValue);
				tv_bilirubin.setText(strResult);
				
				JaundiceFollowUpItem jaundiceFollowUpItem = new JaundiceFollowUpItem();
				jaundiceFollowUpItem.name = extras.getString("JaundiceFollowUpName");
				jaundiceFollowUpItem.phone = extras.getString("JaundiceFollowUpPhone");
				jaundiceFollowUpItem.birthTime0 = extras.getString("JaundiceFollowUpBirthTime0");
				jaundiceFollowUpItem.birthTime = extras.getString("JaundiceFollowUpBirthTime");
				jaundiceFollowUpItem.gestationalAge = extras.getString("JaundiceFollowUpGestationalAge");
				jaundiceFollowUpItem.feedingPatterns = extras.getString("JaundiceFollowUpFeedingPatterns");
				jaundiceFollowUpItem.phototherapy = extras.getString("JaundiceFollowUpPhototherapy");
				jaundiceFollowUpItem.earyDischarge = extras.getString("JaundiceFollowUpEaryDischarge");
				jaundiceFollowUpItem.hematoma = extras.getString("JaundiceFollowUpHematoma");
				jaundiceFollowUpItem.lossWeight = extras.getString("JaundiceFollowUpLossWeight");
				jaundiceFollowUpItem.sex = extras.getString("JaundiceFollowUpSex");
				et_name.setText(jaundiceFollowUpItem.name);
				et_phone.setText(jaundiceFollowUpItem.phone);
				tv_birthTime0.setText(jaundiceFollowUpItem.birthTime0);
				tv_birthTime.setText(jaundiceFollowUpItem.birthTime);
				tv_gestationalAge.setText(jaundiceFollowUpItem.gestationalAge);
				tv_feedingPatterns.setText(jaundiceFollowUpItem.feedingPatterns);
				tv_phototherapy.setText(jaundiceFollowUpItem.phototherapy);
				tv_earyDischarge.setText(jaundiceFollowUpItem.earyDischarge);
				tv_hematoma.setText(jaundiceFollowUpItem.hematoma);
				tv_lossWeight.setText(jaundiceFollowUpItem.lossWeight);
				tv_sex.setText(jaundiceFollowUpItem.sex);
				// Without this removal every later onResume, such as one after a dialog or another
				// screen, would reset the form to these returned values and undo the user's edits.
				getIntent().removeExtra("AnotherApp");// 只填一次，回到界面时不覆盖改过的内容
			}
		}
	}


	/**
	 * Sets the header greeting: the application's stored name when non-empty, otherwise the
	 * nickname of the user found in UserDB by the current token, and nothing when no user is
	 * found.
	 */
	private void initTextDatas() {
		TextView tv_text = (TextView) findViewById(R.id.header_left);
		if(!MyApplication.getInstanse().getRname().equals("")){
			tv_text.setText("欢迎回来，" + MyApplication.getInstanse().getRname());
		}else{
			User user = UserDB.getInstanse().queryById(getToken());
			if (user != null) {
			// The field rname is still empty at this point, so this branch shows the user's
			// nickname.
			tv_text.setText("欢迎回来，" + (rname.equals("") ? user.getNickName() : rname));
			}
		}
	}

	/**
	 * Copies the option arrays into the lists used by the popup adapter, wires every tappable row
	 * and button to onClick, and caches the form views.
	 */
	private void initView() {
		setRightText("历史记录");
		for(int i=0;i<gestationalAges.length;i++){
			gestationalAgelist.add(gestationalAges[i]);
		}
		for(int i=0;i<feedingPatternses.length;i++){
			feedingPatternslist.add(feedingPatternses[i]);
		}
		btn_mgdL = (Button) findViewById(R.id.btn_mgdl);
		btn_umolL = (Button) findViewById(R.id.btn_umoll);
		btn_mgdL.setOnClickListener(this);
		btn_umolL.setOnClickListener(this);
		
		findViewById(R.id.header_left_img).setOnClickListener(this);
		findViewById(R.id.header_left).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_time0).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_xx).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_gestational).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_feedingway).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_phototherapy).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_leavehospital).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_hematoma).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_weight).setOnClickListener(this);
		findViewById(R.id.doctorcalculate_ed_sex).setOnClickListener(this);
		findViewById(R.id.register_action).setOnClickListener(this);

		tv_birthTime0 = (TextView) findViewById(R.id.birthTime_time_TV0);
		tv_birthTime = (TextView) findViewById(R.id.birthTime_time_TV);
		tv_bilirubin = (TextView) findViewById(R.id.bilirubin_TV);
		tv_gestationalAge = (TextView) findViewById(R.id.gestationalAge_TV);
		tv_feedingPatterns = (TextView) findViewById(R.id.feedingPatterns_TV);
		tv_phototherapy = (TextView) findViewById(R.id.phototherapy_TV);
		tv_earyDischarge = (TextView) findViewById(R.id.earyDischarge_TV);
		tv_hematoma = (TextView) findViewById(R.id.hematoma_TV);
		tv_lossWeight = (TextView) findViewById(R.id.lossWeight_TV);
		tv_sex = (TextView) findViewById(R.id.sex_TV);
		et_name = (EditText) findViewById(R.id.doctorcalculate_ed_name);
		et_phone = (EditText) findViewById(R.id.doctorcalculate_ed_phone);
		
		// The hint shows the current date and time as an example of the expected birth time
		// format.
		Calendar cc = Calendar.getInstance();
		String strDateTime = (String) DateFormat.format("yyy-MM-dd HH:mm", cc);
		tv_birthTime0.setHint(strDateTime);
	}
	
	@Override
	public void onClick(View v) {
		// Routes each tappable row to its input dialog or popup; the small int passed selects
		// which field that shared dialog or popup edits.
		switch (v.getId()) {
		case R.id.header_left_img:
			finish();
			break;
		case R.id.header_left:
			startActivity(new Intent(DoctorCalculateActivity.this,VipActivity.class));
			break;
		case R.id.doctorcalculate_ed_time0:
			showDialogBirthday();
			break;
		case R.id.doctorcalculate_ed_xx:
			showDialogBilirubin();
			break;
		case R.id.btn_mgdl:
			onClickJaundiceUnit(1);// mg/dL 按钮
			break;
		case R.id.btn_umoll:
			onClickJaundiceUnit(2);// umol/L 按钮
			break;
		case R.id.doctorcalculate_ed_gestational://胎龄
			showDoctorCalculatePop(1);
			break;
		case R.id.doctorcalculate_ed_feedingway://喂养方式
			showDoctorCalculatePop(2);
			break;
		case R.id.doctorcalculate_ed_phototherapy://是否光疗
			showDialogSelect(1);
			break;
		case R.id.doctorcalculate_ed_leavehospital://提前出院
			showDialogSelect(2);
			break;
		case R.id.doctorcalculate_ed_hematoma://头颅血肿
			showDialogSelect(3);
			break;
		case R.id.doctorcalculate_ed_weight://体重过度下降
			showDialogSelect(4);
			break;
		case R.id.doctorcalculate_ed_sex://性别
			showDialogSelect(5);
			break;
		case R.id.register_action://计算
			// Scoring, checking and navigation all happen in this one call.
			CalculateRiskScore();
			break;

		default:
			break;
		}
	}
	
	//计算出生时长
	private DatePickerDialog mDatePickerDialog;
	private TimePickerDialog mTimePickerDialog;
	private String mDate, mTime;
	/**
	 * Created once with the current time; the pickers overwrite its date and then its hour and
	 * minute, while its seconds stay those of the moment it was created.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private void showDialogBirthday(){
		// The date picker opens on the last chosen date, or today on first use, because it reads
		// its start values from mCalendar.
		mDatePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mDatePickerDialog.dismiss();
				Calendar cc = Calendar.getInstance();
				cc.set(year, monthOfYear, dayOfMonth);
				// cc keeps the current clock time alongside the chosen date, so today is accepted
				// and only a date after today is refused.
				if (Calendar.getInstance().getTime().before(cc.getTime())) {
					// 选中的日期在当前系统时间之后
					Toast.makeText(DoctorCalculateActivity.this, R.string.after, Toast.LENGTH_SHORT).show();
				}
				else {
					// The date is stored only after it passes the check, so a refused date leaves
					// the previous choice in mCalendar.
					mCalendar.set(year, monthOfYear, dayOfMonth);
					mDate = (String) DateFormat.format("yyy-MM-dd", mCalendar);
					// Any time picker left from an earlier pass is dismissed so that only one is
					// open and its listener refers to the newly chosen date.
					if(mTimePickerDialog != null){
						mTimePickerDialog.dismiss();
						mTimePickerDialog = null;
					}
					if (mTimePickerDialog == null) {
						mTimePickerDialog = new TimePickerDialog(DoctorCalculateActivity.this, AlertDialog.THEME_HOLO_LIGHT, new OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								mTimePickerDialog.dismiss();
								mTimePickerDialog = null;
								String h;
								// Hour and minute are padded to two digits, e.g. 9 and 5 give
								// "09:05".
								if (hourOfDay < 10) {
									h = "0" + hourOfDay;
								}
								else {
									h = hourOfDay + "";
								}
								String m;
								if (minute < 10) {
									m = "0" + minute;
								}
								else {
									m = minute + "";
								}
								// This is the same object as mCalendar, so setting the hour and
								// minute here changes the stored birth moment even when the check
								// below refuses it.
								Calendar cc = mCalendar;
								cc.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cc.set(Calendar.MINUTE, minute);
								// A time later than now on today's date is refused, and neither
								// text field is updated.
								if (Calendar.getInstance().getTime().before(cc.getTime())) {
									// 选中的时间在当前系统时间之后
									Toast.makeText(DoctorCalculateActivity.this, R.string.after_time, Toast.LENGTH_SHORT).show();
								}
								else {
									mTime = h + ":" + m;
									tv_birthTime0.setText(mDate + " " + mTime);
									
									// The gap is taken as an absolute value and truncated to whole
									// hours, e.g. a birth 30 hours and 45 minutes ago gives 30.
									long difMillisecond = Math.abs(mCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
									long hourMillisecond = 1000L * 60L * 60L;
									int iHours = (int)(difMillisecond / hourMillisecond);
									tv_birthTime.setText(String.valueOf(iHours));
								}
							}
						}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
						if (!mTimePickerDialog.isShowing()) {
							mTimePickerDialog.show();
						}
					}
				}
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		// The date picker is shown only if it is not already showing.
		if (!mDatePickerDialog.isShowing()) {
			mDatePickerDialog.show();
		}
	}
	
	//计算高危评分，并默认跳转至判断界面
	private void CalculateRiskScore() {
		// Reset on each call so a second press starts scoring from zero rather than adding to the
		// previous total.
		riskScore=0;
		birthTime = tv_birthTime.getText().toString().trim();
		bilirubin = tv_bilirubin.getText().toString().trim();
		gestationalAge = tv_gestationalAge.getText().toString().trim();
		feedingPatterns = tv_feedingPatterns.getText().toString().trim();
		phototherapy = tv_phototherapy.getText().toString().trim();
		earyDischarge = tv_earyDischarge.getText().toString().trim();
		hematoma = tv_hematoma.getText().toString().trim();
		lossWeight = tv_lossWeight.getText().toString().trim();
		sex = tv_sex.getText().toString().trim();
		name = et_name.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		if (MyStringUtils.isEmpty(name)) {
			showToast("姓名不能为空", Toast.LENGTH_LONG);
		}
		else if (MyStringUtils.isEmpty(phone)) {
			showToast("手机号不能为空", Toast.LENGTH_LONG);
		}
		else if (MyStringUtils.resultsPhone(phone)) {
			showToast("手机号格式不正确", Toast.LENGTH_LONG);
		}
		else if (MyStringUtils.isEmpty(birthTime)) {
			showToast("时长不能为空", Toast.LENGTH_LONG);
		}
		else {
			// The hours text must parse as an int; anything else stops here with a prompt and no
			// result.
			try {
				Integer.parseInt(birthTime);
			}
			catch (Exception e) {
				showToast("请输入12-168数字", Toast.LENGTH_LONG);
				return;
			}
			// 查表用的时长限制在12-168之间
			String birthTimeClip = birthTime;
			if(Integer.parseInt(birthTime)<12){
				birthTimeClip="12";
			}else if(Integer.parseInt(birthTime)>168){
				birthTimeClip="168";
			}
			if (MyStringUtils.isEmpty(bilirubin)) {
				showToast("胆红素值该数值不能为空", Toast.LENGTH_LONG);
			}
			else {
				try {
					Double.parseDouble(bilirubin);
					// In umol/L mode the shown value is swapped for the cached mg/dL figure, so
					// both the table comparison and the saved record use mg/dL, e.g. 171 entered
					// gives "10.0".
					if(iUnitState == 2){
						bilirubin = String.valueOf(fValueMgdl);
					}
				}
				catch (Exception e) {
					showToast("请输入正确胆红素值", Toast.LENGTH_LONG);
					return;
				}
				/*****************************************************************/
				/**
				 * 计算风险评分
				 */
				if(gestationalAge.equals("35-35+6")){
					riskScore+=23;
				}else if(gestationalAge.equals("36-36+6")){
					riskScore+=22;
				}else if(gestationalAge.equals("37-37+6")){
					riskScore+=18;
				}else if(gestationalAge.equals("38-38+6")){
					riskScore+=8;
				}else if(gestationalAge.equals("39-39+6")){
					riskScore+=4;
				}else if(gestationalAge.equals("40-40+6")){
					riskScore+=0;
				}else if(gestationalAge.equals("≥41")){
					riskScore-=8;
				}
				if(feedingPatterns.equals("母乳喂养")){
					riskScore+=15;
				}else if(feedingPatterns.equals("混合喂养")){
					riskScore+=0;
				}else if(feedingPatterns.equals("配方奶喂养")){
					riskScore-=9;
				}
				//光疗为是
				if(phototherapy.equals("是")){
					riskScore+=6;
				}else if(phototherapy.equals("否")){
					riskScore+=0;
				}
				//提前出院为是
				if(earyDischarge.equals("是")){
					riskScore+=5;
				}else if(earyDischarge.equals("否")){
					riskScore+=0;
				}
				//头颅血肿为是
				if(hematoma.equals("是")){
					riskScore+=5;
				}else if(hematoma.equals("否")){
					riskScore+=0;
				}
				//体重过度下降为是
				if(lossWeight.equals("是")){
					riskScore+=5;
				}else if(lossWeight.equals("否")){
					riskScore+=0;
				}
				//男性
				if(sex.equals("男")){
					riskScore+=2;
				}else if(sex.equals("女")){
					riskScore+=0;
				}
				System.out.println("计算评分========="+riskScore);
				/*****************************************************************/
				TcBInfo tcBInfo=TcBDB.getInstanse().queryById(birthTimeClip);
				double tempDouble=Double.parseDouble(bilirubin);
				String tcbStr="";
				// Four bands by cut-off: below the 40th, from the 40th up to and including the
				// 75th, above the 75th up to the 95th, and above the 95th, e.g. with cut-offs 8,
				// 10 and 12 a reading of 10 falls in C40th75th.
				if (tempDouble < Double.parseDouble(tcBInfo.getC40th())) {
					tcbStr = "C40th";
				} else if (tempDouble >= Double.parseDouble(tcBInfo.getC40th())
						&& tempDouble <= Double.parseDouble(tcBInfo
								.getC75th())) {
					tcbStr = "C40th75th";
				} else if (tempDouble > Double.parseDouble(tcBInfo.getC75th())
						&& tempDouble <= Double.parseDouble(tcBInfo.getC95th())) {
					tcbStr = "C76th95th";
				} else if (tempDouble > Double.parseDouble(tcBInfo.getC95th())) {
					tcbStr = "C95th";
				}
				String tempdanger="";
				// Score groups: 30 and over is A, 20 to 29 B, 10 to 19 C and below 10 D, so the
				// example total of 39 gives A.
				if(riskScore>=30){
					tempdanger="A";
				}else if(riskScore>=20&&riskScore<30){
					tempdanger="B";
				}else if(riskScore>=10&&riskScore<20){
					tempdanger="C";
				}else if(riskScore<10){
					tempdanger="D";
				}
				TcBDangersInfo tcBDangersInfo=TcBDangersDB.getInstanse().queryById(tempdanger);
				TcBDangersDB.getInstanse().queryById("A");
				TcBDangersDB.getInstanse().queryById("B");
				TcBDangersDB.getInstanse().queryById("C");
				TcBDangersDB.getInstanse().queryById("D");
				System.out.println("数据=="+tcBDangersInfo);
				String finalRisk="";
				// The final risk is the cell at this letter group and percentile band; with no row
				// for the group it stays an empty string.
				if(tcBDangersInfo!=null){
					if (tcbStr.equals("C40th")) {
						finalRisk=tcBDangersInfo.getC40thg();
					} else if (tcbStr.equals("C40th75th")) {
						finalRisk=tcBDangersInfo.getC40th75thg();
					} else if (tcbStr.equals("C76th95th")) {
						finalRisk=tcBDangersInfo.getC76th95thg();
					} else if (tcbStr.equals("C95th")) {
						finalRisk=tcBDangersInfo.getC95thg();
					}
				}
				

				// The current time in milliseconds, as a string, becomes the first field of the
				// result.
				String time = "" + new Date().getTime();
				// The signed-in user's details come from stored preferences and are copied into
				// the result.
				Map<String, String> map = UserSP.getInstanse().query();
				String userId = map.get("userId");
				String currentphone = map.get("phone");
				String headerimg = map.get("headerimg");
				String rname = map.get("rname");
				
				// With no stored user id nothing is opened and no message is shown.
				if (!MyStringUtils.isEmpty(userId)) {
					ComputedResult computedResult = new ComputedResult(time, name, phone, birthTime,
							gestationalAge, feedingPatterns, phototherapy, earyDischarge, hematoma, lossWeight, sex,
							bilirubin, finalRisk,
							getToken(), "", currentphone, rname, headerimg);
					// The result is handed to the next screen as an intent extra.
					Intent intent = new Intent(DoctorCalculateActivity.this, MonitoringResultsActivity.class);
					intent.putExtra("ComputedResult", computedResult);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 文本输入对话框：出生时长，经皮胆红素，胎龄，喂养方式
	 */
	private void showDialogEdit(final int type) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(DoctorCalculateActivity.this, R.style.Theme_Dialog);
		// Not cancelable, so it closes only through its own buttons, which also clear the shared
		// dialog field.
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_edit);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Width is the screen width minus 30 and height wraps the content; LayoutValue supplies
		// the screen size.
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30, LayoutParams.WRAP_CONTENT);
		TextView tv_title=(TextView) window.findViewById(R.id.dialog_edit_title);
		
		switch (type) {
		case 1:
			tv_title.setText("出生时长");
			break;
		case 2:
			tv_title.setText("经皮胆红素");
			break;
		case 3:
			tv_title.setText("胎龄");
			break;
		case 4:
			tv_title.setText("喂养方式");
			break;

		default:
			break;
		}
		final EditText ed_text = (EditText) window.findViewById(R.id.dialog_edit_editview);
		ed_text.setInputType(InputType.TYPE_CLASS_TEXT);
		
		window.findViewById(R.id.dialog_edit_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
		
		window.findViewById(R.id.dialog_edit_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					birthTime = ed_text.getText().toString().trim();
					if (MyStringUtils.isEmpty(birthTime)) {
						showToast("时长不能为空", Toast.LENGTH_LONG);
						return;
					}
					try {
						Integer.parseInt(birthTime);
					}
					catch (Exception e) {
						showToast("请输入12-168数字", Toast.LENGTH_LONG);
						return;
					}
					if(Integer.parseInt(birthTime)<12 ||Integer.parseInt(birthTime)>168){
						showToast("出生时长超出计算范围", Toast.LENGTH_LONG);
						return;
					}
					tv_birthTime.setText(birthTime);
					break;
				case 2:
					bilirubin = ed_text.getText().toString().trim();
					if (MyStringUtils.isEmpty(bilirubin)) {
						showToast("该数值不能为空", Toast.LENGTH_LONG);
						return;
					}
					try {
						Double.parseDouble(bilirubin);
					}
					catch (Exception e) {
						showToast("请输入正确数值，单位mg/dL", Toast.LENGTH_LONG);
						return;
					}
					tv_bilirubin.setText(bilirubin);
					break;
				case 3:
					gestationalAge = ed_text.getText().toString().trim();
					if (MyStringUtils.isEmpty(gestationalAge)) {
						showToast("胎龄不能为空", Toast.LENGTH_LONG);
						return;
					}
					tv_gestationalAge.setText(gestationalAge);
					break;
				case 4:
					feedingPatterns = ed_text.getText().toString().trim();
					if (MyStringUtils.isEmpty(feedingPatterns)) {
						showToast("喂养方式不能为空", Toast.LENGTH_LONG);
						return;
					}
					tv_feedingPatterns.setText(feedingPatterns);
					break;
				default:
					break;
				}
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	/**
	 * 胆红素值
	 */
	private void showDialogBilirubin() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(DoctorCalculateActivity.this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_bilirubin);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30, LayoutParams.WRAP_CONTENT);
		
		// 设置单位
		TextView tvDialogUnit = (TextView)window.findViewById(R.id.dialog_edit_unit);
		if( iUnitState == 1 ){
			tvDialogUnit.setText("mg/dL");
		}
		else{
			tvDialogUnit.setText("umol/L");
		}
		
		// 点击拍照
		window.findViewById(R.id.dialog_bilirubin_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	try{
            		JaundiceFollowUpItem jaundiceFollowUpItem = new JaundiceFollowUpItem();
            		jaundiceFollowUpItem.name = et_name.getText().toString().trim();
            		jaundiceFollowUpItem.phone = et_phone.getText().toString().trim();
            		jaundiceFollowUpItem.birthTime0 = tv_birthTime0.getText().toString().trim();
            		jaundiceFollowUpItem.birthTime = tv_birthTime.getText().toString().trim();
            		jaundiceFollowUpItem.bilirubin = tv_bilirubin.getText().toString().trim();
            		jaundiceFollowUpItem.gestationalAge = tv_gestationalAge.getText().toString().trim();
            		jaundiceFollowUpItem.feedingPatterns = tv_feedingPatterns.getText().toString().trim();
            		jaundiceFollowUpItem.phototherapy = tv_phototherapy.getText().toString().trim();
            		jaundiceFollowUpItem.earyDischarge = tv_earyDischarge.getText().toString().trim();
            		jaundiceFollowUpItem.hematoma = tv_hematoma.getText().toString().trim();
            		jaundiceFollowUpItem.lossWeight = tv_lossWeight.getText().toString().trim();
            		jaundiceFollowUpItem.sex = tv_sex.getText().toString().trim();
            		
            		Intent nuzadCamera = new Intent();
            		// The target is addressed by explicit package and class name; if that activity
            		// cannot be started the catch below opens a download page instead.
            		ComponentName cn = new ComponentName("com.beishen.nuzad", "com.beishen.nuzad.camera.MyCameraAty");
            		nuzadCamera.setComponent(cn);
            		nuzadCamera.putExtra("AnotherApp", "JaundiceFollowUp");
            		// The current unit is passed along so that the returning intent can carry it
            		// back to onResume.
            		nuzadCamera.putExtra("UnitState", iUnitState);
            		nuzadCamera.putExtra("JaundiceFollowUpName", jaundiceFollowUpItem.name);
            		nuzadCamera.putExtra("JaundiceFollowUpPhone", jaundiceFollowUpItem.phone);
            		nuzadCamera.putExtra("JaundiceFollowUpBirthTime0", jaundiceFollowUpItem.birthTime0);
            		nuzadCamera.putExtra("JaundiceFollowUpBirthTime", jaundiceFollowUpItem.birthTime);
            		nuzadCamera.putExtra("JaundiceFollowUpGestationalAge", jaundiceFollowUpItem.gestationalAge);
            		nuzadCamera.putExtra("JaundiceFollowUpFeedingPatterns", jaundiceFollowUpItem.feedingPatterns);
            		nuzadCamera.putExtra("JaundiceFollowUpPhototherapy", jaundiceFollowUpItem.phototherapy);
            		nuzadCamera.putExtra("JaundiceFollowUpEaryDischarge", jaundiceFollowUpItem.earyDischarge);
            		nuzadCamera.putExtra("JaundiceFollowUpHematoma", jaundiceFollowUpItem.hematoma);
            		nuzadCamera.putExtra("JaundiceFollowUpLossWeight", jaundiceFollowUpItem.lossWeight);
            		nuzadCamera.putExtra("JaundiceFollowUpSex", jaundiceFollowUpItem.sex);
            		startActivity(nuzadCamera);
            	}catch (Exception e) {
            		showToast("未安装哪吒保贝，跳转至应用宝下载", Toast.LENGTH_LONG);
            		startActivity(new Intent(DoctorCalculateActivity.this, WebDownloadNuzadActivity.class));
				}
				// Reached on both the success and the failure path, so the dialog always closes
				// after this tap.
				dialog.dismiss();
				dialog = null;
			}
		});
		
		final EditText ed_text = (EditText) window.findViewById(R.id.dialog_edit_editview);
		ed_text.setInputType(InputType.TYPE_CLASS_TEXT);
		
		window.findViewById(R.id.dialog_edit_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
		
		window.findViewById(R.id.dialog_edit_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty entry shows a prompt and keeps the dialog open; a value that does not
				// parse returns early, also keeping it open.
				bilirubin = ed_text.getText().toString().trim();
				if (MyStringUtils.isEmpty(bilirubin)) {
					showToast("该数值不能为空", Toast.LENGTH_LONG);
				}
				else {
					try {
						Double.parseDouble(bilirubin);
					}
					catch (Exception e) {
						showToast("请输入正确数值", Toast.LENGTH_LONG);
						return;
					}
					tv_bilirubin.setText(bilirubin);
					// The number is read in the unit currently selected and the other unit is
					// derived, e.g. 171 umol/L gives 10.0 mg/dL and 10 mg/dL gives 171.0 umol/L.
					if( iUnitState == 1 ){
						fValueMgdl = Float.parseFloat(bilirubin);
						fValueUmoll = fValueMgdl * 17.1F;  
					}
					else{
						fValueUmoll = Float.parseFloat(bilirubin);
						fValueMgdl = fValueUmoll / 17.1F;
					}
					
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}

	/**
	 * 是否光疗，提前出院，头颅血肿，体重过度下降，性别
	 */
	private void showDialogSelect(final int type) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(DoctorCalculateActivity.this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_xuanze);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30, LayoutParams.WRAP_CONTENT);
		
		Button xuanze_no=(Button) window.findViewById(R.id.dialog_xuanze_no);
		Button xuanze_yes=(Button) window.findViewById(R.id.dialog_xuanze_yes);
		
		TextView tv_title=(TextView) window.findViewById(R.id.dialog_xuanze_text);
		switch (type) {
		case 1:
			tv_title.setText("是否光疗");
			break;
		case 2:
			tv_title.setText("提前出院");
			break;
		case 3:
			tv_title.setText("头颅血肿");
			break;
		case 4:
			tv_title.setText("体重过度下降");
			break;
		// For sex the same two buttons are relabelled, so the left button means male and the right
		// means female, matching the values written by the click handlers.
		case 5:
			tv_title.setText("性别");
			xuanze_no.setText("男");
			xuanze_yes.setText("女");
			break;
			
		default:
			break;
		}
		window.findViewById(R.id.dialog_xuanze_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button writes "否", or "男" for sex, and updates the matching view before
				// closing.
				switch (type) {
				case 1:
					phototherapy = "否";
					tv_phototherapy.setText(phototherapy);
					break;
				case 2:
					earyDischarge = "否";
					tv_earyDischarge.setText(earyDischarge);
					break;
				case 3:
					hematoma = "否";
					tv_hematoma.setText(hematoma);
					break;
				case 4:
					lossWeight = "否";
					tv_lossWeight.setText(lossWeight);
					break;
				case 5:
					sex = "男";
					tv_sex.setText(sex);
					break;

				default:
					break;
				}
				dialog.dismiss();
				dialog = null;
			}
		});
		
		window.findViewById(R.id.dialog_xuanze_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button writes "是", or "女" for sex.
				switch (type) {
				case 1:
					phototherapy = "是";
					tv_phototherapy.setText(phototherapy);
					break;
				case 2:
					earyDischarge = "是";
					tv_earyDischarge.setText(earyDischarge);
					break;
				case 3:
					hematoma = "是";
					tv_hematoma.setText(hematoma);
					break;
				case 4:
					lossWeight = "是";
					tv_lossWeight.setText(lossWeight);
					break;
				case 5:
					sex = "女";
					tv_sex.setText(sex);
					break;
				default:
					break;
				}
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	/**
	 * 一个pop，选择胎龄或喂养方式
	 * @param type
	 */
	private void showDoctorCalculatePop(final int type) {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_list, null);
		// Sized to the full screen from LayoutValue and made focusable so that it takes input
		// while shown.
		popupWindow = new PopupWindow(findViewById(R.id.DoctorCalculatemainLayout), LayoutValue.SCREEN_WIDTH, LayoutValue.SCREEN_HEIGHT);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		listView = (ListView) contentView.findViewById(R.id.pop_listview);

		TextView title = (TextView) contentView.findViewById(R.id.pop_title_TV);
		// Only types 1 and 2 set an adapter here; any other value leaves the adapter from the
		// previous popup in place.
		switch (type) {
		case 1:
			calculatePopAdapter=new DoctorCalculatePopAdapter(DoctorCalculateActivity.this, gestationalAgelist);
			title.setText("选择胎龄");
			break;
		case 2:
			calculatePopAdapter=new DoctorCalculatePopAdapter(DoctorCalculateActivity.this, feedingPatternslist);
			title.setText("选择喂养方式");
			break;
		}
		
		listView.setAdapter(calculatePopAdapter);
        // Sizes the list to fit its rows; ListViewUtils does the measuring.
        ListViewUtils.setListViewHeightBasedOnChildren(listView);
		popupWindow.showAtLocation((View) findViewById(R.id.DoctorCalculatemainLayout), Gravity.CENTER, 0, 0);
		// A touch handed to the content view's listener closes the popup; returning false lets the
		// view go on handling the event.
		popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (type) {
				case 1:
					// The row index maps straight into the same list the adapter shows, so the
					// text placed in the form is exactly the option string the score rules compare
					// against.
					tv_gestationalAge.setText(gestationalAgelist.get(position));
					popupWindow.setFocusable(false);
					popupWindow.dismiss();
					break;
				case 2:
					tv_feedingPatterns.setText(feedingPatternslist.get(position));
					popupWindow.setFocusable(false);
					popupWindow.dismiss();
					break;
				}
			}
		});
	}

	/**
	 * 跳转到历史记录的界面
	 */
	@Override
	public void onClickTitleRight(View view) {
		super.onClickTitleRight(view);
		startActivity(new Intent(DoctorCalculateActivity.this, DocHistoryActivity.class));
	}
	
	/** 黄疸单位改变响应函数
	 * @param  unit 单位，1表示mg/dL, 2表示umol/L
	 */
	public void onClickJaundiceUnit( int unit ){
		if( !(unit == 1 || unit == 2) ||  unit == iUnitState ){
			return;
		}
		float fJaundiceValue;
		if( unit == 1 ){
			btn_mgdL.setTextColor(getResources().getColor(R.color.white));
			btn_umolL.setTextColor(getResources().getColor(R.color.title));
			btn_mgdL.setBackgroundResource(R.drawable.orange_left_soild);
			btn_umolL.setBackgroundResource(R.drawable.orange_right_hollow);
			fJaundiceValue = fValueMgdl;
			iUnitState = 1;
		}
		else{
			btn_mgdL.setTextColor(getResources().getColor(R.color.title));
			btn_umolL.setTextColor(getResources().getColor(R.color.white));
			btn_mgdL.setBackgroundResource(R.drawable.orange_left_hollow);
			btn_umolL.setBackgroundResource(R.drawable.orange_right_soild);
			fJaundiceValue = fValueUmoll;
			iUnitState = 2;
		}
		
		String strJaundiceValue = tv_bilirubin.getText().toString().trim(); // 当前显示的胆红素值
		// With the field still empty, only the buttons and the flag change, so no number appears
		// out of the cached zeros.
		if( !strJaundiceValue.isEmpty() ){
			DecimalFormat decimalFormat = new DecimalFormat(".0");
			String strResult = decimalFormat.format(fJaundiceValue);
			tv_bilirubin.setText(strResult);
		}
	}
	
	/**
	 * List adapter for the option popup; each row shows one option string, trimmed.
	 */
	class DoctorCalculatePopAdapter extends AbsBaseAdapter{
		List<String> strings=new ArrayList<String>();
		public DoctorCalculatePopAdapter(Context context,  List<String> strings) {
			super(context);
			// Keeps the caller's list rather than the empty one created at the field, so the row
			// count follows the list passed in.
			this.strings=strings;
		}

		@Override
		public int getCount() {
			return strings.size();
		}

		@Override
		public Object getItem(int position) {
			return strings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int itemLayoutRes() {
			return R.layout.pop_list_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
			// The view holder and item layout come from AbsBaseAdapter, which this method relies
			// on to give a row view holding this text id.
			TextView tv_name = holder.obtainView(convertView, R.id.pop_listview_tv);
			tv_name.setText(strings.get(position).trim());
			return convertView;
		}
	}

	
	/**
	 * Refreshes the header greeting whenever a broadcast with the registered action arrives, for
	 * example after the user's name changes.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Any non-null intent triggers the refresh; its contents are not read.
			if ( intent != null ) {
				initTextDatas();
			}
		}
	}
	
}
