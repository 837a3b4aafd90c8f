/*
 * Drives the doctor's history screen end to end. Each test logs a doctor in and posts records to
 * the server through saved, then opens DocHistoryActivity and reads its ListView through the list,
 * name and details helpers. The first test follows searching, the detail popup, dialing and
 * messaging, where messaging adds a server friend, a local contact row and a private conversation.
 * The second covers empty and unmatched searches, the locally stored list when offline with the
 * server's records cleared, and messaging while logged out.
 */
package com.obsaren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.DocHistoryActivity;
import com.obsaren.medical.biz.DoctorCalculateActivity;
import com.obsaren.medical.biz.LoginActivity;
import com.obsaren.medical.db.MonitoringResultsDB;
import com.obsaren.medical.db.RongYunUserDB;

import io.rong.imkit.RongContext;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 医生的历史记录（任务 9） **/
public class HistoryTest extends AppTest {

	/** 医生在服务器上保存的一条记录 **/
	private void saved(String time, String name, String phone) throws Exception {
		// doctor_id is filled with the application's token, so saved only works after login has
		// set it; the records then belong to that doctor's list.
		post("/Api/Material/Save", "time", time, "name", name, "phone", phone, "birth_time_long", "48", "ga", "37-37+6",
				"feeding_patterns", "母乳喂养", "accept_phototherapy", "否", "bring_forward_discharged", "否", "scalp_hematoma", "否",
				"weight_excessive_decline", "否", "sex", "女", "percutaneous_bilirubin", "10", "tcb", "LI:低中危", "doctor_id",
				MyApplication.getInstanse().getToken(), "remark", "按时复查");
	}

	private static ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.history_LV);
	}

	private static String name(Activity act, int position) {
		// A fresh row is built from the adapter with no recycled view, so the text comes from the
		// adapter's data for that position whatever the ListView has laid out.
		View item = list(act).getAdapter().getView(position, null, list(act));
		return ((TextView) item.findViewById(R.id.history_name_TV)).getText().toString();
	}

	private void search(Activity act, String input) {
		// The text is entered first and the button click then runs the search against it.
		type(act, R.id.search_ET, input);
		act.findViewById(R.id.search_BTN).performClick();
	}

	/** 打开第一条的详情弹框 **/
	private View details(Activity act) {
		// Only row 0 is opened, so callers narrow the list first, as the phone search does before
		// the popup is checked.
		list(act).getAdapter().getView(0, null, list(act)).findViewById(R.id.history_info_TV).performClick();
		return popup();
	}

	@Test
	public void historyListsSearchesShowsDetailsCallsAndMessages() throws Exception {
		// Login returns the calculation screen; both records are saved after it so they carry this
		// doctor's token.
		DoctorCalculateActivity calc = login("13800000031", "secret1");
		saved("1465000000011", "宝宝甲", "13900000031");
		saved("1465000000012", "宝宝乙", "13900000032");
		// 计算界面右上角“历史记录”
		assertEquals("历史记录", ((TextView) calc.findViewById(R.id.header_right_text)).getText().toString());
		((View) calc.findViewById(R.id.header_right_text).getParent()).performClick();
		final DocHistoryActivity hist = next(calc);
		// The condition requires two rows both in the adapter and in MonitoringResultsDB, so the
		// server list has been shown and stored locally before searching starts.
		waitFor(() -> list(hist).getAdapter().getCount() == 2 && MonitoringResultsDB.getInstanse().querylist().size() == 2);
		search(hist, "宝宝乙");
		assertEquals(1, list(hist).getAdapter().getCount());
		assertEquals("宝宝乙", name(hist, 0));
		// A phone number also matches; the record with that phone ends up at position 0.
		search(hist, "13900000031");
		assertEquals("宝宝甲", name(hist, 0));
		View pop = details(hist);
		assertEquals("13900000031", ((TextView) pop.findViewById(R.id.pop_phone_TV)).getText().toString());
		assertEquals("按时复查", ((TextView) pop.findViewById(R.id.pop_remark_TV)).getText().toString());
		pop.findViewById(R.id.pop_call_TV).performClick();
		// The call button starts a dial intent with the record's phone as a tel URI rather than
		// placing the call.
		Intent dial = shadowOf(hist).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000031", dial.getDataString());
		// 留言：加好友、存联系人、打开单聊
		pop.findViewById(R.id.pop_message_TV).performClick();
		// Messaging works in the background, so the test waits for both the queued activity and
		// the contact row before reading either.
		waitFor(() -> shadowOf(hist).peekNextStartedActivity() != null
				&& query("select _UserId from Tb_RongYunUser").contains("13900000031"));
		Intent chat = shadowOf(hist).getNextStartedActivity();
		// The patient's phone is the targetId and the title is percent-encoded.
		assertEquals("rong://com.obsaren.medical/conversation/private?targetId=13900000031&title=%E5%92%A8%E8%AF%A2",
				chat.getDataString());
		assertTrue(openChat(chat) instanceof ConversationActivity);
		// The server now lists the patient as the doctor's friend, and the contact table and the
		// chat library's user cache both show the baby's name for that phone.
		assertTrue(server.friends.get("13800000031").contains("13900000031"));
		assertEquals("宝宝甲", RongYunUserDB.getInstanse().queryById("13900000031").getShopname());
		assertEquals("宝宝甲", RongContext.getInstance().getUserInfoCache().get("13900000031").getName());
	}

	@Test
	public void searchMessagesOfflineListAndLoggedOutMessage() throws Exception {
		login("13800000032", "secret1");
		saved("1465000000013", "宝宝丙", "13900000033");
		// Built directly rather than through the calculation screen.
		final DocHistoryActivity hist = Robolectric.buildActivity(DocHistoryActivity.class).setup().get();
		waitFor(() -> list(hist).getAdapter().getCount() == 1);
		// An empty search shows a prompt dialog instead of filtering, and a name with no match
		// shows a different dialog.
		search(hist, "");
		assertEquals("请输入搜索信息", dialogText());
		search(hist, "宝宝丁");
		assertEquals("没有搜索信息", dialogText());
		// 没网时显示本地的列表
		offline(true);
		server.records.clear();
		// With the network off and the server emptied, this second screen can only show the row
		// the first screen stored locally.
		DocHistoryActivity local = Robolectric.buildActivity(DocHistoryActivity.class).setup().get();
		assertEquals(1, list(local).getAdapter().getCount());
		assertEquals("宝宝丙", name(local, 0));
		// 未登录时留言先要求登录
		MyApplication.getInstanse().setLogin(false);
		// Logged out, the message button shows a toast and opens the login screen instead of a
		// chat.
		details(local).findViewById(R.id.pop_message_TV).performClick();
		assertEquals("请先登录。", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
	}
}
