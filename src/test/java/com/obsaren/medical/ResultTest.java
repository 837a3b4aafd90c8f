/*
 * Tests the monitoring result screen and the upload service. open builds MonitoringResultsActivity
 * from a ComputedResult extra, as the calculation screen would. An online submit saves on the
 * server and in MonitoringResultsDB, while an offline submit saves locally and queues in
 * UpMonitoringResultsDB, which UpDataService later uploads and clears. The last test shows a
 * queued result surviving no network, a logged-out doctor and an unreachable server, and that two
 * starts run one upload loop that EXIT ends.
 */
package com.obsaren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.DoctorCalculateActivity;
import com.obsaren.medical.biz.MonitoringResultsActivity;
import com.obsaren.medical.biz.entity.ComputedResult;
import com.obsaren.medical.biz.service.UpDataService;
import com.obsaren.medical.db.MonitoringResultsDB;
import com.obsaren.medical.db.UpMonitoringResultsDB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 监测结果与待上传结果（任务 7、8） **/
public class ResultTest extends AppTest {

	/** 如计算界面那样打开结果界面 **/
	private MonitoringResultsActivity open(String time, String name, String tcb) {
		// The first argument is the time, used as the queryById key and the queue's _time column;
		// the token is read from MyApplication, so login must come first.
		ComputedResult result = new ComputedResult(time, name, "13900000021", "48", "35-35+6", "母乳喂养", "是", "否", "否", "否",
				"男", "10", tcb, MyApplication.getInstanse().getToken(), "", "13800000021", "张医生", "");
		// putExtra needs a Serializable or Parcelable value, which ComputedResult must be.
		Intent intent = new Intent(app, MonitoringResultsActivity.class).putExtra("ComputedResult", result);
		return Robolectric.buildActivity(MonitoringResultsActivity.class, intent).setup().get();
	}

	@Test
	public void onlineSubmitSavesOnServerAndLocally() throws Exception {
		login("13800000021", "secret1");
		MonitoringResultsActivity act = open("1465000000001", "宝宝戊", "HI:高中危");
		// The text appends ", TCB/TSB" to the tcb value, and only the matching level image is
		// pressed.
		assertEquals("HI:高中危, TCB/TSB", ((TextView) act.findViewById(R.id.monitoringresults_TV)).getText().toString());
		assertTrue(act.findViewById(R.id.HI_img).isPressed());
		assertFalse(act.findViewById(R.id.VH_img).isPressed());
		// The follow-up button shows a suggestion dialog that is confirmed with its yes button
		// before submitting.
		act.findViewById(R.id.monitoring_followup_TV).performClick();
		assertEquals(act.getString(R.string.jaundice_followup_suggest), dialogText());
		dialog().findViewById(R.id.dialog_xuanze_yes).performClick();
		type(act, R.id.remark_text, "三天后复查");
		act.findViewById(R.id.monitoring_submit_TV).performClick();
		waitFor(() -> "保存成功".equals(dialogText()));
		dialog().findViewById(R.id.dialog_message_btn).performClick();
		idleFor(20);
		// Dismissing the success dialog finishes the screen.
		assertTrue(act.isFinishing());
		JSONObject saved = server.records.get(0);
		assertEquals("宝宝戊", saved.getString("name"));
		assertEquals("三天后复查", saved.getString("remark"));
		assertEquals(MyApplication.getInstanse().getToken(), saved.getString("doctor_id"));
		// The remark is also saved locally under the time key, and an online save leaves the
		// upload queue empty.
		assertEquals("三天后复查", MonitoringResultsDB.getInstanse().queryById("1465000000001").getRemark());
		assertTrue(UpMonitoringResultsDB.getInstanse().querylist().isEmpty());
	}

	@Test
	public void offlineResultIsUploadedLaterByUpDataService() throws Exception {
		login("13800000022", "secret1");
		offline(true);
		MonitoringResultsActivity act = open("1465000000002", "宝宝己", "L:低危");
		// Quotes and a newline in the remark check that the later upload carries them unchanged.
		type(act, R.id.remark_text, "说\"三天\"\n后复查");
		act.findViewById(R.id.monitoring_submit_TV).performClick();
		// An offline submit finishes the screen with no success dialog.
		idleFor(20);
		assertTrue(act.isFinishing());
		waitFor(() -> UpMonitoringResultsDB.getInstanse().querylist().size() == 1);
		assertEquals("L:低危", MonitoringResultsDB.getInstanse().queryById("1465000000002").getTcb());
		assertTrue(server.records.isEmpty());
		// 有网后上传服务的一次上传；上传途中又存下的一条留到下一次
		offline(false);
		// One upload run; once its record reaches the server a second result is queued, and the
		// run removes only the row it uploaded, leaving just the later time in the queue and one
		// server record.
		step(Robolectric.buildService(UpDataService.class).create().get(), "upMonitoringResults");
		sleepUntil(() -> !server.records.isEmpty());
		ComputedResult later = new ComputedResult("1465000000009", "宝宝辛", "13900000029", "48", "35-35+6", "母乳喂养", "是",
				"否", "否", "否", "男", "10", "L:低危", MyApplication.getInstanse().getToken(), "", "13800000022", "张医生", "");
		UpMonitoringResultsDB.getInstanse().insertInfo(later);
		sleepUntil(() -> query("select _time from Tb_UpMonitoringResults").size() == 2);
		waitFor(() -> query("select _time from Tb_UpMonitoringResults").equals(java.util.Arrays.asList("1465000000009")));
		assertEquals(1, server.records.size());
		assertEquals("宝宝己", server.records.get(0).getString("name"));
		assertEquals("说\"三天\"\n后复查", server.records.get(0).getString("remark"));
		// row_time carries the local time key of the queued row.
		assertEquals("1465000000002", server.records.get(0).getString("row_time"));
		assertEquals(MyApplication.getInstanse().getToken(), server.records.get(0).getString("doctor_id"));
	}

	@Test
	public void upDataServiceKeepsResultsItCannotUpload() throws Exception {
		DoctorCalculateActivity calc = login("13800000023", "secret1");
		offline(true);
		open("1465000000003", "宝宝庚", "L:低危").findViewById(R.id.monitoring_submit_TV).performClick();
		waitFor(() -> UpMonitoringResultsDB.getInstanse().querylist().size() == 1);
		UpDataService service = Robolectric.buildService(UpDataService.class).create().get();
		// 没网
		step(service, "upMonitoringResults");
		// 医生已退出登录
		offline(false);
		// The token is kept before logout so it can be restored for the unreachable-server case.
		String token = MyApplication.getInstanse().getToken();
		calc.findViewById(R.id.header_left).performClick();
		// Logs out through the cancel button on the VIP screen opened from the header.
		next(calc).findViewById(R.id.vip_cancel_TV).performClick();
		step(service, "upMonitoringResults");
		// 服务器不可达
		MyApplication.getInstanse().setToken(token);
		server.stop();
		step(service, "upMonitoringResults");
		// The sleep and idle let the failing request finish before the server is restarted.
		Thread.sleep(300);
		idleFor(20);
		server.start(port());
		// After all three failures the result is still queued and nothing reached the server.
		assertEquals(1, UpMonitoringResultsDB.getInstanse().querylist().size());
		assertTrue(server.records.isEmpty());
		// 启动两次也只有一个上传循环，退出动作结束它
		java.util.List<Thread> loops = startTwice(service, UpDataService.START);
		// A single thread means the second start reused the running loop.
		assertEquals(1, loops.size());
		// EXIT is sent before wake is given the loop threads.
		service.onStartCommand(new Intent(UpDataService.EXIT), 0, 3);
		idleFor(10);
		wake(loops);
	}
}
