/*
 * Exercises the Messages tab and the screens it opens (chats, the conversation list, fans and
 * follows lists, adding a contact, group chats) with Robolectric, reading what each list shows
 * through rows() and comparing it to what the server returns through Ui.api. Users are created
 * with Ui.newUser or logged in with Ui.logIn, relations are set up directly through API calls, and
 * the tab is then built fresh so it loads that state. Conversation ordering is checked after a
 * pause and resume, since the list is refreshed then.
 */
package com.syvevex.yuediao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvevex.yuediao.activity.MyYueDiaoFragment;
import com.syvevex.yuediao.activity.YueDiaoMainActivity;
import com.syvevex.yuediao.ui.AddContactActivity;
import com.syvevex.yuediao.ui.ChatActivity;
import com.syvevex.yuediao.ui.GroupDetailsActivity;
import com.syvevex.yuediao.ui.GroupsActivity;
import com.syvevex.yuediao.ui.LoginActivity;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Messages tab and what it opens: conversations, chat, contacts, groups, adding a contact. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {



	/** The launcher with the Messages tab chosen. */
	private static ActivityController<YueDiaoMainActivity> messagesTab() {
		ActivityController<YueDiaoMainActivity> c = Robolectric.buildActivity(YueDiaoMainActivity.class).setup();
		c.get().findViewById(R.id.btn_conversation).performClick();
		// Runs the fragment transaction queued by the tab click so its views exist.
		shadowOf(c.get().getMainLooper()).idle();
		return c;
	}

	/** The texts of each row of a list. */
	private static List<List<String>> rows(ListView list) {
		// A ListView only creates child views during layout, so it is measured and laid out tall
		// enough, 6000 pixels, to hold every row these tests make.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 6000);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(Ui.texts(list.getChildAt(i)));
		}
		return out;
	}

	/**
	 * Types the text into the input box and presses send, as a user would.
	 */
	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private static ChatActivity open(Intent intent) {
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/**
	 * A chat opened with only a userId extra is a one-to-one chat with that user.
	 */
	private static ChatActivity chatWith(String userId) {
		return open(new Intent().putExtra("userId", userId));
	}

	@Test
	public void loggedOutTheTabSendsToLogInAndWorksAfterIt() throws Exception {
		Ui.logOut();
		ActivityController<YueDiaoMainActivity> c = Robolectric.buildActivity(YueDiaoMainActivity.class).setup();
		// The tab click must return within two seconds of wall time, so a logged-out tab must not
		// block the main thread.
		long start = System.currentTimeMillis();
		c.get().findViewById(R.id.btn_conversation).performClick();
		shadowOf(c.get().getMainLooper()).idle();
		assertTrue("the tab held the screen", System.currentTimeMillis() - start < 2000);
		assertEquals("请登录再试!", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is built from the exact intent the tab sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("13800000003");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// Login finishes in the background; the wait ends when the helper reports a session.
		Ui.waitFor("log-in", () -> DemoHelper.getInstance().isLoggedIn());
		next = shadowOf(login).getNextStartedActivity();
		assertEquals(YueDiaoMainActivity.class.getName(), next.getComponent().getClassName());
		c = messagesTab();
		assertTrue(c.get().findViewById(R.id.list) instanceof ListView);
		c.get().findViewById(R.id.tongxunlu).performClick();
		shadowOf(c.get().getMainLooper()).idle();
		// The contacts header must show the group, fans, follows and friends entries.
		assertTrue(Ui.texts(c.get().findViewById(R.id.show_msg)).containsAll(List.of("群聊", "粉丝", "关注", "好友")));
	}

	@Test
	public void chatThenConversationsNewestFirst() throws Exception {
		Ui.newUser("会话测试");
		ChatActivity chat = chatWith("10002");
		assertEquals("小鱼儿", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		// Whitespace-only text is refused with a toast and adds nothing to the chat.
		send(chat, "   ");
		assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		// A sent message clears the input box and appears as the first row.
		send(chat, "你好");
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertTrue(rows((ListView) chat.findViewById(R.id.list)).get(0).contains("你好"));
		// Messaging a second user later makes that conversation the newest.
		send(chatWith("10004"), "明天去钓鱼");

		ActivityController<YueDiaoMainActivity> c = messagesTab();
		ListView list = (ListView) c.get().findViewById(R.id.list);
		List<List<String>> shown = rows(list);
		// Newest first: the 10004 chat sent last is row 0 and the 10002 chat is row 1.
		assertEquals(2, shown.size());
		assertTrue(shown.get(0).containsAll(List.of("钓鱼达人阿强", "明天去钓鱼")));
		assertTrue(shown.get(1).containsAll(List.of("小鱼儿", "你好")));

		// Opening row 1 reopens the 10002 chat with its one earlier message.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		chat = open(next);
		assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		send(chat, "再约");
		// Resuming refreshes the list, so the chat that just got 再约 moves to the top.
		c.pause().resume();
		shown = rows(list);
		assertTrue(shown.get(0).containsAll(List.of("小鱼儿", "再约")));

		// The other party sees the same conversation, titled with the sender's nickname.
		Ui.logIn("13800000002", "123456");
		List<List<String>> hers = rows((ListView) messagesTab().get().findViewById(R.id.list));
		assertTrue(hers.get(0).containsAll(List.of("会话测试", "再约")));
	}

	/** What a fans or follows row shows for a user of 1014 / 1015. */
	private static List<String> expectedRow(JSONObject u) {
		// Mirrors one list row: nickname, age, level with four leading spaces, skill names, then
		// the "add" field.
		List<String> r = new ArrayList<String>(List.of(u.optString("nickname")));
		// optString turns a JSON null into the text "null", which marks a missing birthday; then
		// no age is shown.
		if (!u.optString("birthday").equals("null")) {
			r.add("" + Period.between(LocalDate.parse(u.optString("birthday")), LocalDate.now()).getYears());
		}
		r.add("    " + u.optString("level"));
		// Codes index the five skill names, so "0,4" gives 台钓 and 海钓; an empty skills string
		// splits into one empty code, which is skipped.
		for (String code : u.optString("skills").split(",")) {
			if (!code.isEmpty()) {
				r.add(new String[] { "台钓", "冰钓", "路亚", "筏钓", "海钓" }[Integer.parseInt(code)]);
			}
		}
		r.add(u.optString("add"));
		return r;
	}

	@Test
	public void contactsTabShowsFansAndFollows() throws Exception {
		String me = Ui.newUser("粉丝测试");
		// Two action 1010 calls in opposite directions give the new user one entry from action
		// 1015 and one from action 1014.
		Ui.api("action", "1010", "user_id", me, "fans_id", "10002");
		Ui.api("action", "1010", "user_id", "10004", "fans_id", me);
		JSONObject fan = Ui.api("action", "1015", "user_id", me).getJSONArray("data").getJSONObject(0);
		JSONObject followed = Ui.api("action", "1014", "user_id", me).getJSONArray("data").getJSONObject(0);
		YueDiaoMainActivity main = messagesTab().get();
		main.findViewById(R.id.tongxunlu).performClick();
		shadowOf(main.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.mlistView);
		// The fans list shows exactly the one row built from the 1015 record.
		assertEquals(List.of(expectedRow(fan)), rows(list));
		// Tapping a fan opens their profile page with their id as the user_id extra.
		list.getChildAt(0).findViewById(R.id.fansLayout).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(MyYueDiaoFragment.class.getName(), profile.getComponent().getClassName());
		assertEquals("10002", profile.getStringExtra("user_id"));

		// This tab switches the same list to the 1014 records.
		main.findViewById(R.id.yd_canyuYuediao).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(List.of(expectedRow(followed)), rows((ListView) main.findViewById(R.id.mlistView)));
		assertEquals("10004", followed.getString("id"));

		// The group item opens the group list.
		main.findViewById(R.id.application_item).performClick();
		assertEquals(GroupsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recycledContactRowsShowAndOpenTheirOwnUser() throws Exception {
		String me = Ui.newUser("复用行测试");
		// Both calls run for each of 10002 and 10003, so each list holds two users.
		for (String other : new String[] { "10002", "10003" }) {
			Ui.api("action", "1010", "user_id", me, "fans_id", other);
			Ui.api("action", "1010", "user_id", other, "fans_id", me);
		}
		YueDiaoMainActivity main = messagesTab().get();
		main.findViewById(R.id.tongxunlu).performClick();
		shadowOf(main.getMainLooper()).idle();
		// Checked once for the fans list and once, after switching tabs, for the follows list.
		recycledRowShowsItsOwnUser(main, Ui.api("action", "1015", "user_id", me));
		main.findViewById(R.id.yd_canyuYuediao).performClick();
		shadowOf(main.getMainLooper()).idle();
		recycledRowShowsItsOwnUser(main, Ui.api("action", "1014", "user_id", me));
	}

	/** The row that showed 小鱼儿 (a skill, an age, a girl's badge) handed back for 江边客 (none of them), as a ListView does. */
	private static void recycledRowShowsItsOwnUser(YueDiaoMainActivity main, JSONObject reply) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.mlistView);
		// Picks whichever row shows 小鱼儿 so the test does not depend on the order the server
		// returns.
		int from = rows(list).get(0).contains("小鱼儿") ? 0 : 1;
		View row = list.getChildAt(from);
		// Handing the row back as convertView must return that same view, filled for the other
		// user.
		assertTrue(row == list.getAdapter().getView(1 - from, row, list));
		assertEquals(expectedRow(reply.getJSONArray("data").getJSONObject(1 - from)), Ui.texts(row));
		// A row built without a convertView gives the age background the other user should have;
		// the reused row must match it and not keep the old one.
		View fresh = list.getAdapter().getView(1 - from, null, list);
		assertEquals(shadowOf(fresh.findViewById(R.id.btnage).getBackground()).getCreatedFromResId(),
				shadowOf(row.findViewById(R.id.btnage).getBackground()).getCreatedFromResId());
		// The click listener on a reused row must open the user it now shows, 10003.
		row.findViewById(R.id.fansLayout).performClick();
		assertEquals("10003", shadowOf(main).getNextStartedActivity().getStringExtra("user_id"));
	}

	@Test
	public void addContactBySearch() throws Exception {
		Ui.newUser("加好友测试");
		YueDiaoMainActivity main = messagesTab().get();
		// The add-user button opens the contact search screen.
		main.findViewById(R.id.adduser).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AddContactActivity.class.getName(), next.getComponent().getClassName());
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, next).setup().get();
		// Searching is refused when the box is empty and reports when no user matches.
		add.findViewById(R.id.search).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_note)).setText("没有这个人zz");
		add.findViewById(R.id.search).performClick();
		assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_note)).setText("13800000004");
		add.findViewById(R.id.search).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_user).getVisibility());
		assertEquals("钓鱼达人阿强", ((TextView) add.findViewById(R.id.name)).getText().toString());
		List<View> buttons = new ArrayList<View>();
		// The add button is found by its text inside the result panel.
		add.findViewById(R.id.ll_user).findViewsWithText((ArrayList<View>) buttons, "添加", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		assertEquals("发送请求成功", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.tongxunlu).performClick();
		shadowOf(main.getMainLooper()).idle();
		// This tab lists friends; after the request the new contact's row shows only the nickname.
		main.findViewById(R.id.yd_tadeyuba).performClick();
		shadowOf(main.getMainLooper()).idle();
		List<List<String>> shown = rows((ListView) main.findViewById(R.id.list));
		assertEquals(List.of(List.of("钓鱼达人阿强")), shown);
	}

	@Test
	public void joiningATripGroupListsItAndItsMembers() throws Exception {
		String first = Ui.newUser("群聊甲");
		String groupid = "3000000007";
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		// Before joining, the group list has no row showing only this group id.
		assertFalse(rows((ListView) groups.findViewById(R.id.list)).contains(List.of(groupid)));
		// chatType 2 opens a group chat with that id; sending a message there makes the user a
		// member, as the checks below show.
		ChatActivity chat = open(new Intent().putExtra("chatType", 2).putExtra("userId", groupid));
		send(chat, "大家好" + first);

		Ui.newUser("群聊乙");
		chat = open(new Intent().putExtra("chatType", 2).putExtra("userId", groupid));
		// A second user who opens the same group sees the first user's message.
		assertTrue(rows((ListView) chat.findViewById(R.id.list)).stream().anyMatch(r -> r.contains("大家好" + first)));
		groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.list);
		List<List<String>> shown = rows(list);
		// Each group row shows only its id, so the row is found by matching a single-item list.
		int at = shown.indexOf(List.of(groupid));
		assertTrue(shown.toString(), at >= 0);
		// Tapping the row must open a group chat for that id.
		list.performItemClick(list.getChildAt(at), at, at);
		Intent next = shadowOf(groups).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("chatType", 0));
		assertEquals(groupid, next.getStringExtra("userId"));

		// The details page lists both users who wrote in the group, and its title starts with the
		// group id.
		GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class,
				new Intent().putExtra("groupId", groupid)).setup().get();
		String members = rows((ListView) details.findViewById(R.id.list)).toString();
		assertTrue(((TextView) details.findViewById(R.id.group_name)).getText().toString().startsWith(groupid));
		assertTrue(members, members.contains("群聊甲") && members.contains("群聊乙"));
	}
}
