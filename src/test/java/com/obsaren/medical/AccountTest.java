/*
 * Drives the doctor account screens end to end against the stub server: registration, password
 * recovery, login checks, the login service's refresh and loop, profile edits with avatar upload,
 * and logout. Each test builds activities with Robolectric, types into fields and clicks, then
 * uses the host helpers to wait on background threads, hand results back and run started services
 * by hand. Assertions check the screen text and the stub server's records (doctors, codes, tokens,
 * calls, files), and some read the app database through a separate connection.
 */
package com.obsaren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.DoctorCalculateActivity;
import com.obsaren.medical.biz.FindPwdActivity;
import com.obsaren.medical.biz.LoginActivity;
import com.obsaren.medical.biz.MainActivity;
import com.obsaren.medical.biz.RegisterActivity;
import com.obsaren.medical.biz.VipActivity;
import com.obsaren.medical.biz.service.LoginService;
import com.obsaren.medical.biz.service.UpDataRongYunService;
import com.obsaren.medical.db.RongYunUserDB;
import com.obsaren.medical.db.UserDB;
import com.obsaren.medical.db.UserSP;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 医生账号：注册、找回密码、登录、个人信息、账号刷新（任务 2、3、4、11、13） **/
public class AccountTest extends AppTest {

	/**
	 * Assumes the latest dialog is a message dialog; on any other dialog findViewById returns null
	 * and the click throws.
	 */
	private void okDialog() {
		dialog().findViewById(R.id.dialog_message_btn).performClick();
	}

	/** 手机号不对时点获取验证码：只提示 message，不请求也不倒计时 **/
	private void noCodeForBadPhone(Activity act, String message) throws Exception {
		// The 1100 ms sleep plus 20 ms of main-looper time would let a one-second countdown tick
		// at least once, so an unchanged button label shows that no countdown began.
		act.findViewById(R.id.register_imageCode).performClick();
		assertEquals(message, dialogText());
		Thread.sleep(1100);
		idleFor(20);
		assertEquals("获取验证码", field(act, R.id.register_imageCode));
	}

	private String field(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void registerReturnsToLoginWhichLogsIn() throws Exception {
		// Login opens registration with startActivityForResult, so nextForResult records the
		// request that deliver later answers.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity reg = nextForResult(login);
		type(reg, R.id.register_ed_username, "13800000001");
		reg.findViewById(R.id.register_imageCode).performClick();
		waitFor(() -> "验证码已发送".equals(dialogText()));
		okDialog();
		type(reg, R.id.register_ed_name, "王医生");
		type(reg, R.id.register_ed_hospitalname, "市妇幼保健院");
		type(reg, R.id.register_ed_departmentname, "新生儿科");
		type(reg, R.id.register_ed_password1, "secret1");
		// The stub keeps each sent code under "phone/type", here "13800000001/reg", so the test
		// can type the code that was really issued.
		type(reg, R.id.register_ed_imageCode, server.codes.get("13800000001/reg"));
		reg.findViewById(R.id.register_action).performClick();
		waitFor(() -> "注册成功".equals(dialogText()));
		okDialog();
		// The countdown thread started by the code request must be stopped before the test ends.
		stopCountdown(reg);
		assertTrue(reg.isFinishing());
		// Handing the registration result back to LoginActivity is what triggers the automatic
		// login checked next.
		deliver(login, reg);
		waitFor(() -> MyApplication.getInstanse().isLogin());
		assertEquals("王医生", MyApplication.getInstanse().getRname());
		// After login the login screen starts the calculator, which greets the user by the
		// registered name.
		DoctorCalculateActivity calc = next(login);
		assertEquals("欢迎回来，王医生", field(calc, R.id.header_left));
	}

	@Test
	public void registerChecksEachField() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		noCodeForBadPhone(reg, "手机号格式不正确");
		// Step i types steps[i][0] into fields[i-1], then clicks register and waits for
		// steps[i][1]; step 0 clicks on the empty form. For example, step 5 enters the department
		// while the password is still "12345", so the five-character password now trips the length
		// rule, and step 6 replaces it with "123456".
		String[][] steps = { { "", "手机号码格式不正确" }, { "13800000002", "请填写真实姓名" }, { "王医生", "请输入密码" },
				{ "12345", "请填写医院全称" }, { "市妇幼保健院", "请填写科室全称" }, { "新生儿科", "密码长度应在6-18位" },
				{ "123456", "请输入验证码" }, { "000000", "验证码错误" } };
		int[] fields = { R.id.register_ed_username, R.id.register_ed_name, R.id.register_ed_password1,
				R.id.register_ed_hospitalname, R.id.register_ed_departmentname, R.id.register_ed_password1,
				R.id.register_ed_imageCode };
		for (int i = 0; i < steps.length; i++) {
			if (i > 0) {
				type(reg, fields[i - 1], steps[i][0]);
			}
			reg.findViewById(R.id.register_action).performClick();
			final String expected = steps[i][1];
			waitFor(() -> expected.equals(dialogText()));
		}
		// None of the failed attempts may have created the doctor on the server.
		assertFalse(server.doctors.containsKey("13800000002"));
	}

	@Test
	public void findPasswordFillsLoginAndOnlyTheNewPasswordWorks() throws Exception {
		registerDoctor("13800000003", "oldpass1", "赵医生");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_findpwd).performClick();
		FindPwdActivity find = nextForResult(login);
		// FindPwdActivity reuses the registration layout ids, but its bad-phone message is worded
		// differently from registration's.
		noCodeForBadPhone(find, "手机号填写不正确");
		okDialog();
		// 连点两次只请求一次
		type(find, R.id.register_ed_username, "13800000003");
		find.findViewById(R.id.register_imageCode).performClick();
		find.findViewById(R.id.register_imageCode).performClick();
		waitFor(() -> "验证码已发送".equals(dialogText()));
		// registerDoctor already posted one SendSMS, so a total of 2 means the two quick clicks
		// produced a single request from the app.
		assertEquals(2, Collections.frequency(server.calls, "/Api/Sms/SendSMS"));
		okDialog();
		type(find, R.id.register_ed_password1, "newpass1");
		type(find, R.id.register_ed_imageCode, server.codes.get("13800000003/find"));
		find.findViewById(R.id.register_action).performClick();
		waitFor(() -> "密码修改成功".equals(dialogText()));
		okDialog();
		stopCountdown(find);
		deliver(login, find);
		assertEquals("13800000003", field(login, R.id.login_username));
		assertEquals("newpass1", field(login, R.id.login_password));
		// The old password must now be turned away with the generic wrong-credentials message.
		type(login, R.id.login_password, "oldpass1");
		login.findViewById(R.id.login_action).performClick();
		waitFor(() -> "手机号或密码错误".equals(dialogText()));
		okDialog();
		type(login, R.id.login_password, "newpass1");
		login.findViewById(R.id.login_action).performClick();
		waitFor(() -> MyApplication.getInstanse().isLogin());
	}

	@Test
	public void loginSavesAccountStartsServicesAndOpensCalculator() throws Exception {
		// 未登录时首页第一项先要求登录
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before login, the first home item only shows a toast and starts the login screen.
		main.findViewById(R.id.home_list_item_LL_01).performClick();
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Drains the services started so far without running any, since no action is given and
		// runAll is false, so the later call returns only what login starts.
		runServices();

		DoctorCalculateActivity calc = login("13800000004", "secret1");
		Map<String, String> account = UserSP.getInstanse().query();
		assertEquals("13800000004", account.get("phone"));
		// The stored userId is the server's doctor id, and chatId is the token the stub issued for
		// this phone.
		assertEquals(server.doctors.get("13800000004").getString("id"), account.get("userId"));
		assertEquals(server.tokens.get("13800000004"), account.get("chatId"));
		// 密码（连同它的 MD5）不存在本机
		assertFalse(app.getSharedPreferences("_medicalUserInfo.ini", 0).getAll()
				.containsValue(com.obsaren.medical.utils.PassWordMD5.getMD5Str32("secret1")));
		// The app-wide token is the doctor id, not the chat token.
		assertEquals(account.get("userId"), MyApplication.getInstanse().getToken());
		assertEquals("张医生", MyApplication.getInstanse().getRname());
		// The list keeps the start actions in the order the app issued them, so the order is part
		// of the check.
		assertEquals(java.util.Arrays.asList("com.obsaren.medicalLongin", "com.obsaren.upDataRongYunStart",
				"com.obsaren.medical.RongYunLongin"), runServices());
		assertEquals("欢迎回来，张医生", field(calc, R.id.header_left));
	}

	@Test
	public void loginChecksPhonePasswordAndServerReply() throws Exception {
		registerDoctor("13800000005", "secret1", "张医生");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case overwrites both fields, so nothing from one case carries into the next; the
		// last case passes the local checks and fails only at the server.
		String[][] cases = { { "1380000", "secret1", "手机号码格式不正确" }, { "13800000005", "", "密码不能为空" },
				{ "13800000005", "1234", "密码长度6 - 18 位" }, { "13800000005", "wrong12", "手机号或密码错误" } };
		for (String[] c : cases) {
			type(login, R.id.login_username, c[0]);
			type(login, R.id.login_password, c[1]);
			login.findViewById(R.id.login_action).performClick();
			final String expected = c[2];
			waitFor(() -> expected.equals(dialogText()));
		}
		// None of the failures may log in or store a user id.
		assertFalse(MyApplication.getInstanse().isLogin());
		assertTrue(UserSP.getInstanse().query().get("userId").isEmpty());
	}

	/** LoginService 的一次刷新：GetDoctor 与 GetFriend **/
	private LoginService refresh() throws Exception {
		// Runs one round of the service's work on the test thread, invoking its private steps by
		// reflection rather than through its looping thread; it copies the stored userId, so it is
		// meaningful only after login.
		LoginService service = Robolectric.buildService(LoginService.class).create().get();
		set(service, "userId", UserSP.getInstanse().query().get("userId"));
		step(service, "updataUserInfo");
		step(service, "GetAccountFriends");
		return service;
	}

	@Test
	public void loginServiceRefreshesDoctorFriendsAndGreeting() throws Exception {
		final DoctorCalculateActivity calc = login("13800000006", "secret1");
		// Changing the server record after login lets the refresh show that it pulled fresh data.
		server.doctors.get("13800000006").put("nickname", "李医生").put("hospital", "省人民医院");
		for (int i = 1; i <= 8; i++) {
			// Saves eight friends on the stub directly, with phones 13900000001 to 13900000008
			// ("1390000000" + i for i from 1 to 8).
			post("/Api/KeFuFriend/SaveFriend", "user_phone", "13800000006", "friend_phone", "1390000000" + i);
		}
		final String uid = MyApplication.getInstanse().getToken();
		// The checks below poll with query(), which opens its own connection, so they do not share
		// the app's database connection while the service writes.
		LoginService service = refresh();
		// 好友逐个存入，一个查询不会关掉另一个线程正在写的连接
		waitFor(() -> "欢迎回来，李医生".equals(field(calc, R.id.header_left))
				&& query("select _Hospital from Tb_User where _UserId='" + uid + "'").contains("省人民医院")
				&& query("select _UserId from Tb_RongYunUser").size() == 8);
		assertEquals("李医生", UserDB.getInstanse().queryById(uid).getNickName());
		assertEquals("13900000001", RongYunUserDB.getInstanse().queryById("13900000001").getShopname());
		// 个人信息显示服务器的数据
		calc.findViewById(R.id.header_left).performClick();
		VipActivity vip = next(calc);
		assertEquals("李医生", field(vip, R.id.doctor_rname_TV));
		assertEquals("省人民医院", field(vip, R.id.hospital_name_TV));
		assertEquals("新生儿科", field(vip, R.id.department_name_TV));
		// 关掉的计算与个人信息界面不再收刷新广播
		Intent updated = new Intent("com.obsaren.medicalUpdata_User");
		// The receiver count is taken before extra screens are created and destroyed; a receiver
		// left registered after destroy would raise it.
		int receivers = shadowOf(app).getReceiversForIntent(updated).size();
		Robolectric.buildActivity(DoctorCalculateActivity.class).setup().destroy();
		Robolectric.buildActivity(VipActivity.class).setup().destroy();
		assertEquals(receivers, shadowOf(app).getReceiversForIntent(updated).size());
		// 同步好友的服务启动两次也只有一个循环，退出动作结束它
		UpDataRongYunService sync = Robolectric.buildService(UpDataRongYunService.class).create().get();
		// START is sent twice, and exactly one new sleeping loop thread may appear.
		List<Thread> syncLoops = startTwice(sync, UpDataRongYunService.START);
		assertEquals(1, syncLoops.size());
		// After EXIT with startId 3, the sleeping loop must end once interrupted, which wake
		// checks by joining it.
		sync.onStartCommand(new Intent(UpDataRongYunService.EXIT), 0, 3);
		idleFor(10);
		wake(syncLoops);
		// 退出动作停止服务
		service.onStartCommand(new Intent(LoginService.EXIT), 0, 2);
		idleFor(10);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void profileEditsHospitalDepartmentAvatarAndLogsOut() throws Exception {
		DoctorCalculateActivity calc = login("13800000007", "secret1");
		// The refresh must have written the doctor row before the profile screen is opened.
		refresh();
		final String uid = MyApplication.getInstanse().getToken();
		waitFor(() -> query("select _UserId from Tb_User").contains(uid));
		calc.findViewById(R.id.header_left).performClick();
		VipActivity vip = next(calc);
		assertEquals("市妇幼保健院", field(vip, R.id.hospital_name_TV));
		// 医院：空名提示，填写后保存到服务器
		vip.findViewById(R.id.hospital_name_LL).performClick();
		// Confirming an empty name only shows a toast, and the test then fills whichever edit
		// dialog is the latest.
		dialog().findViewById(R.id.dialog_edit_yes).performClick();
		assertEquals("该名字不能为空", toast());
		((EditText) dialog().findViewById(R.id.dialog_edit_editview)).setText("省人民医院");
		dialog().findViewById(R.id.dialog_edit_yes).performClick();
		waitFor(() -> "修改成功".equals(toast()));
		assertEquals("省人民医院", server.doctors.get("13800000007").getString("hospital"));
		// Editing the hospital must leave the department unchanged on the server.
		assertEquals("新生儿科", server.doctors.get("13800000007").getString("departments"));
		vip.findViewById(R.id.department_name_LL).performClick();
		dialog().findViewById(R.id.dialog_edit_yes).performClick();
		assertEquals("该名称不能为空", toast());
		((EditText) dialog().findViewById(R.id.dialog_edit_editview)).setText("儿科");
		dialog().findViewById(R.id.dialog_edit_yes).performClick();
		waitFor(() -> "儿科".equals(server.doctors.get("13800000007").getString("departments")));
		// 头像：相册 -> 裁剪 -> 确认上传 -> 保存到医生
		vip.findViewById(R.id.vip_updata_phone).performClick();
		dialog().findViewById(R.id.dialog_photo_photo).performClick();
		// The first answer serves the gallery pick and the second the crop that follows it; the
		// crop returns a 20x20 bitmap in the "data" extra.
		answer(vip, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		answer(vip, crop);
		assertEquals("确定要上传这张头像吗？", dialogText());
		dialog().findViewById(R.id.dialog_xuanze_yes).performClick();
		waitFor(() -> "头像保存成功".equals(toast()));
		String avatar = server.doctors.get("13800000007").getString("headerimg");
		// The saved avatar URL has the form host + "/Upload/" + uid + "/" + file name.
		assertTrue(avatar, avatar.startsWith(System.getProperty("medical.host") + "/Upload/" + uid + "/"));
		// Dropping the host and the slash after it gives the path key under which the stub stored
		// the uploaded file.
		assertTrue(server.files.containsKey(avatar.substring(System.getProperty("medical.host").length() + 1)));
		// 连不上服务器时提示上传失败
		vip.findViewById(R.id.vip_updata_phone).performClick();
		dialog().findViewById(R.id.dialog_photo_photo).performClick();
		answer(vip, new Intent().setData(Uri.parse("content://media/external/images/2")));
		answer(vip, crop);
		// Stopping the server before confirming makes the upload fail; the server is restarted on
		// the same port for the logout steps.
		server.stop();
		dialog().findViewById(R.id.dialog_xuanze_yes).performClick();
		waitFor(() -> "头像上传失败".equals(toast()));
		server.start(port());
		// 退出登录
		runServices();
		vip.findViewById(R.id.vip_cancel_TV).performClick();
		idleFor(20);
		assertFalse(MyApplication.getInstanse().isLogin());
		assertEquals("", MyApplication.getInstanse().getToken());
		assertTrue(UserSP.getInstanse().query().get("userId").isEmpty());
		assertEquals(java.util.Arrays.asList("com.obsaren.medicalExit"), runServices());
		// Logout finishes both the calculator and the profile screen.
		assertTrue(calc.isFinishing());
		assertTrue(vip.isFinishing());
	}

	@Test
	public void logoutEndsTheLoginServiceLoop() throws Exception {
		DoctorCalculateActivity calc = login("13800000008", "secret1");
		// 登录时启动的 LoginService 循环：第一轮
		LoginService service = Robolectric.buildService(LoginService.class).create().get();
		// 启动两次也只有一个循环
		List<Thread> loops = startTwice(service, LoginService.START);
		assertEquals(1, loops.size());
		calc.findViewById(R.id.header_left).performClick();
		VipActivity vip = next(calc);
		vip.findViewById(R.id.vip_cancel_TV).performClick();
		// Logout must start the service with the EXIT action; the test then delivers that action
		// to this service instance by hand.
		assertTrue(runServices().contains(LoginService.EXIT));
		service.onStartCommand(new Intent(LoginService.EXIT), 0, 2);
		idleFor(10);
		// 叫醒等待下一轮的循环
		wake(loops);
		// The pause gives a loop that failed to end time to run another round, which would call
		// GetDoctor again.
		Thread.sleep(300);
		idleFor(20);
		// Exactly one GetDoctor call shows that the loop stopped instead of running a further
		// round.
		assertEquals(1, Collections.frequency(server.calls, "/Api/Doctor/GetDoctor"));
		// Logout also clears the stored chat id.
		assertEquals("", UserSP.getInstanse().query().get("chatId"));
	}
}
