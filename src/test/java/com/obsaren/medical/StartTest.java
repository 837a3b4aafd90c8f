/*
 * Checks how the app starts under Robolectric. The tests cover the home screen's three tiles and
 * the manifest's service actions. They cover a first start that builds and fills the tables and
 * shows two start images, and a later start whose welcome dialog closes after about three seconds
 * and where pressing Back twice exits. They also cover start-up against a failing, malformed or
 * unreachable server. Each test begins with launch() or firstStart() and inspects the activity,
 * dialog(), toast() and runServices(), all inherited from AppTest. Tests that stop or replace the
 * shared server call server.start(port()) at their end so the tests after them can reach it.
 */
package com.obsaren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsaren.medical.biz.MainActivity;
import com.obsaren.medical.db.TcBDB;
import com.obsaren.medical.db.TcBDangersDB;
import com.obsaren.medical.db.UserFirst;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 启动与首次启动（任务 1） **/
public class StartTest extends AppTest {

	@Test
	public void launcherShowsThreeTilesAndEveryServiceActionResolves() throws Exception {
		MainActivity main = launch();
		int[] tiles = { R.id.home_list_item_LL_01, R.id.home_list_item_LL_02, R.id.home_list_item_LL_03 };
		String[] names = { "医生随访", "患者查询", "新闻动态" };
		for (int i = 0; i < tiles.length; i++) {
			FrameLayout tile = (FrameLayout) main.findViewById(tiles[i]);
			assertEquals(View.VISIBLE, tile.getVisibility());
			assertEquals(names[i], ((TextView) tile.getChildAt(0)).getText().toString());
		}
		// Each pair maps an intent action to the simple class name of the service that must
		// resolve for it. setPackage limits resolution to this app's own package.
		String[][] actions = { { "com.obsaren.medicalLongin", "LoginService" }, { "com.obsaren.medicalExit", "LoginService" },
				{ "com.obsaren.updataStart", "UpDataService" }, { "com.obsaren.updataExit", "UpDataService" },
				{ "com.obsaren.upDataRongYunStart", "UpDataRongYunService" }, { "com.obsaren.upDataRongYunExit", "UpDataRongYunService" },
				{ "com.obsaren.medicalUserFirstStart", "UserFirstService" }, { "com.obsaren.medicalUserFirstStop", "UserFirstService" },
				{ "com.obsaren.medical.RongYunLongin", "RongYunService" }, { "com.obsaren.medical.RongYunExit", "RongYunService" } };
		for (String[] action : actions) {
			Intent intent = new Intent(action[0]).setPackage(app.getPackageName());
			assertTrue(action[0], app.getPackageManager().resolveService(intent, 0).serviceInfo.name.endsWith("." + action[1]));
		}
		// onCreate 启动的上传服务经清单可解析
		assertTrue(runServices().contains("com.obsaren.updataStart"));
	}

	@Test
	public void firstStartLoadsTablesAndShowsStartImages() throws Exception {
		MainActivity main = firstStart();
		assertEquals("13.2", TcBDB.getInstanse().queryById("168").getC40th());
		assertEquals("6.8", TcBDB.getInstanse().queryById("12").getC95th());
		assertEquals("VH:极高危", TcBDangersDB.getInstanse().queryById("A").getC95thg());
		// 引导图：两张启动图
		assertEquals(2, guide().getAdapter().getCount());
		// 所有表已建好
		assertTrue(tables().containsAll(java.util.Arrays.asList("Tb_User", "Tb_TcB", "Tb_TcBDangers", "Tb_MonitoringResults",
				"Tb_UpMonitoringResults", "Tb_RongYunUser")));
		idleFor(300);
		assertEquals(View.GONE, main.findViewById(R.id.activity_image).getVisibility());
		assertTrue(runServices().contains("com.obsaren.medicalLongin"));
	}

	@Test
	public void laterStartClosesWelcomeAfterThreeSecondsAndBackTwiceExits() throws Exception {
		// Stores false in UserFirst before launching, which this test relies on to take the
		// later-start path with the timed welcome dialog.
		UserFirst.getInstanse().insert(false);
		MainActivity main = launch();
		waitFor(() -> dialog() != null && dialog().isShowing());
		// At 2900 ms the welcome dialog must still be showing, and 200 ms later (3100 ms in all)
		// it must be closed, which pins the close time between the two.
		idleFor(2900);
		assertTrue(dialog().isShowing());
		idleFor(200);
		assertFalse(dialog().isShowing());
		assertTrue(runServices().contains("com.obsaren.medicalLongin"));
		// 按两次返回退出
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back press only shows this toast and leaves the activity running. The second
		// press finishes it, and the idleFor(20) lets the exit work run before the service actions
		// are checked.
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(20);
		assertTrue(main.isFinishing());
		assertTrue(runServices().containsAll(java.util.Arrays.asList("com.obsaren.medicalExit", "com.obsaren.medicalUserFirstStop")));
	}

	@Test
	public void failedOrBrokenStartImagesReplyStillClosesTheWelcome() throws Exception {
		// Two bad replies are tried: a JSON body reporting failure and a body that is not JSON at
		// all. Either one must still let the welcome dialog close.
		for (String reply : new String[] { "{\"result\":false,\"message\":\"error\"}", "<html>" }) {
			com.sun.net.httpserver.HttpServer broken = answerAll(reply);
			try {
				// Counts the dialogs shown before this launch, so the wait looks only at the
				// dialog this launch opens (index shown) and passes once that dialog is no longer
				// showing.
				final int shown = ShadowDialog.getShownDialogs().size();
				launch();
				waitFor(() -> ShadowDialog.getShownDialogs().size() > shown
						&& !ShadowDialog.getShownDialogs().get(shown).isShowing());
			} finally {
				broken.stop(0);
			}
		}
		server.start(port());
	}

	@Test
	public void unreachableServerOffersRetry() throws Exception {
		server.stop();
		launch();
		// Waits for the dialog that carries the yes button, which here is the retry choice rather
		// than the welcome dialog.
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.dialog_xuanze_yes) != null);
		assertEquals("连接服务器超时", dialogText());
		assertEquals("重 试", ((Button) dialog().findViewById(R.id.dialog_xuanze_yes)).getText().toString());
		server.start(port());
	}
}
