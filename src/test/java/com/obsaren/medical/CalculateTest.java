/*
 * Exercises the bilirubin risk calculator: filling the form through its pickers and dialogs, the
 * score classes and percentile zones it maps to, conversion between mg/dL and umol/L, the
 * validation toasts, and the hand-off to an external camera activity. Most tests run the
 * first-start setup so the hour and risk tables are loaded, then log in, then either drive the
 * real widgets or write the display TextViews directly. Each calculation is checked through the
 * ComputedResult extra that the calculator passes to the results screen.
 */
package com.obsaren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.obsaren.medical.biz.DoctorCalculateActivity;
import com.obsaren.medical.biz.MonitoringResultsActivity;
import com.obsaren.medical.biz.WebDownloadNuzadActivity;
import com.obsaren.medical.biz.entity.ComputedResult;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 风险计算与哪吒保贝拍照（任务 5、6） **/
public class CalculateTest extends AppTest {

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Writes straight into a display TextView, skipping the dialogs and popups that normally set
	 * it, so a test can set many fields at once.
	 */
	private static void show(android.app.Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	/** 点计算，返回打开的结果界面收到的计算结果 **/
	private ComputedResult calculate(DoctorCalculateActivity calc) {
		// The calculator reuses the register_action id for its calculate button; the result is
		// read from the started intent, and no results screen is built.
		calc.findViewById(R.id.register_action).performClick();
		Intent intent = shadowOf(calc).getNextStartedActivity();
		assertEquals(MonitoringResultsActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getParcelableExtra("ComputedResult");
	}

	private void bilirubin(DoctorCalculateActivity calc, String value) {
		// The value is entered in whichever unit is selected at the time.
		calc.findViewById(R.id.doctorcalculate_ed_xx).performClick();
		((EditText) dialog().findViewById(R.id.dialog_edit_editview)).setText(value);
		dialog().findViewById(R.id.dialog_edit_yes).performClick();
	}

	@Test
	public void formComputesRiskAndOpensResult() throws Exception {
		firstStart();
		DoctorCalculateActivity calc = login("13800000011", "secret1");
		type(calc, R.id.doctorcalculate_ed_name, "宝宝甲");
		type(calc, R.id.doctorcalculate_ed_phone, "13900000011");
		// 出生于 48 小时 30 分之前
		Calendar birth = Calendar.getInstance();
		// With birth 48 h 30 min ago, the hour field shows 48, the whole hours that have passed.
		birth.add(Calendar.MINUTE, -(48 * 60 + 30));
		calc.findViewById(R.id.doctorcalculate_ed_time0).performClick();
		DatePickerDialog date = (DatePickerDialog) dialog();
		date.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
		// Confirming the date opens the time picker, which is the latest dialog once the looper
		// has idled.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		TimePickerDialog time = (TimePickerDialog) dialog();
		time.updateTime(birth.get(Calendar.HOUR_OF_DAY), birth.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals("48", text(calc, R.id.birthTime_time_TV));
		// 胆红素 10 mg/dL，单位换算两个方向
		bilirubin(calc, "10");
		// 10 mg/dL shows as 171.0 umol/L, a factor of 17.1, and switching back gives 10.0.
		calc.findViewById(R.id.btn_umoll).performClick();
		assertEquals("171.0", text(calc, R.id.bilirubin_TV));
		calc.findViewById(R.id.btn_mgdl).performClick();
		assertEquals("10.0", text(calc, R.id.bilirubin_TV));
		// 胎龄 35-35+6（+23）、母乳喂养（+15）
		calc.findViewById(R.id.doctorcalculate_ed_gestational).performClick();
		((ListView) popup().findViewById(R.id.pop_listview)).performItemClick(null, 0, 0);
		calc.findViewById(R.id.doctorcalculate_ed_feedingway).performClick();
		((ListView) popup().findViewById(R.id.pop_listview)).performItemClick(null, 0, 0);
		assertEquals("35-35+6", text(calc, R.id.gestationalAge_TV));
		assertEquals("母乳喂养", text(calc, R.id.feedingPatterns_TV));
		// 五个是否：光疗是，其余否，性别男
		int[] rows = { R.id.doctorcalculate_ed_phototherapy, R.id.doctorcalculate_ed_leavehospital,
				R.id.doctorcalculate_ed_hematoma, R.id.doctorcalculate_ed_weight, R.id.doctorcalculate_ed_sex };
		for (int i = 0; i < rows.length; i++) {
			calc.findViewById(rows[i]).performClick();
			// Only the first row, phototherapy, is answered yes; the sex row answered with the no
			// button shows 男.
			dialog().findViewById(i == 0 ? R.id.dialog_xuanze_yes : R.id.dialog_xuanze_no).performClick();
		}
		assertEquals("是", text(calc, R.id.phototherapy_TV));
		assertEquals("男", text(calc, R.id.sex_TV));
		// 23+15+6+2=46 -> A；48 小时 8.5 <= 10 <= 11.0 -> 40th-75th -> HI
		ComputedResult result = calculate(calc);
		assertEquals("HI:高中危", result.getTcb());
		assertEquals("宝宝甲", result.getName());
		assertEquals("48", result.getBirth_time_long());
		// The result carries the logged-in doctor's id, which is the app token.
		assertEquals(com.obsaren.medical.base.MyApplication.getInstanse().getToken(), result.getDoctor_id());
	}

	/**
	 * values follow ids: gestational age, feeding, phototherapy, early discharge, hematoma, weight
	 * loss, sex; trailing values such as the expected result are ignored.
	 */
	private void fill(DoctorCalculateActivity calc, String... values) {
		int[] ids = { R.id.gestationalAge_TV, R.id.feedingPatterns_TV, R.id.phototherapy_TV, R.id.earyDischarge_TV,
				R.id.hematoma_TV, R.id.lossWeight_TV, R.id.sex_TV };
		for (int i = 0; i < ids.length; i++) {
			show(calc, ids[i], values[i]);
		}
	}

	@Test
	public void scoreClassesZonesHoursAndUnits() throws Exception {
		firstStart();
		DoctorCalculateActivity calc = login("13800000012", "secret1");
		type(calc, R.id.doctorcalculate_ed_name, "宝宝乙");
		type(calc, R.id.doctorcalculate_ed_phone, "13900000012");
		// Hours and bilirubin stay fixed, so across the rows only the score class changes the
		// zone.
		show(calc, R.id.birthTime_time_TV, "48");
		bilirubin(calc, "10");// 48 小时 40th-75th：A HI，B LI，C L，D VL
		String[][] classes = { { "35-35+6", "混合喂养", "否", "是", "否", "否", "男", "HI:高中危" }, // 23+5+2=30 A
				{ "37-37+6", "混合喂养", "是", "否", "是", "否", "女", "LI:低中危" }, // 18+6+5=29 B
				{ "40-40+6", "母乳喂养", "是", "是", "否", "否", "男", "LI:低中危" }, // 0+15+6+5+2=28 B
				{ "37-37+6", "混合喂养", "否", "否", "否", "否", "男", "LI:低中危" }, // 18+2=20 B
				{ "39-39+6", "母乳喂养", "否", "否", "否", "否", "女", "L:低危" }, // 4+15=19 C
				{ "36-36+6", "配方奶喂养", "否", "否", "否", "否", "女", "L:低危" }, // 22-9=13 C
				{ "38-38+6", "混合喂养", "否", "否", "否", "否", "男", "L:低危" }, // 8+2=10 C
				{ "39-39+6", "混合喂养", "否", "否", "是", "否", "女", "VL:极低危" }, // 4+5=9 D
				{ "≥41", "配方奶喂养", "是", "是", "是", "是", "男", "VL:极低危" } }; // -8-9+6+5+5+5+2=6 D
		for (String[] c : classes) {
			fill(calc, c);
			// The assert message names the row by its gestational age and feeding.
			assertEquals(c[0] + c[1], c[7], calculate(calc).getTcb());
		}
		// 分区边界（A 类，48 小时：40th 8.5，75th 11.0，95th 13.2）
		fill(calc, classes[0]);
		// Each band includes its upper percentile value: 8.5 and 11.0 are both HI, 11.1 and 13.2
		// are H, and anything above 13.2 is VH.
		String[][] zones = { { "8.4", "LI:低中危" }, { "8.5", "HI:高中危" }, { "11.0", "HI:高中危" }, { "11.1", "H:高危" },
				{ "13.2", "H:高危" }, { "13.3", "VH:极高危" } };
		for (String[] z : zones) {
			bilirubin(calc, z[0]);
			assertEquals(z[0], z[1], calculate(calc).getTcb());
		}
		// 时长按 12-168 查表：6 小时按 12（4.0-5.0），200 小时按 168（13.2-15.5）
		show(calc, R.id.birthTime_time_TV, "6");
		bilirubin(calc, "4.5");
		// At 6 hours the 12-hour row is used, and 4.5 lies inside 4.0-5.0, which gives HI.
		assertEquals("HI:高中危", calculate(calc).getTcb());
		show(calc, R.id.birthTime_time_TV, "200");
		bilirubin(calc, "13.3");
		ComputedResult clipped = calculate(calc);
		assertEquals("HI:高中危", clipped.getTcb());
		// Clamping applies only to the table lookup; the result keeps the hours as entered.
		assertEquals("200", clipped.getBirth_time_long());
		// umol/L：171 umol/L 即 10 mg/dL，按 mg/dL 查表
		show(calc, R.id.birthTime_time_TV, "48");
		calc.findViewById(R.id.btn_umoll).performClick();
		calc.findViewById(R.id.doctorcalculate_ed_xx).performClick();
		// The bilirubin dialog shows the selected unit; it is cancelled before bilirubin() opens
		// it again.
		assertEquals("umol/L", ((TextView) dialog().findViewById(R.id.dialog_edit_unit)).getText().toString());
		dialog().findViewById(R.id.dialog_edit_no).performClick();
		bilirubin(calc, "171");
		ComputedResult umol = calculate(calc);
		assertEquals("HI:高中危", umol.getTcb());
		// The result stores bilirubin converted to mg/dL: 171 / 17.1 = 10.0.
		assertEquals(10.0, Double.parseDouble(umol.getPercutaneous_bilirubin()), 0.001);
	}

	@Test
	public void emptyOrBadFieldsGiveTheirToasts() throws Exception {
		firstStart();
		DoctorCalculateActivity calc = login("13800000013", "secret1");
		// Step i writes steps[i][0] into fields[i-1] and expects steps[i][1]; step 0 runs on the
		// empty form. Step 2 puts "123" in the phone field, and step 3 replaces it with a valid
		// number, so the error moves on to the empty hours.
		String[][] steps = { { "", "姓名不能为空" }, { "宝宝丙", "手机号不能为空" }, { "123", "手机号格式不正确" },
				{ "13900000013", "时长不能为空" }, { "abc", "请输入12-168数字" }, { "48", "胆红素值该数值不能为空" },
				{ "abc", "请输入正确胆红素值" } };
		int[] fields = { R.id.doctorcalculate_ed_name, R.id.doctorcalculate_ed_phone, R.id.doctorcalculate_ed_phone,
				R.id.birthTime_time_TV, R.id.birthTime_time_TV, R.id.bilirubin_TV };
		for (int i = 0; i < steps.length; i++) {
			if (i > 0) {
				show(calc, fields[i - 1], steps[i][0]);
			}
			calc.findViewById(R.id.register_action).performClick();
			// The validation toasts appear during the click itself, so no waiting is needed.
			assertEquals(steps[i][1], toast());
		}
		// No failed step may open the results screen.
		assertEquals(null, shadowOf(calc).getNextStartedActivity());
		// 胆红素对话框：空值与非数字
		calc.findViewById(R.id.doctorcalculate_ed_xx).performClick();
		dialog().findViewById(R.id.dialog_edit_yes).performClick();
		assertEquals("该数值不能为空", toast());
		((EditText) dialog().findViewById(R.id.dialog_edit_editview)).setText("1.2.3");
		dialog().findViewById(R.id.dialog_edit_yes).performClick();
		assertEquals("请输入正确数值", toast());
		dialog().findViewById(R.id.dialog_edit_no).performClick();
		// 出生日期、时间晚于现在
		Calendar now = Calendar.getInstance();
		calc.findViewById(R.id.doctorcalculate_ed_time0).performClick();
		DatePickerDialog date = (DatePickerDialog) dialog();
		// A date in the next year is rejected as soon as it is confirmed.
		date.updateDate(now.get(Calendar.YEAR) + 1, now.get(Calendar.MONTH), 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals("出生日期不能晚于今天", toast());
		calc.findViewById(R.id.doctorcalculate_ed_time0).performClick();
		date = (DatePickerDialog) dialog();
		date.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		TimePickerDialog time = (TimePickerDialog) dialog();
		// Today at 23:59 is rejected as later than now, and nothing is written to the birth date
		// field.
		time.updateTime(23, 59);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals("出生时间不能晚于现在", toast());
		assertEquals("", text(calc, R.id.birthTime_time_TV0));
	}

	@Test
	public void cameraHandsTheFormToNuzadAndItsReturnFillsTheForm() throws Exception {
		firstStart();
		DoctorCalculateActivity calc = login("13800000014", "secret1");
		// With activity checking on, starting an activity that nothing resolves throws, so the
		// camera component is registered to make it resolvable.
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.beishen.nuzad", "com.beishen.nuzad.camera.MyCameraAty"));
		type(calc, R.id.doctorcalculate_ed_name, "宝宝丁");
		type(calc, R.id.doctorcalculate_ed_phone, "13900000014");
		show(calc, R.id.birthTime_time_TV, "36");
		show(calc, R.id.gestationalAge_TV, "38-38+6");
		calc.findViewById(R.id.btn_umoll).performClick();
		calc.findViewById(R.id.doctorcalculate_ed_xx).performClick();
		dialog().findViewById(R.id.dialog_bilirubin_camera).performClick();
		Intent camera = shadowOf(calc).getNextStartedActivity();
		assertEquals("com.beishen.nuzad.camera.MyCameraAty", camera.getComponent().getClassName());
		assertEquals("JaundiceFollowUp", camera.getStringExtra("AnotherApp"));
		// UnitState 2 follows from the umol/L selection made just before.
		assertEquals(2, camera.getIntExtra("UnitState", 0));
		assertEquals("宝宝丁", camera.getStringExtra("JaundiceFollowUpName"));
		assertEquals("36", camera.getStringExtra("JaundiceFollowUpBirthTime"));
		// 拍照应用带回测量值与表单
		Intent back = new Intent(app, DoctorCalculateActivity.class).putExtras(camera.getExtras()).putExtra("AnotherApp", 1)
				.putExtra("JaundiceValue", 10f);
		// The returning intent carries the copied form extras, with AnotherApp replaced by the int
		// 1 and JaundiceValue set to 10; a fresh calculator built from it must fill the form.
		org.robolectric.android.controller.ActivityController<DoctorCalculateActivity> controller = Robolectric
				.buildActivity(DoctorCalculateActivity.class, back).setup();
		DoctorCalculateActivity filled = controller.get();
		assertEquals("宝宝丁", ((EditText) filled.findViewById(R.id.doctorcalculate_ed_name)).getText().toString());
		assertEquals("13900000014", ((EditText) filled.findViewById(R.id.doctorcalculate_ed_phone)).getText().toString());
		assertEquals("36", text(filled, R.id.birthTime_time_TV));
		assertEquals("38-38+6", text(filled, R.id.gestationalAge_TV));
		// The measured 10 shows as 171.0 under the carried umol/L state, and as 10.0 after
		// switching to mg/dL.
		assertEquals("171.0", text(filled, R.id.bilirubin_TV));
		filled.findViewById(R.id.btn_mgdl).performClick();
		assertEquals("10.0", text(filled, R.id.bilirubin_TV));
		// 回到界面时不用带回的值覆盖改过的内容
		type(filled, R.id.doctorcalculate_ed_name, "宝宝戊");
		// A pause and resume must not reapply the intent's values over the edited name.
		controller.pause().resume();
		assertEquals("宝宝戊", ((EditText) filled.findViewById(R.id.doctorcalculate_ed_name)).getText().toString());
	}

	@Test
	public void withoutNuzadTheDownloadPageOpens() throws Exception {
		// No first-start setup is needed, because the flow stops at the download page before any
		// calculation.
		DoctorCalculateActivity calc = login("13800000015", "secret1");
		// With activity checking on and no camera component registered, the camera cannot be
		// resolved, so the app falls back to its download page.
		shadowOf(app).checkActivities(true);
		calc.findViewById(R.id.doctorcalculate_ed_xx).performClick();
		dialog().findViewById(R.id.dialog_bilirubin_camera).performClick();
		assertEquals("未安装哪吒保贝，跳转至应用宝下载", toast());
		WebDownloadNuzadActivity web = next(calc);
		assertEquals(WebDownloadNuzadActivity.DOWNLOAD_URL,
				shadowOf((WebView) web.findViewById(R.id.webdownload_webview)).getLastLoadedUrl());
	}

}
