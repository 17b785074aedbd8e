package com.syvevex.yuediao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hyphenate.chat.EMClient;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.ui.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Test helpers: wait for the app's background requests, read what a screen shows. */
public final class Ui {

	/** Runs the main looper until the condition holds (the app's requests run on other threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Asks the API stand-in directly, as the app's requests do: fields name, value, name, value... */
	public static JSONObject api(String... kv) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpUtil.postRequest("http://server.example/api/loader", form));
	}

	/** A mobile number no one has registered yet (most likely). */
	public static String newMobile() {
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** Registers a user with a new mobile and password 123456, logs in as them; returns the user_id. */
	public static String newUser(String nickname) throws Exception {
		String mobile = newMobile();
		assertEquals(1, api("action", "1003", "mobile", mobile, "login_pass", "123456", "nickname", nickname).getInt("success"));
		logIn(mobile, "123456");
		return EMClient.getInstance().getCurrentUser();
	}

	/** Logs in through the log-in screen, as a user would; logs out whoever was logged in. */
	public static void logIn(String mobile, String password) throws Exception {
		logOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		waitFor("log-in", () -> DemoHelper.getInstance().isLoggedIn());
	}

	/** Ends the chat session that a former test left in this process. */
	public static void logOut() {
		DemoHelper.getInstance().logout(false, null);
		DemoApplication.getInstance().userJson = null;
	}

	/** Releases a pull on a pull-to-refresh view: down (the screen reloads) or up (the next page). */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void pull(PullToRefreshBase v, boolean up) throws Exception {
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(v);
		if (up) {
			l.onPullUpToRefresh(v);
		} else {
			l.onPullDownToRefresh(v);
		}
	}

	/** The texts of the shown TextViews (buttons and edits included) under a view, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
