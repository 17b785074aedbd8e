/*
 * Drives the Me tab and the pages it opens (profile form, real-name check, system messages,
 * settings) inside Robolectric, and checks both the screens and the server's stored record through
 * Ui.api. Most tests create a fresh logged-in user with Ui.newUser, act on real views, and then
 * read the user back with me() to confirm what was saved. The Me tab reloads the profile only when
 * its activity resumes, so tests call pause().resume() on the controller after each change and
 * then use Ui.waitFor until the new values appear.
 */
package com.syvevex.yuediao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvevex.yuediao.activity.MeFragment;
import com.syvevex.yuediao.activity.MyMessageActivity;
import com.syvevex.yuediao.activity.RealNameActivity;
import com.syvevex.yuediao.activity.SetToastActivity;
import com.syvevex.yuediao.activity.SettingActivity;
import com.syvevex.yuediao.activity.SiglePage;
import com.syvevex.yuediao.activity.YueDiaoMainActivity;
import com.syvevex.yuediao.mydialog.TimePickerDialog;
import com.syvevex.yuediao.ui.LoginActivity;
import com.syvevex.yuediao.wheelview.WheelView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab, editing the profile, the real-name check, system messages, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {


	/**
	 * Returns the first object in the "data" array of the reply to action 1008 for this user id;
	 * the tests read nickname, birthday, skills, sex and other fields from it.
	 */
	private static JSONObject me(String userId) throws Exception {
		return Ui.api("action", "1008", "user_id", userId).getJSONArray("data").getJSONObject(0);
	}


	/** The activity that `from` started, checked to be of that class and started from its intent. */
	private static <T extends Activity> T opened(Activity from, Class<T> cls) {
		// Robolectric removes the intent from its queue when it is read, so calling this twice in
		// a row returns two different launches.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * Builds the launcher activity, switches to the Me tab and drains the main looper so the
	 * fragment's queued work has run before the test looks at any views.
	 */
	private static ActivityController<YueDiaoMainActivity> meTab() {
		ActivityController<YueDiaoMainActivity> c = Robolectric.buildActivity(YueDiaoMainActivity.class).setup();
		c.get().findViewById(R.id.rbMe).performClick();
		idle();
		return c;
	}

	/**
	 * Runs every task posted to the main looper, including dialog dismissals and fragment
	 * transactions started by clicks.
	 */
	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a TextView's current text as a String so assertions can compare it to literal text.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabAsksToLogInThenShowsTheProfileOnResume() throws Exception {
		// The login redirect only happens when no user is logged in, so the session is cleared
		// first.
		Ui.logOut();
		ActivityController<YueDiaoMainActivity> c = meTab();
		YueDiaoMainActivity main = c.get();
		// Both the tab switch and the avatar click must each start LoginActivity; each launch is
		// read off the queue separately.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.ivhaed2).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Ui.logIn("13800000002", "123456");
		JSONObject u = me("10002");
		// The fragment loads the profile on resume, so pausing and resuming after login makes it
		// fetch the new user.
		c.pause().resume();
		Ui.waitFor("profile", () -> text(main, R.id.tvUsername).equals(u.getString("nickname")));
		// The expected age is computed with the same method the fragment uses, from the server's
		// yyyy-MM-dd birthday.
		int age = MeFragment.getAgeByBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(u.getString("birthday")));
		TextView myage = (TextView) main.findViewById(R.id.myage);
		assertEquals("" + age, myage.getText().toString());
		// The age badge is pink for this user; the next test expects blue after the sex is saved
		// as male, so the colour follows the stored sex.
		assertEquals(Color.rgb(254, 110, 160), myage.getCurrentTextColor());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivGenww).getVisibility());
		assertEquals("关注 " + u.getString("my_focus"), text(main, R.id.bt_guanzhu));
		assertEquals("粉丝 " + u.getString("my_fans"), text(main, R.id.btfans));
		assertEquals(u.getString("score") + "积分", text(main, R.id.tVscore));
		// The level text is shown with five leading spaces in front of the server value.
		assertEquals("     " + u.getString("level"), text(main, R.id.live));
		assertEquals("未认证", text(main, R.id.renzheng));
		main.findViewById(R.id.real_name1).performClick();
		assertEquals(RealNameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editedProfileIsSavedAndShownOnTheMeTab() throws Exception {
		// A fresh user starts with no skills and no birthday, so the form's fields begin empty.
		String id = Ui.newUser("新钓友");
		ActivityController<YueDiaoMainActivity> c = meTab();
		YueDiaoMainActivity main = c.get();
		Ui.waitFor("profile", () -> text(main, R.id.tvUsername).equals("新钓友"));
		// button2 is the first skill badge; it is hidden when the user has no skills.
		assertEquals(View.GONE, main.findViewById(R.id.button2).getVisibility());

		main.findViewById(R.id.tv_jibenxinxi).performClick();
		MyMessageActivity form = opened(main, MyMessageActivity.class);
		assertEquals("新钓友", text(form, R.id.etUsername));
		// The birthday field shows nothing until a date is picked.
		assertEquals("", text(form, R.id.etBirthday));
		((EditText) form.findViewById(R.id.etUsername)).setText("改名钓友");
		// Checking boxes 0 and 4 is expected to save the skills string "0,4".
		form.findViewById(R.id.checkboxcan0).performClick();
		form.findViewById(R.id.checkboxcan4).performClick();
		((Spinner) form.findViewById(R.id.sexspinner)).setSelection(0);
		TimePickerDialog birthday = (TimePickerDialog) form.findViewById(R.id.etBirthday);
		birthday.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1990 - 1930);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(19);
		// The wheels are indexed from 1930, month 1 and day 1, so items 60, 4 and 19 give
		// 1990-05-20 once the dialog is confirmed.
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("1990-05-20", birthday.getText().toString());
		// Lets anything the date dialog posted run before the form is saved.
		idle();
		// A successful save shows a toast and closes the form.
		form.findViewById(R.id.bnSave).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		JSONObject u = me(id);
		// Spinner item 0 is stored as 男 and want_learn stays empty, which is why the expected
		// string ends in a space.
		assertEquals("0,4 1990-05-20 男 ", u.getString("skills") + " " + u.getString("birthday") + " "
				+ u.getString("sex") + " " + u.getString("want_learn"));

		// Only a resume makes the tab refetch, so the renamed profile appears after this.
		c.pause().resume();
		Ui.waitFor("the change", () -> text(main, R.id.tvUsername).equals("改名钓友"));
		// Skill codes 0 and 4 are shown as the badges 台钓 and 海钓.
		assertEquals("台钓海钓", skillsShown(main));
		// The age badge turns blue for the male sex saved above.
		assertEquals(Color.rgb(17, 152, 237), ((TextView) main.findViewById(R.id.myage)).getCurrentTextColor());

		main.findViewById(R.id.tv_jibenxinxi).performClick();
		form = opened(main, MyMessageActivity.class);
		// Unchecking box 4 leaves only code 0 in the saved skills.
		form.findViewById(R.id.checkboxcan4).performClick();
		form.findViewById(R.id.bnSave).performClick();
		assertEquals("0", me(id).getString("skills"));
		c.pause().resume();
		Ui.waitFor("the skill taken off", () -> skillsShown(main).equals("台钓"));

		main.findViewById(R.id.me_set).performClick();
		// The log-out row in settings clears the session in the background, hence the wait that
		// follows.
		opened(main, SettingActivity.class).findViewById(R.id.set_tc).performClick();
		Ui.waitFor("log-out", () -> !DemoHelper.getInstance().isLoggedIn());
		// After log-out the resumed tab shows the placeholder name, a zero follow count and no
		// skill badges.
		c.pause().resume();
		assertEquals("登录更多精彩", text(main, R.id.tvUsername));
		assertEquals("关注 0", text(main, R.id.bt_guanzhu));
		assertEquals("", skillsShown(main));
	}

	@Test
	public void profileSaveTheServerRefusesKeepsTheFormOpen() throws Exception {
		Ui.newUser("新钓友");
		MyMessageActivity form = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		((EditText) form.findViewById(R.id.etPhone)).setText("13800000001");
		// The server rejects a phone number already used by another account; the form shows its
		// message and stays open with the entered number intact.
		form.findViewById(R.id.bnSave).performClick();
		assertEquals("该手机号已被使用", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals("13800000001", text(form, R.id.etPhone));
	}

	/**
	 * Joins the texts of the visible skill badges, left to right; hidden badges add nothing, so no
	 * skills gives "".
	 */
	private static String skillsShown(Activity a) {
		String shown = "";
		for (int b : new int[] { R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 }) {
			shown += a.findViewById(b).getVisibility() == View.VISIBLE ? text(a, b) : "";
		}
		return shown;
	}

	@Test
	public void avatarIsCroppedSavedAndUploadedAndTheQrLineOpensItsPage() throws Exception {
		String id = Ui.newUser("新钓友");
		String before = me(id).getString("top_pic");
		MyMessageActivity form = Robolectric.buildActivity(MyMessageActivity.class).setup().get();

		// The QR row opens a web page whose URL carries the user's nickname, id and sex as query
		// parameters.
		form.findViewById(R.id.Lineaterweima).performClick();
		SiglePage qr = opened(form, SiglePage.class);
		assertEquals("我的二维码", text(qr, R.id.txtTitle));
		assertTrue(shadowOf((android.webkit.WebView) qr.findViewById(R.id.webView)).getLastLoadedUrl()
				.contains("nickname=新钓友&user_id=" + id + "&sex="));
		qr.findViewById(R.id.btnfengxiang).performClick();
		assertEquals("分享到", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

		// Tapping the avatar starts an image pick, then on its result a crop, then uploads the
		// cropped bitmap.
		form.findViewById(R.id.ivHead).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a content URI from the picker is what makes the form launch the crop intent.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(form).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		// The crop result carries the bitmap in the "data" extra; a solid 150 by 150 image is
		// enough to trigger the upload.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Ui.waitFor("upload", () -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		String after = me(id).getString("top_pic");
		// The stored picture path must change and point under /upload/, and the form closes after
		// the upload.
		assertFalse(after.equals(before));
		assertTrue(after, after.contains("/upload/"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void realNameCheckNeedsNameNumberAndPictureThenSubmits() throws Exception {
		String id = Ui.newUser("新钓友");
		RealNameActivity page = Robolectric.buildActivity(RealNameActivity.class).setup().get();
		// The submit button checks name, then ID number, then picture, and shows the first missing
		// one.
		View next = page.findViewById(R.id.real_next);
		next.performClick();
		assertEquals("请填写真实姓名！", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.et_MYName)).setText("王钓");
		next.performClick();
		assertEquals("请填写身份证号码！", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.etIDnum)).setText("110101199001011234");
		next.performClick();
		assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast());

		// Adding a picture starts a pick; the content resolver is primed with a real PNG so the
		// page can open the returned URI.
		page.findViewById(R.id.mvAdd).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		Uri photo = Uri.parse("content://media/external/images/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Without a registered stream the shadow resolver has no bytes to return for this URI.
		shadowOf(page.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		next.performClick();
		Ui.waitFor("review dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("请等待管理员通过验证", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		JSONObject u = me(id);
		// Submitting stores the name at once but leaves is_cert false until an administrator
		// approves.
		assertEquals("王钓 false", u.getString("user_name") + " " + u.getString("is_cert"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog closes the page once the looper has run.
		idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void systemMessageIsListedSwipedAndDeleted() throws Exception {
		String id = Ui.newUser("新钓友");
		// Action 1010 with fans_id 10001 should report success as 1 and create one system message
		// for the new user.
		assertEquals(1, Ui.api("action", "1010", "user_id", id, "fans_id", "10001").getInt("success"));
		SetToastActivity page = Robolectric.buildActivity(SetToastActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.toast_swipelistView);
		assertEquals(1, list.getAdapter().getCount());
		// A row's texts are the message kind, a relative time and the text naming who followed.
		View row = list.getChildAt(0);
		assertEquals("[系统消息, 1分钟前, 老张钓鱼 关注了你]", Ui.texts(row).subList(0, 3).toString());

		// Touches go to the vertical middle of the first row.
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A DOWN at x 250, MOVEs at 200 and 120 and an UP at 60, 20 ms apart, drag 190 pixels
		// left; the row is expected to snap open by exactly the delete button's width.
		float[] xs = { 250, 200, 120, 60 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
		View delete = row.findViewById(R.id.item_right);
		assertEquals(delete.getWidth(), row.getScrollX());
		assertEquals("删除", ((TextView) delete.findViewById(R.id.item_right_txt)).getText().toString());

		// Deleting shows a toast, empties the list and removes the message on the server, as the
		// reply to action 1012 then has no data.
		delete.performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) page.findViewById(R.id.toast_swipelistView)).getAdapter().getCount());
		assertEquals(0, Ui.api("action", "1012", "user_id", id).getJSONArray("data").length());
	}

	@Test
	public void settingsOpenInfoPagesClearCacheAndCheckTheVersion() throws Exception {
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each row opens the shared web page with its own title and path; the test strips the site
		// prefix from the loaded URL before comparing.
		int[] rows = { R.id.set_jifen, R.id.set_about, R.id.set_hezuo, R.id.set_yijian };
		String[] pages = { "积分说明 news/show_news/id/4", "关于曰钓 news/show_news/id/3", "曰钓商务合作 news/show_news/id/2",
				"意见反馈 feedback/add" };
		for (int i = 0; i < rows.length; i++) {
			set.findViewById(rows[i]).performClick();
			SiglePage page = opened(set, SiglePage.class);
			String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
			assertEquals(pages[i], text(page, R.id.txtTitle) + " " + url.replace("http://www.angler-site.example/home/", ""));
		}
		set.findViewById(R.id.set_clear).performClick();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

		// The version row shows the installed versionName.
		assertEquals(set.getPackageManager().getPackageInfo(set.getPackageName(), 0).versionName, text(set, R.id.tv_version));
		int serverCode = Ui.api("action", "3000").getJSONArray("data").getJSONObject(0).getInt("ver_code");
		// Making the installed versionCode equal to the server's ver_code gives the up-to-date
		// toast.
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionCode = serverCode;
		set.findViewById(R.id.rl_version).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// One below the server's code makes the check offer an update dialog.
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionCode = serverCode - 1;
		set.findViewById(R.id.rl_version).performClick();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，请及时更新！", shadowOf(offer).getMessage());
		// Accepting the offer starts an ACTION_VIEW intent once the looper runs.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(set).getNextStartedActivity().getAction());
	}

	@Test
	public void ageCountsWholeYearsFromTheBirthday() {
		// Born exactly 30 years ago today counts as 30.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -30);
		assertEquals(30, MeFragment.getAgeByBirthday(born.getTime()));
		// Moving the birth date one day later means this year's birthday has not come yet, so the
		// age drops to 29.
		born.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(29, MeFragment.getAgeByBirthday(born.getTime()));
		// Two months earlier puts the birthday in the past again, so the age is back to 30.
		born.add(Calendar.MONTH, -2);
		assertEquals(30, MeFragment.getAgeByBirthday(born.getTime()));
	}
}
