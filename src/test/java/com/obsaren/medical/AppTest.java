/*
 * Shared harness that every test class extends. Before each test it clears the app's DB singletons
 * and starts a fresh stub server on the port taken from the medical.host system property, and it
 * stops the server afterwards. Helpers advance the main looper while polling background work, run
 * services the app started by resolving them through the manifest, build the next started activity
 * and route results back, and reach private methods and fields by reflection. Others find service
 * loop threads by their stack traces, simulate network loss, query the database on a separate
 * connection, and register and log in a doctor in one call.
 */
package com.obsaren.medical;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.LoginActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * 测试的宿主部分：每个测试一个新的替代服务器；应用从清单启动，启动的服务由这里运行
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	// 单例保存着上一个测试的 Context，每个测试前清空
	private static final String[] SINGLETONS = { "db.UserSP", "db.UserFirst", "db.RongYunUserSP", "db.UserDB",
			"db.TcBDB", "db.TcBDangersDB", "db.MonitoringResultsDB", "db.UpMonitoringResultsDB", "db.RongYunUserDB" };

	protected StubServer server;
	protected Application app;
	// 为真时运行应用启动的每个服务（RunApp）
	protected boolean runAll = false;
	/**
	 * Stack of pending startActivityForResult requests: nextForResult pushes and deliver pops the
	 * most recent, so results must be handed back in reverse order of opening.
	 */
	private List<org.robolectric.shadows.ShadowActivity.IntentForResult> requests = new ArrayList<org.robolectric.shadows.ShadowActivity.IntentForResult>();

	@Before
	public void startHost() throws Exception {
		for (String name : SINGLETONS) {
			// Each listed class must declare a static field named instanse; setting it to null
			// makes the next getInstanse build a new instance with this test's Context.
			java.lang.reflect.Field field = Class.forName("com.obsaren.medical." + name).getDeclaredField("instanse");
			field.setAccessible(true);
			field.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		// The stub is seeded from stubs/server/data, and its port must match medical.host because
		// the app and post() both address that host.
		server = new StubServer(new File("stubs/server/data")).start(port());
	}

	@After
	public void stopHost() {
		server.stop();
	}

	static int port() {
		// medical.host must carry an explicit port; without one URI.getPort returns -1.
		return URI.create(System.getProperty("medical.host")).getPort();
	}

	/** 主线程空转并等待条件成立（后台线程的网络与数据库操作） **/
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of idling plus a 20 ms sleep, about ten seconds; the final assert
		// checks once more so a timeout fails with its message.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("等待超时", condition.call());
	}

	/** 不处理主线程消息，等条件成立（最多 5 秒），如后台线程的写入先于主线程处理回应 **/
	protected static void sleepUntil(Callable<Boolean> condition) throws Exception {
		// At most 250 x 20 ms = 5 s. Unlike waitFor, it never fails on timeout and never runs
		// main-thread messages, so callers must check the condition again afterwards.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
		}
	}

	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 取出已启动的服务，运行动作在 actions 里的（经清单解析到服务类；服务循环不停，测试只运行需要的），返回全部动作 **/
	protected List<String> runServices(String... actions) throws Exception {
		List<String> started = new ArrayList<String>();
		Intent intent;
		// Every queued start is drained and recorded, including those not run, so each call sees
		// only the starts made since the previous call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			started.add(intent.getAction());
			if (runAll || Arrays.asList(actions).contains(intent.getAction())) {
				ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
				// 直接调用生命周期（控制器会顺带处理主线程消息，而真机上服务先于其它消息运行）
				android.app.Service service = Robolectric
						.buildService(Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class), intent).get();
				service.onCreate();
				// startId is always 1 here, so a service that compares startIds sees each run as
				// its first.
				service.onStartCommand(intent, 0, 1);
			}
		}
		return started;
	}

	/** 按清单中的启动入口（MAIN/LAUNCHER）启动应用，窗口获得焦点由宿主通知 **/
	protected <T extends Activity> T launch() throws Exception {
		// The package filter limits the query to this app; if several entries match, the first one
		// is used.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		T act = create(app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name, intent);
		act.onWindowFocusChanged(true);
		return act;
	}

	/** 首次启动：欢迎页、建表、载入小时百分位表与危险度表，返回首页 **/
	protected <T extends Activity> T firstStart() throws Exception {
		T main = launch();
		// 真机上服务一启动就运行，先于网络回应：逐个处理主线程消息，直到 UserFirstService 启动并运行
		List<String> started = new ArrayList<String>();
		while (!started.contains("com.obsaren.medicalUserFirstStart")) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			started.addAll(runServices("com.obsaren.medicalUserFirstStart"));
		}
		assertTrue(dialog().isShowing());// 欢迎页
		// Table creation runs in the background, so sleepUntil waits without handling main-thread
		// replies first. waitFor then lets loading finish and checks that the first-start flag is
		// cleared and that the keys "168" and "D" can be found.
		sleepUntil(() -> tables().size() == 6);
		waitFor(() -> !com.obsaren.medical.db.UserFirst.getInstanse().query()
				&& com.obsaren.medical.db.TcBDB.getInstanse().queryById("168") != null
				&& com.obsaren.medical.db.TcBDangersDB.getInstanse().queryById("D") != null && tables().size() == 6);
		return main;
	}

	/** 以 intent 创建名为 name 的 Activity **/
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T create(String name, Intent intent) throws Exception {
		return (T) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** 按应用启动的下一个 Activity 创建它 **/
	protected <T extends Activity> T next(Activity from) throws Exception {
		// Consumes the next started activity from the shadow's queue, so each started activity can
		// be built only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return create(intent.getComponent().getClassName(), intent);
	}

	/** 创建以 startActivityForResult 启动的下一个 Activity **/
	protected <T extends Activity> T nextForResult(Activity from) throws Exception {
		// The request is kept so that deliver can later pass its intent back to the caller.
		requests.add(shadowOf(from).getNextStartedActivityForResult());
		Intent intent = requests.get(requests.size() - 1).intent;
		return create(intent.getComponent().getClassName(), intent);
	}

	/** 像系统那样经清单解析聊天 SDK 启动的界面（会话列表、单聊）并创建它 **/
	protected Activity openChat(Intent chat) throws Exception {
		return create(app.getPackageManager().resolveActivity(chat, 0).activityInfo.name, chat);
	}

	/** 把 child 的结果交回 from（宿主的部分） **/
	protected void deliver(Activity from, Activity child) {
		// Idling first lets pending main-thread work run before the child's result code and intent
		// are read.
		idleFor(20);
		shadowOf(from).receiveResult(requests.remove(requests.size() - 1).intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** 以结果回应 from 最近的 startActivityForResult（相机、相册、裁剪等外部界面） **/
	protected void answer(Activity from, Intent result) {
		// Consumes from's next started-for-result request and always reports RESULT_OK.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	/** 运行对象的一个（私有）步骤，如服务循环中的一次 **/
	protected static void step(Object target, String method) throws Exception {
		// getDeclaredMethod looks only at the runtime class itself, so the step must be a
		// no-argument method declared there, not one that is inherited.
		java.lang.reflect.Method m = target.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(target);
	}

	/** 在 service 的轮询循环里等下一轮（sleep）的线程 **/
	protected static List<Thread> loops(Class<?> service) {
		List<Thread> found = new ArrayList<Thread>();
		// A thread counts when its stack shows a sleep and a frame from a nested or anonymous
		// class of the service, which is how a loop looks while it waits for its next round.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String stack = Arrays.toString(t.getStackTrace());
			if (stack.contains("sleep") && stack.contains(service.getName() + "$")) {
				found.add(t);
			}
		}
		return found;
	}

	/** 对 service 发两次启动动作，返回它开的轮询线程（应只有一个） **/
	protected List<Thread> startTwice(android.app.Service service, String start) throws Exception {
		List<Thread> old = loops(service.getClass());
		service.onStartCommand(new Intent(start), 0, 1);
		service.onStartCommand(new Intent(start), 0, 2);
		// The wait needs one new loop to appear; the 300 ms that follow give a second thread, if
		// one was started, time to reach its sleep before the final count.
		waitFor(() -> loops(service.getClass()).size() > old.size());
		Thread.sleep(300);
		List<Thread> started = loops(service.getClass());
		started.removeAll(old);
		return started;
	}

	/** 叫醒等下一轮的循环，它应就此结束 **/
	protected void wake(List<Thread> loops) throws Exception {
		for (Thread loop : loops) {
			// Interrupting ends the sleep, and a loop that has seen the exit action should then
			// return, so the thread must be dead within 2 s.
			loop.interrupt();
			loop.join(2000);
			assertFalse(loop.isAlive());
		}
	}

	/** 停下验证码倒计时线程（它每秒更新按钮，不能留到下一个测试） **/
	protected void stopCountdown(Activity act) throws Exception {
		set(act, "isTag", false);
		// Sleeping past one 1-second tick lets the thread notice the cleared flag, and idling then
		// processes its last button update.
		Thread.sleep(1100);
		idleFor(20);
	}

	/** 设置对象的私有字段 **/
	protected static void set(Object target, String field, Object value) throws Exception {
		// Looks only at fields declared on the runtime class, not at superclass fields.
		java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	private android.net.NetworkInfo network;

	/** 断网或恢复网络 **/
	protected void offline(boolean off) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Going offline saves the current network and reports none; going online restores the
		// saved one, so offline(true) must come before offline(false).
		network = off ? cm.getActiveNetworkInfo() : network;
		shadowOf(cm).setActiveNetworkInfo(off ? null : network);
	}

	/** 最近弹出的 PopupWindow 的内容 **/
	protected View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** 首次启动显示的引导图 **/
	protected static android.support.v4.view.ViewPager guide() {
		// Assumes the latest dialog's content view holds the guide pager as its first child.
		return (android.support.v4.view.ViewPager) ((android.view.ViewGroup) dialog().findViewById(android.R.id.content))
				.getChildAt(0);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** 最近弹框中的文字 **/
	protected static String dialogText() {
		View text = dialog().findViewById(R.id.dialog_message_text);
		// Falls back from the message dialog's text view to the choice dialog's; a dialog with
		// neither gives an empty string.
		text = text != null ? text : dialog().findViewById(R.id.dialog_xuanze_text);
		return text == null ? "" : ((TextView) text).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** 向替代服务器发一个表单请求 **/
	protected void post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// fields alternates names and values, so its length must be even, and only the values are
		// URL-encoded; ("phone","138","type","reg") gives "phone=138&type=reg".
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("medical.host") + path).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Reading the response code completes the request; the body is ignored.
		conn.getResponseCode();
		conn.disconnect();
	}

	/** 停下替代服务器，换成对每个请求都回 reply 的服务器（测试结束前停掉它并 server.start(port())） **/
	protected com.sun.net.httpserver.HttpServer answerAll(final String reply) throws Exception {
		server.stop();
		com.sun.net.httpserver.HttpServer broken = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", port()), 0);
		// Every path and method gets status 200 with the same body and its exact length.
		broken.createContext("/", ex -> {
			byte[] body = reply.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		broken.start();
		return broken;
	}

	/** 在替代服务器上注册一位医生 **/
	protected void registerDoctor(String phone, String password, String name) throws Exception {
		// The SMS request makes the stub issue a code stored under phone + "/reg", which the
		// registration then sends back; the password goes as its 32-character MD5 under the field
		// name "passwrod".
		post("/Api/Sms/SendSMS", "phone", phone, "type", "reg");
		post("/Api/Doctor/Register", "phone", phone, "passwrod", com.obsaren.medical.utils.PassWordMD5.getMD5Str32(password),
				"code", server.codes.get(phone + "/reg"), "name", name, "hospital", "市妇幼保健院", "dep", "新生儿科", "smstype", "reg");
	}

	/** 另开连接查询 medical.db 的第一列（应用的 DB 单例在线程间共用一个连接，轮询不能用它） **/
	protected List<String> query(String sql) {
		List<String> values = new ArrayList<String>();
		// The connection is opened and closed on each call, so the app's shared connection is
		// never touched.
		android.database.sqlite.SQLiteDatabase db = app.openOrCreateDatabase("medical.db", 0, null);
		try {
			// A missing table throws here; the exception is swallowed and the rows gathered so
			// far, usually none, are returned.
			android.database.Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
			c.close();
		} catch (android.database.sqlite.SQLiteException e) {
			// 表还没建好
		}
		db.close();
		return values;
	}

	/** 应用启动时 UserFirstService 建的表 **/
	protected List<String> tables() {
		// In LIKE, _ matches any single character, so the pattern matches any name that starts
		// with "Tb" followed by at least one more character.
		return query("select name from sqlite_master where type='table' and name like 'Tb_%'");
	}

	/** 像应用启动时那样运行 UserFirstService 建表 **/
	protected void createTables() throws Exception {
		// The package is set so that runServices can resolve the start to this app's service.
		Intent start = new Intent("com.obsaren.medicalUserFirstStart").setPackage(app.getPackageName());
		app.startService(start);
		runServices(start.getAction());
		waitFor(() -> tables().size() == 6);
	}

	/** 注册并经登录界面登录，返回登录后打开的计算界面 **/
	protected <T extends Activity> T login(String phone, String password) throws Exception {
		// Each login creates the tables, registers the doctor as "张医生" with the default hospital
		// and department, and then logs in through the screen; the wait needs both the login flag
		// and a stored userId.
		createTables();
		registerDoctor(phone, password, "张医生");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_action).performClick();
		waitFor(() -> MyApplication.getInstanse().isLogin()
				&& !com.obsaren.medical.db.UserSP.getInstanse().query().get("userId").isEmpty());
		// Returns whatever activity login starts next, which the tests treat as the calculator.
		return next(login);
	}
}
