/*
 * Drives the wallet screens through Robolectric against the live API: the account balance, a
 * top-up left as a pending order, and withdrawal to a chosen or newly added card. It also covers
 * the withdrawal refusals, the paged bill list and the bill row texts. Tests log in through Ui as
 * fixed accounts or freshly registered users, and compare each screen with what direct API calls
 * report. A click's started Intent is taken from the shadow to build the next screen, and results
 * go back with receiveResult. The helpers at the end wait for loads, count and render rows, and
 * simulate finger pulls.
 */
package com.syvevex.yuediao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.syvevex.yuediao.activity.BankChongZhiActivity;
import com.syvevex.yuediao.activity.BankChooseCardActivity;
import com.syvevex.yuediao.activity.BankTiXianActivity;
import com.syvevex.yuediao.activity.BankaddCardActivity;
import com.syvevex.yuediao.activity.ConsumerItemizedAct;
import com.syvevex.yuediao.activity.FinanceDetail;
import com.syvevex.yuediao.activity.MybankActivity;
import com.syvevex.yuediao.activity.PayActivity;
import com.syvevex.yuediao.activity.YueDiaoMainActivity;
import com.syvevex.yuediao.adapter.ConsumerItemizedAdapter;
import com.syvevex.yuediao.bean.ConsumerItemizedBean;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Test
	public void accountShowsBalanceAndWeChatTopUpLeavesAnUnpaidBill() throws Exception {
		Ui.logIn("13800000001", "123456");
		YueDiaoMainActivity main = Robolectric.buildActivity(YueDiaoMainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.tab_menu)).getChildAt(4).performClick();
		// Runs queued main-thread work so the fifth tab's page exists before its account entry is
		// clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.myzhanghu).performClick();
		// The click only records the started Intent; the wallet is built from that Intent so it
		// gets the same extras the app would pass.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MybankActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<MybankActivity> c = Robolectric.buildActivity(MybankActivity.class, open).setup();
		MybankActivity bank = c.get();
		// The loading dialog is up as soon as setup returns, before the balance answer arrives.
		assertEquals("加载中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString());
		// The server's balance string goes through Double to match how the screen prints it, e.g.
		// "12" becomes "12.0".
		String balance = "" + Double.parseDouble(balanceOf(EMClient.getInstance().getCurrentUser()));
		waitShown(bank, balance);

		bank.findViewById(R.id.chongzhi).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		// Sending an empty amount is refused with a toast and starts nothing.
		pop.findViewById(R.id.send_btn).performClick();
		assertEquals("金额能让不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.body)).setText("12.5");
		pop.findViewById(R.id.send_btn).performClick();
		Intent payIntent = shadowOf(bank).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
		// A top-up goes to the pay screen with commodity id "0" and the typed text unchanged as
		// money.
		assertEquals("0", payIntent.getStringExtra("commodity_id"));
		assertEquals("12.5", payIntent.getStringExtra("money"));

		PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		// With commodity id 0 the balance payment row is hidden, so confirming sends the WeChat
		// order.
		assertEquals(View.GONE, pay.findViewById(R.id.act_wx_pay_balance_lay).getVisibility());
		waitDialogGone();
		pay.findViewById(R.id.act_wx_pay_confirm_btn).performClick();
		// The pay screen finishes once its order request is answered; nothing completes the
		// payment, so the bill stays pending.
		Ui.waitFor("WeChat order", pay::isFinishing);

		ConsumerItemizedAct bills = Robolectric.buildActivity(ConsumerItemizedAct.class).setup().get();
		ListView rows = loaded(bills);
		// Bills are listed newest first, so row 0 is this top-up, shown with two decimals as a
		// pending top-up.
		assertEquals("充值待处理 +12.50", row(rows, 0, R.id.item_consumer_itemized_type) + " " + row(rows, 0, R.id.item_consumer_itemized_sum));
		// Pausing and resuming makes the wallet load again; the balance must be unchanged because
		// the unpaid top-up added nothing.
		c.pause().resume();
		waitDialogGone();
		assertEquals(balance, ((TextView) bank.findViewById(R.id.textMoney)).getText().toString());
	}

	@Test
	public void withdrawToAChosenCard() throws Exception {
		Ui.logIn("13800000001", "123456");
		ActivityController<MybankActivity> c = Robolectric.buildActivity(MybankActivity.class).setup();
		MybankActivity bank = c.get();
		// The starting balance is read from the server before any screen acts, so the expected
		// take-all text and final balance can be derived from it.
		double before = Double.parseDouble(balanceOf(EMClient.getInstance().getCurrentUser()));
		waitShown(bank, "" + before);
		bank.findViewById(R.id.tixian).performClick();
		Intent open = shadowOf(bank).getNextStartedActivity();
		BankChongZhiActivity w = Robolectric.buildActivity(BankChongZhiActivity.class, open).setup().get();
		TextView card = (TextView) w.findViewById(R.id.bank_number);
		// The card number label gets a bracketed tail such as "(3445)" once the user's card list
		// has loaded.
		Ui.waitFor("card", () -> card.getText().toString().startsWith("("));
		// The take-all button fills the amount box with the whole balance in Double form.
		w.findViewById(R.id.getall).performClick();
		EditText amount = (EditText) w.findViewById(R.id.Edit_getMoney);
		assertEquals("" + before, amount.getText().toString());

		w.findViewById(R.id.bank_type).performClick();
		Intent chooseIntent = shadowOf(w).getNextStartedActivity();
		BankChooseCardActivity choose = Robolectric.buildActivity(BankChooseCardActivity.class, chooseIntent).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.bank_choose_card_listView);
		assertEquals("[中国工商银行(3445)]", Ui.texts(list.getChildAt(0)).toString());
		list.getChildAt(0).findViewById(R.id.rb_choosecard).performClick();
		choose.findViewById(R.id.buttonChoose).performClick();
		// Choosing a card finishes the chooser with result code 1; receiveResult hands its result
		// Intent back to the withdraw screen as onActivityResult would.
		assertEquals(1, shadowOf(choose).getResultCode());
		shadowOf(w).receiveResult(chooseIntent, 1, shadowOf(choose).getResultIntent());
		// The bank label and the bracketed tail together show the chosen card.
		assertEquals("中国工商银行(3445)", ((TextView) w.findViewById(R.id.bank_type)).getText() + "" + card.getText());

		amount.setText("1");
		w.findViewById(R.id.buttonchongzhi).performClick();
		// With an amount of 1 the screen finishes after the server accepts the withdrawal.
		Ui.waitFor("withdrawal", w::isFinishing);
		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
		c.pause().resume();
		// After resume the wallet shows the balance less 1 in Double arithmetic, e.g. 50.0 becomes
		// "49.0".
		waitShown(bank, "" + (before - 1));
	}

	@Test
	public void aCardAddedFromTheWithdrawScreenShowsInTheChoice() throws Exception {
		// A new user with a filed real name has no cards, so the card label asks for one and a
		// click opens the add-card screen.
		freshUser("李四");
		BankChongZhiActivity w = withdrawScreen();
		w.findViewById(R.id.bank_type).performClick();
		Intent add = shadowOf(w).getNextStartedActivity();
		assertEquals(BankaddCardActivity.class.getName(), add.getComponent().getClassName());

		BankaddCardActivity a = Robolectric.buildActivity(BankaddCardActivity.class, add).setup().get();
		EditText name = (EditText) a.findViewById(R.id.act_bank_card_sure_sname);
		// The holder name box is filled from the filed real name once its request answers.
		Ui.waitFor("holder name", () -> name.getText().toString().equals("李四"));
		((Spinner) a.findViewById(R.id.cardspinner)).setSelection(7);
		// Selecting spinner position 7 shows a toast naming that position, which marks the
		// selection as handled.
		Ui.waitFor("bank chosen", () -> "7--position--".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.act_bank_card_card_edit)).setText("6214830000001234");
		// Logs are captured from here on so the loop below can check that the full card number was
		// never logged.
		ShadowLog.setCaptureLogsEnabled(true);
		a.findViewById(R.id.act_bank_card_confirm_btn).performClick();
		Ui.waitFor("card added", a::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			assertFalse(l.msg, l.msg.contains("6214830000001234"));
		}
		// The add screen's own result code and Intent are fed back, so the withdraw screen takes
		// up the new card.
		shadowOf(w).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		Ui.waitFor("the new card", () -> "招商银行(1234)".equals(((TextView) w.findViewById(R.id.bank_type)).getText()
				+ "" + ((TextView) w.findViewById(R.id.bank_number)).getText()));

		BankChooseCardActivity choose = Robolectric.buildActivity(BankChooseCardActivity.class).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.bank_choose_card_listView);
		// The chooser lists exactly one card, the one just added, shown with its last four digits.
		assertEquals(1, list.getCount());
		assertEquals("[招商银行(1234)]", Ui.texts(list.getChildAt(0)).toString());
	}

	@Test
	public void withdrawalRefusals() throws Exception {
		// A fresh user with no real name filed.
		freshUser(null);
		BankChongZhiActivity w = withdrawScreen();
		// Drains every activity started so far, so the assertNull below sees only what the two
		// clicks start.
		while (shadowOf(w).getNextStartedActivity() != null) {
		}
		w.findViewById(R.id.bank_type).performClick();
		// Without a real name, both the card label and the add button only toast and start
		// nothing.
		assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
		// Resetting makes the second check fail if the add button shows no toast of its own.
		ShadowToast.reset();
		w.findViewById(R.id.bank_tianjia).performClick();
		assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(w).getNextStartedActivity());
		((EditText) w.findViewById(R.id.Edit_getMoney)).setText("1");
		w.findViewById(R.id.buttonchongzhi).performClick();
		// With no card chosen, a valid amount is still refused for lack of a receiving account.
		assertEquals("选择收款账号", ShadowToast.getTextOfLatestToast());

		// This account has a card, so the remaining refusals concern only the amount.
		Ui.logIn("13800000004", "654321");
		w = Robolectric.buildActivity(BankChongZhiActivity.class, new Intent().putExtra("money", "1")).setup().get();
		TextView card = (TextView) w.findViewById(R.id.bank_number);
		Ui.waitFor("card", () -> card.getText().toString().startsWith("("));
		EditText amount = (EditText) w.findViewById(R.id.Edit_getMoney);
		// Pressing with the amount box as the screen opened it is refused as no amount given.
		w.findViewById(R.id.buttonchongzhi).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A lone dot gets the same refusal rather than being read as a number.
		amount.setText(".");
		w.findViewById(R.id.buttonchongzhi).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// One cent more than the balance the app holds is refused, and the screen stays open.
		amount.setText("" + (DemoApplication.getInstance().balance + 0.01));
		w.findViewById(R.id.buttonchongzhi).performClick();
		assertEquals("提现金额超出您的余额！", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
	}

	@Test
	public void aWalletOpenedLoggedOutClosesItsLoadingDialog() throws Exception {
		// With nobody logged in, the wallet must still dismiss the loading dialog it shows on
		// setup.
		Ui.logOut();
		Robolectric.buildActivity(MybankActivity.class).setup();
		waitDialogGone();
	}

	@Test
	public void choosingACardAfterTheCardQueryFailedKeepsTheScreen() throws Exception {
		Ui.logIn("13800000001", "123456");
		ProxySelector net = ProxySelector.getDefault();
		// Pointing the default proxy at port 1 on localhost makes every connection fail while the
		// chooser loads its cards.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // the network is down
		BankChooseCardActivity choose;
		try {
			choose = Robolectric.buildActivity(BankChooseCardActivity.class).setup().get();
		} finally {
			// Restored in finally so later tests reach the server even if setup throws.
			ProxySelector.setDefault(net);
		}
		// With no cards loaded, the choose button must leave the screen open.
		choose.findViewById(R.id.buttonChoose).performClick();
		assertFalse(choose.isFinishing());
	}

	@Test
	public void billsPageWithPullDownAndUpAndStepBackPastTheEnd() throws Exception {
		freshUser(null);
		// Thirty top-ups of 1 to 30 make thirty pending bills; the list shows them plus one
		// balance row, 31 rows in all.
		for (int i = 1; i <= 30; i++) {
			topUp("" + i);
		}
		ConsumerItemizedAct act = Robolectric.buildActivity(ConsumerItemizedAct.class).setup().get();
		assertEquals(31, count(loaded(act)));
		// Pulling up with nothing further to load keeps the count at 31.
		pull(act, true);
		assertEquals(31, count(loaded(act)));
		topUp("31");
		// After one more top-up, pulling up grows the list to 32 rows: the top-up of 1 at index 30
		// and the balance row last at 31.
		pull(act, true);
		ListView rows = loaded(act);
		assertEquals(32, count(rows));
		assertEquals("+1 余额", row(rows, 30, R.id.item_consumer_itemized_sum) + " " + row(rows, 31, R.id.item_consumer_itemized_type));
		// Pulling down reloads from page 1: thirty bills with the newest, 31, first, plus the
		// balance row, so the count falls back to 31.
		pull(act, false);
		assertEquals(31, count(loaded(act)));
		// The ListView is the same object as before, so row() renders from the reloaded adapter.
		assertEquals("+31", row(rows, 0, R.id.item_consumer_itemized_sum));
	}

	@Test
	public void billTextsForEachTypeAndState() throws Exception {
		// Each entry holds type, state, the expected label and the expected sign. The last entry,
		// with empty type and state, is the balance row, which shows balance_after and hides the
		// date.
		String[][] rows = { { "0", "支付成功", "支付成功", "-" }, { "0", "待支付", "待支付", "-" }, { "0", "已关闭", "支付失败", "-" },
				{ "1", "支付成功", "充值成功", "+" }, { "1", "待支付", "充值待处理", "+" }, { "1", "已关闭", "充值失败", "+" },
				{ "2", "支付成功", "收入", "+" }, { "3", "支付成功", "提现成功", "-" }, { "3", "待支付", "提现待处理", "-" },
				{ "3", "已关闭", "提现失败(卡号有误)", "-" }, { "4", "支付成功", "退款成功", "+" }, { "4", "待支付", "退款待处理 ", "+" },
				{ "4", "已关闭", "退款失败", "+" }, { "9", "支付成功", "未知", "" }, { "", "", "余额", "" } };
		List<Map<String, String>> json = new ArrayList<Map<String, String>>();
		for (String[] r : rows) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("type", r[0]);
			m.put("state", r[1]);
			m.put("money", "5");
			m.put("close_msg", "卡号有误");
			m.put("createtime", "2026-12-01 10:00:00");
			m.put("balance_after", "77.5");
			json.add(m);
		}
		// The maps go through Gson twice so the beans are filled from the same field names the API
		// answers with.
		List<ConsumerItemizedBean> beans = new Gson().fromJson(new Gson().toJson(json), new TypeToken<List<ConsumerItemizedBean>>() {}.getType());
		// The adapter needs only a context, so a bare Activity is enough.
		ConsumerItemizedAdapter adapter = new ConsumerItemizedAdapter(Robolectric.buildActivity(Activity.class).setup().get());
		adapter.addAll(beans);
		for (int i = 0; i < rows.length; i++) {
			// With no convert view, each call inflates a fresh row for that position.
			View v = adapter.getView(i, null, null);
			boolean last = i == rows.length - 1;
			assertEquals(rows[i][2], ((TextView) v.findViewById(R.id.item_consumer_itemized_type)).getText().toString());
			// Other rows show the sign followed by the money, e.g. "-5" for a payment; type 9 has
			// no sign and reads "5".
			assertEquals(last ? "77.5" : rows[i][3] + "5", ((TextView) v.findViewById(R.id.item_consumer_itemized_sum)).getText().toString());
			assertEquals(last ? View.GONE : View.VISIBLE, v.findViewById(R.id.item_consumer_itemized_date).getVisibility());
		}
	}

	@Test
	public void tiXianAmountButtonsAndTheFinanceDetailPullList() throws Exception {
		BankTiXianActivity t = Robolectric.buildActivity(BankTiXianActivity.class, new Intent().putExtra("money", "88.5")).setup().get();
		EditText box = (EditText) t.findViewById(R.id.ed_shuruqian);
		int[] ids = { R.id.qian100, R.id.qian200, R.id.qian500, R.id.qian1000, R.id.qian1500, R.id.qian2000 };
		// Each amount button copies its own label into the box, so label and box text must match
		// after every click.
		for (int id : ids) {
			t.findViewById(id).performClick();
			assertEquals(((TextView) t.findViewById(id)).getText().toString(), box.getText().toString());
		}
		t.findViewById(R.id.setting_Back).performClick();
		assertTrue(t.isFinishing());

		// FinanceDetail fills its list locally; no login or server answer is needed for its first
		// row to read "Item 1".
		FinanceDetail f = Robolectric.buildActivity(FinanceDetail.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) f.findViewById(R.id.list_view);
		assertEquals("Item 1", Ui.texts(lv).get(0));
		pull(f, true);
		Ui.waitFor("pull up", () -> !lv.isRefreshing());
		// The 2 subtracted are the non-item rows the pull list wraps around its items; a pull up
		// leaves 11 items.
		assertEquals(11, lv.getRefreshableView().getAdapter().getCount() - 2);
		pull(f, false);
		Ui.waitFor("pull down", () -> !lv.isRefreshing());
		// A pull down leaves 20 items, one of them labelled with the pull-up count.
		assertEquals(20, lv.getRefreshableView().getAdapter().getCount() - 2);
		assertTrue(Ui.texts(lv).contains("上拉增加 1"));
	}

	// ---- helpers ----


	private static String balanceOf(String userId) throws Exception {
		// Reads the balance string from the first record of the 1008 answer for that user id.
		return Ui.api("action", "1008", "user_id", userId).getJSONArray("data").getJSONObject(0).getString("balance");
	}

	/** Registers a new user, logs in, and optionally files a real name (1007). */
	private static void freshUser(String realName) throws Exception {
		Ui.newUser("钱包");
		if (realName != null) {
			Ui.api("action", "1007", "user_id", EMClient.getInstance().getCurrentUser(), "real_name", realName, "code", "110101199001011234");
		}
	}

	/** A WeChat top-up order: leaves an unpaid bill. */
	private static void topUp(String money) throws Exception {
		// Sent straight to the API, so no screen is involved and each call adds one bill.
		Ui.api("action", "5001", "user_id", EMClient.getInstance().getCurrentUser(), "type", "1", "groupid", "0", "body", "充值", "money", money);
	}

	private static BankChongZhiActivity withdrawScreen() throws Exception {
		// Opens the withdraw screen with a money extra of "0.0" and waits until the card label
		// shows there is no card.
		BankChongZhiActivity w = Robolectric.buildActivity(BankChongZhiActivity.class, new Intent().putExtra("money", "0.0")).setup().get();
		Ui.waitFor("no card", () -> ((TextView) w.findViewById(R.id.bank_type)).getText().toString().equals("请添加银行卡"));
		return w;
	}

	private static void waitShown(MybankActivity bank, String balance) throws Exception {
		// Compares the exact text, so callers must pass the Double form the screen prints.
		Ui.waitFor("balance " + balance, () -> ((TextView) bank.findViewById(R.id.textMoney)).getText().toString().equals(balance));
		waitDialogGone();
	}

	private static void waitDialogGone() throws Exception {
		// A dialog must have been shown first, since the latest one is read and asked whether it
		// is still showing.
		Ui.waitFor("loading dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static ListView loaded(Activity act) throws Exception {
		// The bills have loaded once the loading label is GONE; the inner ListView holding the
		// rows is returned.
		Ui.waitFor("bills", () -> act.findViewById(R.id.lv_load_tv).getVisibility() == View.GONE);
		return ((PullToRefreshListView) act.findViewById(R.id.act_consumer_itemized_lv)).getRefreshableView();
	}

	private static int count(ListView rows) {
		// Counts bill and balance rows only, leaving out header and footer views.
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	private static String row(ListView rows, int i, int id) {
		// Offsets by the header count so i indexes bill rows, and builds a fresh row so it
		// reflects the current adapter data even off screen.
		View v = rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Drags a pull list down (up = false) or up past its loading layout and lets go, as a finger would. */
	private static void pull(Activity act, boolean up) throws Exception {
		// FinanceDetail and the bills screen keep their pull lists under different ids.
		View lv = act.findViewById(act instanceof FinanceDetail ? R.id.list_view : R.id.act_consumer_itemized_lv);
		ListView list = ((PullToRefreshListView) lv).getRefreshableView();
		// Scrolls the inner list to its edge in the pull direction first, since a pull only starts
		// from an edge.
		while (list.canScrollList(up ? 1 : -1)) {
			list.scrollListBy(up ? 400 : -400);
		}
		long t = SystemClock.uptimeMillis();
		// Starts at the view's centre; each of the 60 moves goes 10 px further, 600 px in all,
		// upward when up is true.
		float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f, d = up ? -10 : 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 60; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + d * i, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 61, MotionEvent.ACTION_UP, x, y + d * 60, 0));
		// Fails unless the release left the view refreshing, meaning the drag passed the pull
		// threshold.
		assertTrue("refreshing", ((PullToRefreshBase<?>) lv).isRefreshing());
	}
}
