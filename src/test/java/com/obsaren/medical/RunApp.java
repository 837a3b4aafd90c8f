/*
 * Runs the single Start test through JUnitCore from a plain main method, prints the trace of each
 * failure and exits with 0 on success or 1 otherwise. Start, an AppTest, performs a first start of
 * the app and idles it for 300 ms. It then prints the created tables, the table row with id 168,
 * the guide image count, the services the host ran and the label of each of the three home tiles.
 */
package com.obsaren.medical;

import android.view.ViewGroup;
import android.widget.TextView;

import com.obsaren.medical.biz.MainActivity;
import com.obsaren.medical.db.TcBDB;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * 启动：替代服务器加上以 Robolectric 为宿主的应用，从清单的 MainActivity 启动到首页，打印所见。
 * 宿主运行应用启动的每个服务。不属于 mvn test；运行：mvn -q test-compile exec:java
 */
public class RunApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	public static class Start extends AppTest {

		@Test
		public void start() throws Exception {
			runAll = true;
			MainActivity main = firstStart();
			idleFor(300);
			System.out.println("首次启动：已建表 " + tables() + "，已载入 " + TcBDB.getInstanse().queryById("168"));
			System.out.println("引导图 " + guide().getAdapter().getCount() + " 张" + (dialog().isShowing() ? "，正在显示" : ""));
			System.out.println("欢迎页关闭后宿主运行的服务：" + runServices());
			StringBuilder tiles = new StringBuilder();
			for (int id : new int[] { R.id.home_list_item_LL_01, R.id.home_list_item_LL_02, R.id.home_list_item_LL_03 }) {
				// Each tile is a ViewGroup whose first child is the TextView holding its label,
				// the same layout StartTest checks.
				tiles.append(" [").append(((TextView) ((ViewGroup) main.findViewById(id)).getChildAt(0)).getText()).append(']');
			}
			System.out.println("首页：" + tiles);
		}
	}
}
