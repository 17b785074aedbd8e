/*
 * Tests the trip detail screen, opened with an IndexBean extra. It covers the shown fields,
 * members and comments, log-in guards, commenting, joining free and fee trips, and balance and
 * WeChat payment. It also covers sharing and the picture viewer. Helpers fetch a trip's record,
 * register and log in fresh users, or create a fee trip, then build the detail from an Intent
 * shaped like the one the trip list sends. Expected values are mostly read back from the API
 * rather than fixed. Clicks are checked through the next started Intent, which then builds the
 * following screen or is answered with receiveResult.
 */
package com.syvevex.yuediao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.Ui;
import com.syvevex.yuediao.bean.IndexBean;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.land.PlatformPageAdapterLand;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.port.PlatformPageAdapterPort;
import com.syvevex.yuediao.ui.ChatActivity;
import com.syvevex.yuediao.ui.GroupDetailsActivity;
import com.syvevex.yuediao.ui.LoginActivity;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The trip detail (AboutFishingActivity) and what it opens, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailTest {


	static JSONObject trip(String diaoId) throws Exception {
		// Returns the first record of the 2003 answer for the given trip id.
		return Ui.api("action", "2003", "yuediao_id", diaoId).getJSONArray("data").getJSONObject(0);
	}

	/** Registers a user with a random mobile (password 123456) and returns its record. */
	static JSONObject freshUser() throws Exception {
		String mobile = Ui.newMobile();
		// Registers with an empty nickname; the second call with the same mobile and password
		// returns the record, including user_id and mobile.
		Ui.api("action", "1003", "mobile", mobile, "login_pass", "123456", "nickname", "");
		return Ui.api("action", "1004", "mobile", mobile, "login_pass", "123456").getJSONArray("data").getJSONObject(0);
	}

	static JSONObject logInFresh() throws Exception {
		JSONObject u = freshUser();
		Ui.logIn(u.getString("mobile"), "123456");
		return u;
	}

	/** A trip with a fee of 10 yuan that a fresh user starts; returns its 2003 record. */
	static JSONObject feeTrip() throws Exception {
		// The trip is started by a new user, not by whoever is logged in, so the payer in later
		// tests is not already a member; the first record of the answer is the new trip.
		return Ui.api("action", "2001", "user_id", freshUser().getString("user_id"), "type", "jingji", "title", "收费测试",
				"body", "", "start_time", "2027-06-01 08:00:00", "end_time", "2027-06-01 16:00:00", "fish_mode", "1",
				"cope_mode", "0", "cope", "10", "city_name", "北京").getJSONArray("data").getJSONObject(0);
	}

	/** The detail's intent as the trip list sends it; forgets what former screens (the log-in screen) started. */
	static Intent detailIntent(JSONObject trip) {
		// Empties the application's started-activity queue so next() sees only what the detail
		// starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// Gson turns the trip record into the IndexBean extra, the form the trip list passes.
		return new Intent(RuntimeEnvironment.getApplication(), AboutFishingActivity.class)
				.putExtra("bean", new Gson().fromJson(trip.toString(), IndexBean.class));
	}

	static AboutFishingActivity open(JSONObject trip) {
		return Robolectric.buildActivity(AboutFishingActivity.class, detailIntent(trip)).setup().get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(android.app.Activity a, Class<?> expected) {
		// Takes the oldest pending started Intent and checks its target class; fails if nothing
		// was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void detailFromTheListShowsTheTripItsMembersAndComments() throws Exception {
		Ui.logOut();
		YueDiaoMainActivity main = Robolectric.buildActivity(YueDiaoMainActivity.class).setup().get();
		Ui.waitFor("the list", () -> main.findViewById(R.id.list_fish_load_tv).getVisibility() == View.GONE);
		ListView rows = ((PullToRefreshListView) main.findViewById(R.id.fish_list)).getRefreshableView();
		((TextView) main.findViewById(R.id.etContent)).setText("怀柔水库"); // other tests' trips may push it off page 1
		main.findViewById(R.id.search).performClick();
		Ui.waitFor("the search", () -> main.findViewById(R.id.list_fish_load_tv).getVisibility() == View.GONE);
		int p = rows.getHeaderViewsCount();
		// Starts after the header views and walks to the row with id 1; trip 1 must be among the
		// search results, or getItem runs past the end.
		while (((IndexBean) rows.getAdapter().getItem(p)).getDiao_id() != 1) {
			p++;
		}
		// The row click only records an Intent; next() checks its target and the detail is built
		// from it.
		rows.performItemClick(null, p, 0);
		AboutFishingActivity d = Robolectric.buildActivity(AboutFishingActivity.class, next(main, AboutFishingActivity.class))
				.setup().get();

		JSONObject t = trip("1");
		JSONArray comments = Ui.api("action", "3002", "type", "0", "circle_id", "1").getJSONArray("data");
		// Member count is the number of comma-separated ids in add_ids, e.g. "a,b" gives 2.
		int members = t.getString("add_ids").split(",").length;
		assertEquals(t.getString("nickname"), text(d, R.id.user_name));
		assertEquals("怀柔水库", text(d, R.id.dizhi));
		assertEquals("野钓", text(d, R.id.type));
		assertEquals("台", text(d, R.id.fish_mode));
		assertEquals("冰", text(d, R.id.fish_mode1));
		// The time line shows the start day and the number of days, ending with a comma.
		assertEquals("2027-03-15(共1天),", text(d, R.id.time));
		assertEquals("费用AA", text(d, R.id.feiyong));
		assertEquals(members + "人已参加", text(d, R.id.peoples));
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_4).getVisibility());
		// The fifth image slot is shown only with at least two members.
		assertEquals(members >= 2 ? View.VISIBLE : View.GONE, d.findViewById(R.id.img_5).getVisibility());
		assertEquals("共" + comments.length() + "人评论", text(d, R.id.comment_nums));
		ListView list = (ListView) d.findViewById(R.id.commentList);
		assertEquals(comments.length(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(comments.getJSONObject(0).getString("body"), ((TextView) row.findViewById(R.id.connet)).getText());
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_bottom_info).getVisibility());

		// The head opens the starter's profile screen with source fish_more and the starter's id.
		d.findViewById(R.id.head).performClick();
		Intent profile = next(d, MyYueDiaoFragment.class);
		assertEquals("fish_more", profile.getStringExtra("url_source"));
		assertEquals("10001", profile.getStringExtra("user_id"));

		// Logged out, the see-all button toasts, opens log-in and finishes the detail.
		d.findViewById(R.id.chakanall).performClick();
		assertEquals("请登录再试!", ShadowToast.getTextOfLatestToast());
		next(d, LoginActivity.class);
		assertTrue(d.isFinishing());

		// a trip that started more than a day ago: no joining or commenting
		assertEquals(View.GONE, open(trip("7")).findViewById(R.id.ll_bottom_info).getVisibility());
	}

	@Test
	public void commentIsSentAndListedWithItsAge() throws Exception {
		Ui.logOut();
		AboutFishingActivity d = open(trip("1"));
		// Logged out, the comment button only toasts.
		d.findViewById(R.id.ibPinglun).performClick();
		assertEquals("请登录后再评论", ShadowToast.getTextOfLatestToast());

		logInFresh();
		// Reopened after logging in so the new screen reads the new session.
		d = open(trip("1"));
		ListView list = (ListView) d.findViewById(R.id.commentList);
		int before = list.getAdapter().getCount();
		d.findViewById(R.id.ibPinglun).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		// An empty body is refused and the dialog stays open.
		box.findViewById(R.id.send_btn).performClick();
		assertEquals("发送能让不能为空！", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the body unique, so this comment can be told apart from those of earlier
		// runs.
		String body = "几点出发？" + System.nanoTime();
		((EditText) box.findViewById(R.id.body)).setText(body);
		box.findViewById(R.id.send_btn).performClick();
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		// A sent comment closes the dialog and is added to the list and to the count without
		// reopening the screen.
		assertFalse(box.isShowing());

		assertEquals(before + 1, list.getAdapter().getCount());
		assertEquals("共" + (before + 1) + "人评论", text(d, R.id.comment_nums));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		boolean mine = false;
		// Renders each row fresh: the new comment must read one minute, and seeded comments must
		// read whole days since their creation time.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			JSONObject c = (JSONObject) list.getAdapter().getItem(i);
			String age = ((TextView) row.findViewById(R.id.time)).getText().toString();
			if (body.equals(c.getString("body"))) {
				mine = true;
				assertEquals("1分钟前", age);
			} else if (c.getString("createtime").startsWith("2026-11")) {
				// Integer division by 86,400,000 ms floors to whole days, e.g. 90.6 days gives
				// "90天前".
				long days = (System.currentTimeMillis() - f.parse(c.getString("createtime")).getTime()) / 86400000L;
				assertEquals(days + "天前", age);
			}
		}
		assertTrue(mine);
	}

	@Test
	public void joiningAFreeTripOpensItsGroupChatAndMakesAMember() throws Exception {
		JSONObject me = logInFresh();
		AboutFishingActivity d = open(trip("3"));
		// Before joining, both the see-all button and the fourth image toast and start nothing.
		d.findViewById(R.id.chakanall).performClick();
		assertEquals("请先加入群组", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.img_4).performClick();
		assertEquals("请先加入群组", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());

		// Joining a free trip opens its group chat, with chatType 2 and the group id passed as
		// userId.
		d.findViewById(R.id.ibJiaru_2).performClick();
		Intent chat = next(d, ChatActivity.class);
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("3000000003", chat.getStringExtra("userId"));
		// Membership shows in the trip's add_ids, which now holds this user's top_pic value.
		assertTrue(trip("3").getString("add_ids").contains(me.getString("top_pic")));

		// As a member, both controls open the group details of the same group.
		d.findViewById(R.id.chakanall).performClick();
		assertEquals("3000000003", next(d, GroupDetailsActivity.class).getStringExtra("groupId"));
		d.findViewById(R.id.img_4).performClick();
		assertEquals("3000000003", next(d, GroupDetailsActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void aFeeTripOpensPayUnlessPaid() throws Exception {
		JSONObject me = logInFresh();
		AboutFishingActivity d = open(trip("8"));
		// Trip 8 charges 30, so a user who has not paid sees a price on the join button.
		assertEquals("￥支付30元", text(d, R.id.ibJiaru_2));
		d.findViewById(R.id.ibJiaru_2).performClick();
		// The pay Intent carries the group id as commodity_id, the fee as money, the starter as
		// payee and the logged-in user as payer.
		Intent pay = next(d, PayActivity.class);
		assertEquals("3000000008", pay.getStringExtra("commodity_id"));
		assertEquals("30", pay.getStringExtra("money"));
		assertEquals("10003", pay.getStringExtra("payeeUerId"));
		assertEquals(me.getString("user_id"), pay.getStringExtra("payUerId"));

		Ui.logIn("13800000003", "123456"); // has paid trip 2
		AboutFishingActivity paid = open(trip("2"));
		// The label changes only after the paid check answers, so it is waited for before
		// clicking.
		Ui.waitFor("2010", () -> text(paid, R.id.ibJiaru_2).equals("立即加入"));
		paid.findViewById(R.id.ibJiaru_2).performClick();
		assertEquals("3000000002", next(paid, ChatActivity.class).getStringExtra("userId"));
	}

	static PayActivity payScreen(AboutFishingActivity d, Intent[] asked) throws Exception {
		// Opens the pay screen from the join button and stores its Intent in asked[0] for a later
		// receiveResult. It then waits until the screen shows the payer's balance exactly as the
		// API reports it.
		d.findViewById(R.id.ibJiaru_2).performClick();
		asked[0] = next(d, PayActivity.class);
		String balance = Ui.api("action", "1008", "user_id", asked[0].getStringExtra("payUerId")).getJSONArray("data")
				.getJSONObject(0).getString("balance");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, asked[0]).setup().get();
		// The label is "我的余额 ￥ " followed by the raw balance string.
		Ui.waitFor("the balance", () -> text(pay, R.id.act_wx_pay_balance_tv).equals("我的余额 ￥ " + balance));
		return pay;
	}

	@Test
	public void payingFromTheBalanceJoinsTheTrip() throws Exception {
		// A new trip with a fee of 10, so the paying account is not yet a member.
		JSONObject t = feeTrip();
		Ui.logIn("13800000004", "654321");
		AboutFishingActivity d = open(t);
		Intent[] asked = new Intent[1];
		PayActivity pay = payScreen(d, asked);
		// The pay screen's own balance field is the baseline for the final check.
		double before = Double.parseDouble(pay.balance);
		pay.findViewById(R.id.act_wx_pay_balance_rb).performClick();
		pay.findViewById(R.id.act_wx_pay_confirm_btn).performClick();
		// The answer arrives as an AlertDialog, which replaces the loading dialog as the latest
		// one.
		Ui.waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("余额支付成功，已成功加入该约钓。", shadowOf(done).getMessage());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor("the pay screen to close", () -> pay.isFinishing());
		// Confirming the dialog finishes the pay screen with result code 100.
		assertEquals(100, shadowOf(pay).getResultCode());
		assertTrue(pay.isFinishing());

		// Feeding 100 back to the detail makes it open the trip's group chat.
		shadowOf(d).receiveResult(asked[0], 100, null);
		assertEquals(t.getString("groupid"), next(d, ChatActivity.class).getStringExtra("userId"));
		// The server then reports the payer as a member of the group, lists them in add_ids, and
		// shows the balance lower by exactly the fee, within 0.001.
		assertEquals("1", Ui.api("action", "2010", "user_id", "10004", "groupid", t.getString("groupid")).getString("success"));
		assertTrue(trip(t.getString("diao_id")).getString("add_ids").contains("avatar_aqiang"));
		assertEquals(before - 10, Double.parseDouble(Ui.api("action", "1008", "user_id", "10004")
				.getJSONArray("data").getJSONObject(0).getString("balance")), 0.001);
	}

	@Test
	public void payingMoreThanTheBalanceIsRefusedBeforeSending() throws Exception {
		logInFresh();
		PayActivity pay = payScreen(open(trip("8")), new Intent[1]);
		ShadowLog.setCaptureLogsEnabled(true);
		// Tapping the balance label is enough to pick balance payment here, since the refusal that
		// follows is the balance one.
		pay.findViewById(R.id.act_wx_pay_balance_tv).performClick();
		pay.findViewById(R.id.act_wx_pay_confirm_btn).performClick();
		assertEquals("您的余额不足，请先充值！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500); // a request sent would have logged its fields ("map") from its worker by now
		// Request fields are logged under the tag "map"; no request with action 5002 may appear.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("map")) {
			assertFalse(l.msg, l.msg.contains("action=5002"));
		}
		assertFalse(pay.isFinishing());
	}

	@Test
	public void weChatPayHandsThePayReqOnAndLeavesTheBillUnpaid() throws Exception {
		ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		// Makes the package manager report an app in that package with a launcher entry; the pay
		// request is later started in this package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wx);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(wx, launcher);

		JSONObject me = logInFresh();
		ActivityController<AboutFishingActivity> c = Robolectric.buildActivity(AboutFishingActivity.class,
				detailIntent(trip("8"))).setup();
		PayActivity pay = payScreen(c.get(), new Intent[1]);
		pay.findViewById(R.id.act_wx_pay_confirm_btn).performClick();
		assertFalse("a second tap would send a second order", pay.findViewById(R.id.act_wx_pay_confirm_btn).isEnabled());
		Ui.waitFor("the order", () -> pay.isFinishing());
		// The pay request reaches the application as a started activity in that package, with the
		// prepay id and package value as extras.
		Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", req.getComponent().getPackageName());
		assertTrue(req.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
		assertEquals("Sign=WXPay", req.getStringExtra("_wxapi_payreq_packagevalue"));

		JSONObject bill = Ui.api("action", "5000", "user_id", me.getString("user_id"), "page", "1").getJSONArray("data")
				.getJSONObject(0);
		// The user's newest bill is the pending order of 30, and the server still reports them as
		// not a member.
		assertEquals("待支付", bill.getString("state"));
		assertEquals("30", bill.getString("money"));
		assertEquals("0", Ui.api("action", "2010", "user_id", me.getString("user_id"), "groupid", "3000000008").getString("success"));
		// After resuming, the detail starts nothing and keeps the price label, since nothing was
		// paid.
		c.pause().resume();
		Ui.waitFor("idle", () -> true);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertEquals("￥支付30元", text(c.get(), R.id.ibJiaru_2));
	}

	@Test
	public void shareOpensThePlatformPageAndSharesThroughTheCustomizeCallback() throws Exception {
		ShadowLog.setCaptureLogsEnabled(true);
		ActivityController<AboutFishingActivity> c = Robolectric.buildActivity(AboutFishingActivity.class,
				detailIntent(trip("1"))).setup();
		c.get().findViewById(R.id.tiaozhuan).performClick();
		// The share page is a dialog, so its grid is found by type in the dialog's window.
		GridView grid = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
		assertTrue(grid.getAdapter() instanceof PlatformPageAdapterPort);
		assertEquals("微信", ((TextView) find(grid.getAdapter().getView(0, null, grid), TextView.class)).getText());
		assertEquals("微信朋友圈", ((TextView) find(grid.getAdapter().getView(1, null, grid), TextView.class)).getText());
		// Clicking the first platform shares; the ShareSDK log line records what was sent.
		grid.performItemClick(null, 0, 0);
		Ui.waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		// The logged request must start with the share title, end with share type 4, and carry
		// image data.
		assertTrue(shared, shared.startsWith("share to Wechat: title=曰钓分享") && shared.endsWith("shareType=4"));
		assertFalse(shared, shared.contains("imageData=none"));

		// Switching to landscape and recreating the activity must give the landscape page adapter.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		c.get().findViewById(R.id.tiaozhuan).performClick();
		grid = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
		assertTrue(grid.getAdapter() instanceof PlatformPageAdapterLand);
	}

	static View find(View v, Class<?> type) {
		// Depth-first search from v, v itself included, returning the first view of that type or
		// null.
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View hit = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	@Test
	public void aTapOnThePicturesPagesThemWithTheText() throws Exception {
		JSONObject t = trip("1");
		AboutFishingActivity d = open(t);
		// A tap on the picture area opens a viewer dialog with the trip body as its text.
		d.findViewById(R.id.imgll_view).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertEquals(t.getString("body"), ((TextView) viewer.findViewById(R.id.tv_content)).getText().toString());
		// The total sits in its own label as "/2", next to a separate current-index label; paging
		// to item 1 shows "2".
		assertEquals("/2", ((TextView) viewer.findViewById(R.id.tv_img_count)).getText().toString());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_img_current_index)).getText().toString());
	}
}
