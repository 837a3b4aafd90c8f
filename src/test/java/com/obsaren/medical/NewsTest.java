/*
 * Exercises the news screen, whose three tabs are NewsFragment pages in a ViewPager found through
 * the tag the pager adapter gives each page. One test reaches the screen from the main menu,
 * checks each tab's first title, the two-way link between radio buttons and pager, and leaving
 * with back. The other two swap in servers that fail, either at once for every request or only
 * after the screen is destroyed, and check that the screen stays with a toast or that no dialog
 * appears later.
 */
package com.obsaren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsaren.medical.biz.MainActivity;
import com.obsaren.medical.biz.NewsTrendsActivity;
import com.obsaren.medical.biz.newsfargment.NewsFragment;
import com.obsaren.medical.http.HttpApiUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 新闻动态（任务 12） **/
public class NewsTest extends AppTest {

	/**
	 * One key-down event for back, shared by the tests and passed straight to onKeyDown.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static NewsFragment tab(NewsTrendsActivity news, int index) {
		// The tag follows the "android:switcher:<pager id>:<index>" form FragmentPagerAdapter
		// uses, so a page is found only once the pager has created it.
		return (NewsFragment) news.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.frame_main_viewpage + ":" + index);
	}

	private static String firstTitle(NewsTrendsActivity news, int index) {
		// getView is null until the fragment's view exists, so callers wait for loading before
		// reading titles.
		ListView list = (ListView) tab(news, index).getView().findViewById(R.id.news_listview);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_title_TV)).getText().toString();
	}

	@Test
	public void threeTabsListTheirCategoriesAndTheScreenCanBeLeft() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_list_item_LL_03).performClick();
		final NewsTrendsActivity news = next(main);
		// The condition needs both the loading layout hidden and the third tab holding its two
		// items.
		waitFor(() -> news.findViewById(R.id.fragment_order_layout).getVisibility() == View.GONE
				&& ((ListView) tab(news, 2).getView().findViewById(R.id.news_listview)).getAdapter().getCount() == 2);
		assertEquals("新生儿黄疸随访平台上线通知", firstTitle(news, 0));
		assertEquals("经皮胆红素测定在新生儿筛查中的应用", firstTitle(news, 1));
		assertEquals("宝宝黄疸出院后怎么观察", firstTitle(news, 2));
		// 单选按钮与页面一起切换
		ViewPager pager = (ViewPager) news.findViewById(R.id.frame_main_viewpage);
		((RadioButton) news.findViewById(R.id.fragment__radiobutton2)).setChecked(true);
		// Checking the second button moves the pager to page 1, and moving the pager to page 2
		// checks the third button.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertTrue(((RadioButton) news.findViewById(R.id.fragment_radiobutton3)).isChecked());
		// In this loaded state a single back press finishes the screen.
		news.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(news.isFinishing());
	}

	@Test
	public void failedListShowsItsToastAndTheScreenStays() throws Exception {
		// 静态的“可退出”标记不随测试重置（真机上随进程重置）
		java.lang.reflect.Field isClose = NewsTrendsActivity.class.getDeclaredField("isClose");
		// setAccessible lets the test write the field whatever its visibility; it is set to false
		// before the screen is built.
		isClose.setAccessible(true);
		isClose.set(null, false);
		// Every request gets this failing body; the finally block stops the server and restarts
		// the shared one on the same port for later tests.
		HttpServer broken = answerAll("{\"result\":false,\"message\":\"error\"}");
		try {
			NewsTrendsActivity news = Robolectric.buildActivity(NewsTrendsActivity.class).setup().get();
			waitFor(() -> "数据获取失败，请退出重试！".equals(toast()));
			// After the failure the exit button leaves the screen open and the loading layout
			// stays visible.
			news.findViewById(R.id.header_exit).performClick();
			assertFalse(news.isFinishing());
			assertEquals(View.VISIBLE, news.findViewById(R.id.fragment_order_layout).getVisibility());
		} finally {
			broken.stop(0);
			server.start(port());
		}
	}

	@Test
	public void aTabFailingAfterTheScreenIsLeftShowsNothing() throws Exception {
		// The shared server is stopped so the slow one can bind the same port.
		server.stop();
		final CountDownLatch hold = new CountDownLatch(1);
		final AtomicInteger failed = new AtomicInteger();
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
		// A cached pool keeps the two held requests from blocking the one answered at once.
		slow.setExecutor(Executors.newCachedThreadPool());
		// 第一个栏目立即返回空列表，另外两个在界面关闭后才返回 500
		slow.createContext("/", ex -> {
			// The "\A" delimiter reads the whole body; only the request carrying informationId
			// gets the empty list, and the other two wait on the latch.
			if (new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next().contains(HttpApiUtils.informationId)) {
				byte[] body = "{\"result\":true,\"message\":\"\",\"data\":[]}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} else {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
				// A length of -1 sends the 500 with no body; failed counts each one after it is
				// sent.
				ex.sendResponseHeaders(500, -1);
				failed.incrementAndGet();
			}
			ex.close();
		});
		slow.start();
		try {
			ActivityController<NewsTrendsActivity> controller = Robolectric.buildActivity(NewsTrendsActivity.class).setup();
			final NewsTrendsActivity news = controller.get();
			waitFor(() -> news.findViewById(R.id.fragment_order_layout).getVisibility() == View.GONE);
			news.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
			// The screen is left and destroyed before the latch is released, so both failures
			// arrive after destroy.
			controller.pause().stop().destroy();
			hold.countDown();
			waitFor(() -> failed.get() == 2);
			// About half a second of sleeps (25 × 20 ms) interleaved with idleFor gives any late
			// failure callback time to post a dialog before the null check.
			for (int i = 0; i < 25; i++) {
				Thread.sleep(20);
				idleFor(20);
			}
			assertNull(dialog());
		} finally {
			slow.stop(0);
			server.start(port());
		}
	}
}
