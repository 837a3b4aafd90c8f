/*
 * Covers the patient path and the chat services. doctorSaved seeds a doctor and a record on the
 * server, then askPhone uses the main screen's patient tile to enter a phone, which stores the
 * patient's user and chat ids, starts both chat services and opens PatHistoryActivity, whose popup
 * lets the patient call or message the doctor. Other tests check the tile's phone format and
 * doctor-login checks, RongYunService connecting with the saved token or stopping without one,
 * UpDataRongYunService filling the contact table from server friends, and the message centre in
 * VipActivity.
 */
package com.obsaren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belretix.MyConversationBehaviorListener;
import com.belretix.RongYunService;
import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.DoctorCalculateActivity;
import com.obsaren.medical.biz.MainActivity;
import com.obsaren.medical.biz.PatHistoryActivity;
import com.obsaren.medical.biz.VipActivity;
import com.obsaren.medical.biz.service.UpDataRongYunService;
import com.obsaren.medical.db.RongYunUserDB;
import com.obsaren.medical.db.UserSP;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 患者入口与聊天（任务 10，任务 11、13 中聊天的部分） **/
public class PatientTest extends AppTest {

	/** 医生为宝宝保存过一条记录 **/
	private void doctorSaved(String doctorPhone, String babyPhone) throws Exception {
		registerDoctor(doctorPhone, "secret1", "张医生");
		// The portrait URL is written straight into the server's doctor entry so the chat user
		// info can be checked later.
		server.doctors.get(doctorPhone).put("headerimg", "http://127.0.0.1/Upload/a.jpg");
		// Unlike the doctor tests, doctor_id here is the server id of the doctor entry.
		post("/Api/Material/Save", "time", "1465000000021", "name", "宝宝壬", "phone", babyPhone, "birth_time_long", "60",
				"tcb", "H:高危", "remark", "明天复查", "doctor_id", server.doctors.get(doctorPhone).getString("id"));
	}

	private void askPhone(MainActivity main, String phone) {
		main.findViewById(R.id.home_list_item_LL_02).performClick();
		((EditText) dialog().findViewById(R.id.dialog_edit_editview)).setText(phone);
		dialog().findViewById(R.id.dialog_edit_yes).performClick();
	}

	@Test
	public void patientSeesRecordsAndMessagesTheDoctor() throws Exception {
		// createTables runs before anything writes to the local tables.
		createTables();
		doctorSaved("13800000041", "13900000041");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		askPhone(main, "13900000041");
		// Waits until the history screen is queued and the patient's phone is stored as userId.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
				&& "13900000041".equals(UserSP.getInstanse().query().get("userId")));
		// chatId holds the chat token the server issued for the patient's phone.
		assertEquals(server.tokens.get("13900000041"), UserSP.getInstanse().query().get("chatId"));
		// Both service actions must have been started by the tile.
		assertTrue(runServices().containsAll(Arrays.asList("com.obsaren.upDataRongYunStart", "com.obsaren.medical.RongYunLongin")));
		final PatHistoryActivity hist = next(main);
		final ListView list = (ListView) hist.findViewById(R.id.history_LV);
		// The patient's history screen hides the search bar.
		assertEquals(View.GONE, hist.findViewById(R.id.search_LL).getVisibility());
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.history_info_TV).performClick();
		View pop = popup();
		assertEquals("宝宝壬", ((TextView) pop.findViewById(R.id.pop_rname_TV)).getText().toString());
		assertEquals("明天复查", ((TextView) pop.findViewById(R.id.pop_remark_TV)).getText().toString());
		pop.findViewById(R.id.pop_call_TV).performClick();
		// The call button dials the doctor, the other side of the record.
		assertEquals("tel:13800000041", shadowOf(hist).getNextStartedActivity().getDataString());
		pop.findViewById(R.id.pop_message_TV).performClick();
		waitFor(() -> shadowOf(hist).peekNextStartedActivity() != null
				&& query("select _UserId from Tb_RongYunUser").contains("13800000041"));
		Intent chat = shadowOf(hist).getNextStartedActivity();
		// Same conversation URI form as the doctor side, with the doctor as target.
		assertEquals("rong://com.obsaren.medical/conversation/private?targetId=13800000041&title=%E5%92%A8%E8%AF%A2",
				chat.getDataString());
		assertTrue(openChat(chat) instanceof ConversationActivity);
		// The name and portrait from doctorSaved reach the chat library's cache, and the server
		// lists the doctor as the patient's friend.
		UserInfo doctor = RongContext.getInstance().getUserInfoCache().get("13800000041");
		assertEquals("张医生", doctor.getName());
		assertEquals("http://127.0.0.1/Upload/a.jpg", doctor.getPortraitUri().toString());
		assertTrue(server.friends.get("13900000041").contains("13800000041"));
	}

	@Test
	public void patientTileRefusesBadPhoneAndLoggedInDoctor() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		askPhone(main, "1390000");
		assertEquals("手机号码格式不正确", dialogText());
		// With doctor login on, the tile refuses with a toast instead of opening the phone dialog.
		MyApplication.getInstanse().setLogin(true);
		main.findViewById(R.id.home_list_item_LL_02).performClick();
		assertEquals("当前登录状态是医生登陆", toast());
	}

	@Test
	public void chatConnectsWithSavedTokenAndFriendsFillTheContacts() throws Exception {
		DoctorCalculateActivity calc = login("13800000042", "secret1");
		String token = server.tokens.get("13800000042");
		// RongYunService 用保存的 token 连接，并设置会话监听
		RongYunService chat = Robolectric.buildService(RongYunService.class).create().get();
		// START makes the service connect; it stops itself when done, so isStoppedBySelf marks the
		// end.
		chat.onStartCommand(new Intent(RongYunService.START), 0, 1);
		waitFor(() -> shadowOf(chat).isStoppedBySelf());
		assertEquals(token, RongIM.getCurrentToken());
		assertTrue(RongIM.getConversationBehaviorListener() instanceof MyConversationBehaviorListener);
		// UpDataRongYunService 从 GetFriend 填好友表
		post("/Api/KeFuFriend/SaveFriend", "user_phone", "13800000042", "friend_phone", "13900000042");
		post("/Api/Material/Save", "time", "1", "name", "宝宝癸", "phone", "13900000042", "doctor_id",
				MyApplication.getInstanse().getToken());
		// Runs the service's GetAccountFriends work, which fills Tb_RongYunUser from the server's
		// friends.
		step(Robolectric.buildService(UpDataRongYunService.class).create().get(), "GetAccountFriends");
		waitFor(() -> query("select _UserId from Tb_RongYunUser").contains("13900000042"));
		assertEquals("宝宝癸", RongYunUserDB.getInstanse().queryById("13900000042").getShopname());
		// 消息中心：用户信息来自好友表，打开的会话列表经清单到 ConversationListActivity
		calc.findViewById(R.id.header_left).performClick();
		// The left header button opens VipActivity, whose message button starts the
		// conversation-list URI.
		VipActivity vip = next(calc);
		vip.findViewById(R.id.vip_message_TV).performClick();
		Intent list = shadowOf(vip).getNextStartedActivity();
		assertEquals("rong://com.obsaren.medical/conversationlist", list.getDataString());
		assertTrue(openChat(list) instanceof ConversationListActivity);
		// The private chat is opened with an empty title; the cached name afterwards is the one
		// stored in the contact table.
		RongIM.getInstance().startPrivateChat(vip, "13900000042", "");
		assertEquals("宝宝癸", RongContext.getInstance().getUserInfoCache().get("13900000042").getName());
	}

	@Test
	public void chatStopsWithoutTokenAndMessageCentreNeedsLogin() throws Exception {
		RongYunService chat = Robolectric.buildService(RongYunService.class).create().get();
		chat.onStartCommand(new Intent(RongYunService.START), 0, 1);
		// With no token saved the service stops itself during onStartCommand, without any waiting.
		assertTrue(shadowOf(chat).isStoppedBySelf());
		VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		vip.findViewById(R.id.vip_message_TV).performClick();
		// Without login the message button shows a toast and starts nothing.
		assertEquals("请先登录", toast());
		assertEquals(null, shadowOf(vip).getNextStartedActivity());
	}
}
