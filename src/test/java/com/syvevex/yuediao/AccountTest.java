/*
 * Drives the account screens under Robolectric against the HTTP API the app calls. Tests check
 * toasts, the login state held by DemoHelper and DemoApplication, and the intents the screens
 * start. Each test first sets the login state itself through Ui.logOut or Ui.logIn, because that
 * state outlives a single test. Answers arriving from the network are awaited with Ui.waitFor
 * polling a condition. The helpers work as follows: logInWith fills the log-in form, type appends
 * text one character at a time, assertStarted takes the next started intent, and lastCode reads
 * the newest code sent to a mobile.
 */
package com.syvevex.yuediao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvevex.yuediao.activity.PassWorldActivity;
import com.syvevex.yuediao.activity.Passworld2Activity;
import com.syvevex.yuediao.activity.SettingActivity;
import com.syvevex.yuediao.activity.YueDiaoMainActivity;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.ui.LoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, sign up, reset the password and log out, through the account screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void logInRefusesEmptyAndShortInputAndAWrongPair() throws Exception {
		Ui.logOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case is checked right after the click with no wait, so these refusals must come
		// synchronously: empty account, empty password, then a five-character password.
		String[][] cases = { { "", "123456", "请输入账号" }, { "13800000002", "", "请输入密码" },
				{ "13800000002", "12345", "密码至少为6位数" } };
		for (String[] c : cases) {
			logInWith(login, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Clears the earlier toasts so the wait below can only end on the answer to the wrong
		// password.
		ShadowToast.reset();
		logInWith(login, "13800000002", "000000");
		Ui.waitFor("the refusal", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(DemoHelper.getInstance().isLoggedIn());
		// A refused log-in must start no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logInOpensTheMainScreenAndLaterGoesStraightThere() throws Exception {
		Ui.logOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logInWith(login, "13800000002", "123456");
		Ui.waitFor("log-in", () -> DemoHelper.getInstance().isLoggedIn());
		assertEquals("10002", DemoHelper.getInstance().getCurrentUsernName());
		DemoApplication app = DemoApplication.getInstance();
		assertEquals(1, app.loginStatus);
		assertEquals("小鱼儿", app.userJson.getString("nickname"));
		// The balance from the user JSON must also be copied into the user preferences under
		// DemoApplication.balance2.
		assertEquals(app.userJson.getString("balance"), DemoApplication.getSpUser().getString(DemoApplication.balance2, null));
		assertStarted(YueDiaoMainActivity.class, login);
		assertTrue(login.isFinishing());

		// With the login state kept, a new log-in screen starts the main screen by itself and
		// finishes.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertStarted(YueDiaoMainActivity.class, again);
		assertTrue(again.isFinishing());
	}

	@Test
	public void signUpSendsAndChecksTheCodeRegistersAndLogsIn() throws Exception {
		Ui.logOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String mobile = Ui.newMobile();
		login.findViewById(R.id.register).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.phone_1, mobile);
		// Five characters keep the next button disabled; appending "3" makes six and enables it.
		// This only works because type appends, so the dialog's watcher sees each change.
		type(d, R.id.passwd_1, "abc12");
		assertFalse(d.findViewById(R.id.bn_next).isEnabled());
		type(d, R.id.passwd_1, "3");
		d.findViewById(R.id.bn_next).performClick();
		// The code dialog is recognised by the presence of the resend view.
		Ui.waitFor("the code dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.second) != null);
		d = ShadowDialog.getLatestDialog();
		assertEquals(mobile, ((TextView) d.findViewById(R.id.phone2)).getText().toString());

		// resend: a new code, and the button counts down
		TextView resend = (TextView) d.findViewById(R.id.second);
		ShadowToast.reset();
		resend.performClick();
		// Right after the click the countdown shows its starting value and the button is disabled.
		// Idling the main looper for 60 seconds runs the countdown to its end.
		assertEquals("60S", resend.getText().toString());
		assertFalse(resend.isEnabled());
		Ui.waitFor("the resent code", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("信息发送成功", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重发", resend.getText().toString());
		assertTrue(resend.isEnabled());

		d.findViewById(R.id.bn_yzm).performClick();
		d = ShadowDialog.getLatestDialog();
		String code = lastCode(mobile);
		// Builds a wrong code that surely differs from the right one by changing the first digit:
		// "123456" becomes "223456", and any code not starting with 1 gets a leading "1".
		type(d, R.id.yzm3, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		d.findViewById(R.id.bn_yzw).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.yzm3)).getText().clear();
		// The edit was cleared first, because type only appends.
		type(d, R.id.yzm3, code);
		d.findViewById(R.id.bn_yzw).performClick();

		d = ShadowDialog.getLatestDialog();
		type(d, R.id.username4, "新钓友");
		d.findViewById(R.id.bn_ok4).performClick();
		// Confirms the last dialog; after this the user must be logged in with the chosen nickname
		// stored in MLSP under m_nickname.
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_ok5).performClick();
		assertTrue(DemoHelper.getInstance().isLoggedIn());
		assertEquals("新钓友", DemoApplication.getInstance().getSharedPreferences("MLSP", Context.MODE_PRIVATE)
				.getString("m_nickname", null));
		// The log-in screen returns result code 1 and closes.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUpRefusesATakenMobile() throws Exception {
		Ui.logOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// This mobile already belongs to an account: the send fails with a toast, the dialog
		// closes, and no code dialog appears.
		type(d, R.id.phone_1, "13800000001");
		type(d, R.id.passwd_1, "123456");
		ShadowToast.reset();
		d.findViewById(R.id.bn_next).performClick();
		Ui.waitFor("the answer", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("信息发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.second) == null);
	}

	@Test
	public void resetPasswordChecksTheCodeAndTheNewPasswordThenItLogsIn() throws Exception {
		Ui.logOut();
		String mobile = Ui.newMobile();
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("action", "1003");
		reg.put("mobile", mobile);
		reg.put("login_pass", "old111");
		reg.put("nickname", "忘性大");
		// The account is created straight through the API with action 1003, so its mobile and old
		// password are known before the reset screens open.
		assertEquals(1, new JSONObject(HttpUtil.postRequest("http://api.example/api/loader", reg)).getInt("success"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.misspwd).performClick();
		Intent toReset = shadowOf(login).getNextStartedActivity();
		PassWorldActivity reset = Robolectric.buildActivity(PassWorldActivity.class, toReset).setup().get();
		TextView send = (TextView) reset.findViewById(R.id.change_sendyzm);
		// The first ten characters keep the send button disabled; appending the rest of the mobile
		// enables it.
		type(reset, R.id.change_phone, mobile.substring(0, 10));
		assertFalse(send.isEnabled());
		type(reset, R.id.change_phone, mobile.substring(10));
		assertTrue(send.isEnabled());
		ShadowToast.reset();
		send.performClick();
		Ui.waitFor("the code", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
		// Sending disables the button, and its label turns into a countdown.
		Ui.waitFor("the countdown", () -> send.getText().toString().endsWith("秒") && !send.isEnabled());

		String code = lastCode(mobile);
		View next = reset.findViewById(R.id.change_next);
		// Five characters with the first one altered keep next disabled. Appending the code's
		// sixth character enables it, but with a wrong code.
		type(reset, R.id.change_yzm, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1, 5));
		assertFalse(next.isEnabled());
		type(reset, R.id.change_yzm, code.substring(5));
		ShadowToast.reset();
		next.performClick();
		Ui.waitFor("the refusal", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		((EditText) reset.findViewById(R.id.change_yzm)).getText().clear();
		type(reset, R.id.change_yzm, code);
		next.performClick();
		// peek does not consume the intent, so the getNextStartedActivity below still finds it.
		Ui.waitFor("the next page", () -> shadowOf(reset).peekNextStartedActivity() != null);
		Intent toNew = shadowOf(reset).getNextStartedActivity();
		assertEquals(Passworld2Activity.class.getName(), toNew.getComponent().getClassName());

		Passworld2Activity page = Robolectric.buildActivity(Passworld2Activity.class, toNew).setup().get();
		EditText pass = (EditText) page.findViewById(R.id.change2_phone);
		EditText again = (EditText) page.findViewById(R.id.chang2_world);
		// openpsd toggles the first field between shown and hidden; closepsd shows the second
		// field.
		page.findViewById(R.id.openpsd).performClick();
		assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		page.findViewById(R.id.openpsd).performClick();
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		page.findViewById(R.id.closepsd).performClick();
		assertTrue(again.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		// The order matters: a short password is refused, then a mismatch, and only the last case
		// succeeds. That success starts the log-in screen, which is checked after the loop.
		String[][] cases = { { "new11", "new11", "密码至少为6位数" }, { "new111", "new112", "两次输入不一致，请重新输入" },
				{ "new111", "new111", "密码修改成功" } };
		for (String[] c : cases) {
			pass.setText(c[0]);
			again.setText(c[1]);
			page.findViewById(R.id.change2_filsh).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertStarted(LoginActivity.class, page);
		assertTrue(page.isFinishing());

		// The new password must log in as the user id the reset page received in its "userid"
		// extra.
		Ui.logIn(mobile, "new111");
		assertEquals(toNew.getStringExtra("userid"), DemoHelper.getInstance().getCurrentUsernName());
	}

	@Test
	public void logOutEndsTheChatSessionAndTheMeTabAsksToLogIn() throws Exception {
		Ui.logIn("13800000002", "123456");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.set_tc).performClick();
		// Runs the work posted by the log-out before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DemoHelper.getInstance().isLoggedIn());
		assertNull(DemoApplication.getInstance().userJson);
		assertEquals(2, DemoApplication.getInstance().loginStatus);
		assertTrue(settings.isFinishing());

		YueDiaoMainActivity main = Robolectric.buildActivity(YueDiaoMainActivity.class).setup().get();
		// Opening the Me tab while logged out must start the log-in screen.
		main.findViewById(R.id.rbMe).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(LoginActivity.class, main);
	}

	private static void logInWith(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	private static void assertStarted(Class<?> screen, Activity from) {
		// Consumes the next started intent; if none was started, the access to its component
		// throws.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	/** Types into an edit as a user does: the text grows in place, so the screens' watchers see it. */
	private static void type(Object in, int id, String text) {
		// Only a Dialog or an Activity may be passed; anything else fails the cast.
		EditText edit = (EditText) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id));
		for (char c : text.toCharArray()) {
			edit.getText().append(c);
		}
	}


	/** The code the API stand-in last sent to the mobile (its SMS outbox has lines "mobile code"). */
	private static String lastCode(String mobile) throws Exception {
		// The last matching line wins, so after a resend the newest code is returned; with no
		// match the result is null. The trailing space in the prefix keeps a longer number that
		// starts with the same digits from matching. The path is relative to the working
		// directory.
		String code = null;
		for (String line : Files.readAllLines(new File("target/sms-outbox.txt").toPath())) {
			if (line.startsWith(mobile + " ")) {
				code = line.substring(mobile.length() + 1).trim();
			}
		}
		return code;
	}
}
