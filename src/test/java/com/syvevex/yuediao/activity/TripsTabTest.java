/*
 * Exercises the trips screen of YueDiaoMainActivity under Robolectric. It covers tab and swipe
 * paging, pull-to-refresh paging, keyword, date and city filters, location lookup, publishing a
 * trip, and how IndexAdapter draws single rows. Most tests build the activity with start(), act on
 * its views, then call shows(). shows() sends the same request through Ui.api and waits until the
 * visible page lists exactly the returned titles, in the same order. Seed data also goes through
 * Ui.api, with titles made unique by System.nanoTime(). DeviceGeocoder's static address list and
 * IndexFragment.cityStr are both reset after every test.
 */
package com.syvevex.yuediao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevex.yuediao.LocationTools;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.Ui;
import com.syvevex.yuediao.adapter.IndexAdapter;
import com.syvevex.yuediao.bean.IndexBean;
import com.syvevex.yuediao.task.LocationTask;
import com.syvevex.yuediao.ui.LoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadows entry makes every Geocoder used during these tests answer through DeviceGeocoder's
 * getFromLocation instead of the platform one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripsTabTest.DeviceGeocoder.class)
public class TripsTabTest {

	/** The device's geocoder: answers every location with the addresses set here. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static so a test can set it before the activity makes its own Geocoder; it starts empty,
		 * so by default no address is found for any location.
		 */
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// Ignores the coordinates and the max count and returns the shared list itself, so a
			// test that sets one address gets exactly that one whatever is asked.
			return found;
		}
	}

	@After
	public void forgetTheCity() {
		// Both fields are static and outlive a test; without this reset, a city located or chosen
		// in one test would still filter the list in the next.
		IndexFragment.cityStr = null;
		DeviceGeocoder.found = new ArrayList<Address>();
	}

	/**
	 * Radio buttons and pager move together. Clicking the liangan button lands on position 2, and
	 * setting position 3 checks the jingji button. Each page requests its own type from page 1.
	 */
	@Test
	public void pagesAskTheirTypeByTabAndBySwipeAndATapOpensTheTrip() throws Exception {
		YueDiaoMainActivity main = start().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		shows(main, "all", "type", "all", "page", "1");
		main.findViewById(R.id.rbLiangan).performClick();
		assertEquals(2, pager.getCurrentItem());
		shows(main, "liangan", "type", "liangan", "page", "1");
		pager.setCurrentItem(3);
		assertTrue(((RadioButton) main.findViewById(R.id.rbJingji)).isChecked());
		List<String> jingji = shows(main, "jingji", "type", "jingji", "page", "1");

		ListView rows = list(page(main)).getRefreshableView();
		// performItemClick positions count the list's header views, so header count + 1 is the
		// second trip, whose title must match jingji.get(1).
		rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutFishingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(jingji.get(1), ((IndexBean) open.getSerializableExtra("bean")).getTitle());

		// Position 4 loads no list; it opens the date dialog, recognised here by its startTime
		// view.
		pager.setCurrentItem(4);
		Dialog time = ShadowDialog.getLatestDialog();
		assertTrue(time.isShowing() && time.findViewById(R.id.startTime) != null);
	}

	@Test
	public void pullDownReloadsPageOneAndPullUpAppendsOrStepsBackWhenItFails() throws Exception {
		// 31 matching trips make one full page of 30 plus one, so page 1 starts with key30 and the
		// next page adds only key0.
		String key = "翻页" + System.nanoTime();
		publishPageAndOne(key);
		YueDiaoMainActivity main = start().get();
		((EditText) main.findViewById(R.id.etContent)).setText(key);
		main.findViewById(R.id.search).performClick();
		FishListFragment2 f = page(main);
		Ui.waitFor("page 1", () -> titles(f).size() == 30 && titles(f).get(0).equals(key + 30));

		pull(list(f), true);
		Ui.waitFor("page 2", () -> titles(f).size() == 31);
		assertEquals(key + 0, titles(f).get(30));
		assertEquals(2, f.pageIndex);
		// A second pull up finds nothing further: after the reply, pageIndex is back at 2 and the
		// list keeps its 31 rows.
		pull(list(f), true);
		loaded(f);
		assertEquals(2, f.pageIndex);
		assertEquals(31, titles(f).size());
		// Pulling down drops the appended row and sets pageIndex to 1.
		pull(list(f), false);
		Ui.waitFor("page 1 again", () -> titles(f).size() == 30);
		assertEquals(1, f.pageIndex);
	}

	@Test
	public void searchByEnterKeyStillWorksAfterATripWasOpenedAndClosed() throws Exception {
		ActivityController<YueDiaoMainActivity> c = start();
		YueDiaoMainActivity main = c.get();
		// An empty search box only shows a toast. A trip is then opened, and the activity goes
		// through pause, stop, restart and resume as when returning from it.
		main.findViewById(R.id.search).performClick();
		assertEquals("请在搜索框输入钓点或达人！", ShadowToast.getTextOfLatestToast());

		ListView rows = list(page(main)).getRefreshableView();
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		assertEquals(AboutFishingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().restart().resume();

		EditText box = (EditText) main.findViewById(R.id.etContent);
		box.setText("水库");
		// A full Enter press is sent as key-down then key-up on the search box itself.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The request already begins with "action", so shows() sends it unchanged, with keyword
		// and type.
		List<String> found = shows(main, "search", "action", "2006", "keyword", "水库", "type", "all", "page", "1");
		assertFalse(found.isEmpty());
	}

	@Test
	public void cityListFiltersByPinyinAndNameAndTheListReloadsForTheChosenCity() throws Exception {
		YueDiaoMainActivity main = start().get();
		// Before any choice the label shows its default text; tapping it starts CityListActivity
		// for a result.
		assertEquals("城市", ((TextView) main.findViewById(R.id.spinnerCity)).getText().toString());
		main.findViewById(R.id.spinnerCity).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());

		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
		// The geocoder list is empty here, so the location line shows the not-enabled text,
		// trailing space included.
		assertEquals("未开启定位功能 ", ((TextView) cities.findViewById(R.id.act_city_list_location_tv)).getText().toString());
		ListView lv = (ListView) cities.findViewById(R.id.listview);
		EditText query = (EditText) cities.findViewById(R.id.input_search_query);
		// "bei" matches by pinyin and gives three cities; "京" matches by name and gives two. Each
		// filter is awaited because the list changes only after the search result reaches the UI
		// thread.
		query.setText("bei");
		Ui.waitFor("pinyin filter", () -> names(lv).equals(Arrays.asList("北海", "北京", "台北")));
		query.setText("京");
		Ui.waitFor("name filter", () -> names(lv).equals(Arrays.asList("北京", "南京")));
		// Choosing row 0 returns result code 1 and finishes the picker. receiveResult then hands
		// that result intent back to the main activity, whose label and city_name request follow
		// it.
		lv.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(cities).getResultCode());
		assertTrue(cities.isFinishing());

		shadowOf(main).receiveResult(pick, 1, shadowOf(cities).getResultIntent());
		assertEquals("北京", ((TextView) main.findViewById(R.id.spinnerCity)).getText().toString());
		shows(main, "北京", "type", "all", "page", "1", "city_name", "北京");
	}

	@Test
	public void dateDialogWantsOneDateThenReloadsFromIt() throws Exception {
		YueDiaoMainActivity main = start().get();
		main.findViewById(R.id.rbTime).performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		// Pressing OK with no date shows a toast and leaves the dialog open.
		dates.findViewById(R.id.ok).performClick();
		assertEquals("请至少选择一项！", ShadowToast.getTextOfLatestToast());
		assertTrue(dates.isShowing());

		TextView start = (TextView) dates.findViewById(R.id.startTime);
		start.performClick();
		// DatePicker months start at 0, so updateDate(2027, 2, 20) is 20 March and the field reads
		// "2027-3-20". Idling the main looper runs the work posted by the picker's OK button
		// before the text is read.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2027, 2, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-3-20", start.getText().toString());
		// With a start date set, OK closes the dialog and the list reloads from page 1 with
		// start_time.
		dates.findViewById(R.id.ok).performClick();
		assertFalse(dates.isShowing());
		List<String> later = shows(main, "from 2027-3-20", "type", "all", "page", "1", "start_time", "2027-3-20");
		assertFalse(later.isEmpty());
	}

	@Test
	public void theLocatedCityFillsTheLabelTheListAndTheCityPicker() throws Exception {
		// Enables GPS with a last known location at 39.9, 116.4 and makes the geocoder answer with
		// locality "北京市".
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address a = new Address(Locale.CHINA);
		a.setLocality("北京市");
		a.setFeatureName("天安门");
		DeviceGeocoder.found = Arrays.asList(a);

		// LocationTools gives the full locality. The main label and the city_name request use
		// "北京", one character shorter, and the city picker shows that short name after its padded
		// prefix.
		assertEquals("北京市", new LocationTools(app()).getCityName());
		YueDiaoMainActivity main = start().get();
		assertEquals("北京", ((TextView) main.findViewById(R.id.spinnerCity)).getText().toString());
		shows(main, "北京", "type", "all", "page", "1", "city_name", "北京");
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		assertEquals("当前定位的城市     北京", ((TextView) cities.findViewById(R.id.act_city_list_location_tv)).getText().toString());

		TextView shown = new TextView(main);
		String[] got = { null };
		// LocationTask reports the full locality both to its callback and to the TextView it is
		// given; got is a one-slot array because the lambda cannot assign a local.
		new LocationTask(main, shown, city -> got[0] = city).execute();
		Ui.waitFor("Baidu fix", () -> "北京市".equals(got[0]) && "北京市".equals(shown.getText().toString()));
	}

	@Test
	public void withGpsOffTheLocationTaskAsksForItAndAnswersNoCity() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] done = { false };
		// With GPS off, the task calls back with null and shows a toast asking to turn GPS on;
		// done becomes true only for a null city.
		new LocationTask(a, new TextView(a), city -> done[0] = city == null).execute();
		Ui.waitFor("the answer", () -> done[0]);
		assertEquals("请开启GPS获取定位准确信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCityTappedBeforeTheListCatchesUpIsTheOneShown() throws Exception {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView lv = (ListView) cities.findViewById(R.id.listview);
		EditText query = (EditText) cities.findViewById(R.id.input_search_query);
		query.setText("bei");
		Ui.waitFor("pinyin filter", () -> names(lv).equals(Arrays.asList("北海", "北京", "台北")));
		// The query is cleared after the filter showed three cities, and the tap lands before the
		// cleared list arrives. The result must therefore carry "北海", the name still on screen at
		// row 0.
		query.setText("");
		Thread.sleep(500); // the search runs on a worker; the list changes once the UI thread takes its result
		lv.performItemClick(null, 0, 0);
		assertEquals("北海", shadowOf(cities).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void datesOrASearchAfterAPullUpAskPageOneAgain() throws Exception {
		String key = "重搜" + System.nanoTime();
		publishPageAndOne(key);
		YueDiaoMainActivity main = start().get();
		FishListFragment2 f = page(main);
		// The list is put on page 2 first, then a date choice must ask for page 1 again.
		pull(list(f), true);
		Ui.waitFor("page 2", () -> titles(f).size() > 30);
		main.findViewById(R.id.rbTime).performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		dates.findViewById(R.id.startTime).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2027, 2, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dates.findViewById(R.id.ok).performClick();
		shows(main, "from 2027-3-20", "type", "all", "page", "1", "start_time", "2027-3-20");

		((EditText) main.findViewById(R.id.etContent)).setText(key);
		// A keyword search fills one page of 30, and a pull up appends the 31st.
		main.findViewById(R.id.search).performClick();
		Ui.waitFor("page 1", () -> titles(f).size() == 30);
		pull(list(f), true);
		Ui.waitFor("page 2", () -> titles(f).size() == 31);
		((EditText) main.findViewById(R.id.etContent)).setText("水库");
		// A new keyword after page 2 was loaded must again request page 1.
		main.findViewById(R.id.search).performClick();
		shows(main, "search", "action", "2006", "keyword", "水库", "type", "all", "page", "1");
	}

	@Test
	public void publishingWantsALogInThenSendsTheFormAndTheTripShows() throws Exception {
		// When logged out, the publish button shows a toast, starts LoginActivity and finishes the
		// main activity.
		Ui.logOut();
		YueDiaoMainActivity out = start().get();
		out.findViewById(R.id.send_yuediao).performClick();
		assertEquals("请登录再试!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		assertTrue(out.isFinishing());

		// A fresh user is registered and logged in with the same password newUser uses, "123456".
		String mobile = Ui.newMobile();
		String user = newUser(mobile);
		Ui.logIn(mobile, "123456");
		ActivityController<YueDiaoMainActivity> c = start();
		YueDiaoMainActivity main = c.get();
		main.findViewById(R.id.send_yuediao).performClick();
		// Choosing the liangan option in the dialog starts SendFishActivity; the main activity is
		// then paused and stopped as when covered.
		ShadowDialog.getLatestDialog().findViewById(R.id.liangan).performClick();
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(SendFishActivity.class.getName(), send.getComponent().getClassName());
		c.pause().stop();

		SendFishActivity form = Robolectric.buildActivity(SendFishActivity.class, send).setup().get();
		assertEquals("发布约钓(练杆)", ((TextView) form.findViewById(R.id.txtTitle)).getText().toString());
		// Sending with no destination only shows a toast, and the action 2009 request for this
		// user then returns no items.
		form.findViewById(R.id.send).performClick();
		assertEquals("请填写目的地", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Ui.api("action", "2009", "user_id", user).getJSONArray("data").length());

		String place = "新钓点" + System.nanoTime();
		((EditText) form.findViewById(R.id.mudidi)).setText(place);
		// pickTime takes a 1-based month, so these are 1 and 3 June 2027, each at 06:30.
		pickTime(form, R.id.startTime, 2027, 6, 1);
		pickTime(form, R.id.endTime, 2027, 6, 3);
		((EditText) form.findViewById(R.id.connet)).setText("一起练杆");
		form.findViewById(R.id.checkbox2).performClick();
		((EditText) form.findViewById(R.id.ed_qian)).setText("50");
		form.findViewById(R.id.send).performClick();
		// The test waits for the form to finish before reading the success toast.
		Ui.waitFor("published", form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// Restarting the main activity must reload the list, so the new place is the first row and
		// shows the liangan type label.
		c.restart().resume();
		FishListFragment2 f = page(main);
		Ui.waitFor("new trip on top", () -> !titles(f).isEmpty() && titles(f).get(0).equals(place));
		assertEquals("练杆", text(row(f, 0), R.id.type));
	}

	@Test
	public void aRowShowsModesDaysFeeMembersAndPictures() throws Exception {
		// Row 0 has modes 0 to 4, dates two calendar days apart though only 32 hours, cope_mode
		// "0" with cope "30", three members and two pictures. Row 1 has one mode, both times on
		// one day, cope_mode "1", one member and no pictures.
		IndexAdapter a = new IndexAdapter(Robolectric.buildActivity(Activity.class).setup().get(), ImageLoader.getInstance());
		a.setJsonArray("[" + trip("0,1,2,3,4", "2027-01-31 22:00:00", "2027-02-02 06:00:00", "0", "a,b,c", "p,q")
				+ "," + trip("2", "2027-04-10 07:00:00", "2027-04-10 17:00:00", "1", "a", "") + "]", true);
		View r = a.getView(0, null, null);
		assertEquals("2027-01-31(共2天),", text(r, R.id.time));
		assertEquals("台冰路筏海", text(r, R.id.fish_mode) + text(r, R.id.fish_mode1) + text(r, R.id.fish_mode2)
				+ text(r, R.id.fish_mode3) + text(r, R.id.fish_mode4));
		assertEquals("费用统收:30元", text(r, R.id.feiyong));
		assertEquals("竞技", text(r, R.id.type));
		// Three member slots are shown and three are gone; picture views a and b are shown and c
		// is invisible.
		assertEquals("VVVGGG", shown(r, R.id.img_4, R.id.img_5, R.id.img_6, R.id.img_7, R.id.img_8, R.id.img_9));
		assertEquals("VVI", shown(r, R.id.imageViewa, R.id.imageViewb, R.id.imageViewc));

		// A single mode leaves fm shown and fm1 gone. With no pictures, the first picture view is
		// still expected visible and the other two invisible.
		r = a.getView(1, null, null);
		assertEquals("2027-04-10(共0天),", text(r, R.id.time));
		assertEquals("路", text(r, R.id.fish_mode));
		assertEquals("VG", shown(r, R.id.fm, R.id.fm1));
		assertEquals("费用AA", text(r, R.id.feiyong));
		assertEquals("VG", shown(r, R.id.img_4, R.id.img_5));
		assertEquals("VII", shown(r, R.id.imageViewa, R.id.imageViewb, R.id.imageViewc));
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnModesAndMembers() throws Exception {
		IndexAdapter a = new IndexAdapter(Robolectric.buildActivity(Activity.class).setup().get(), ImageLoader.getInstance());
		a.setJsonArray("[" + trip("0,1,2,3,4", "2027-01-31 22:00:00", "2027-02-02 06:00:00", "0", "a,b,c", "p,q")
				+ "," + trip("2", "2027-04-10 07:00:00", "2027-04-10 17:00:00", "1", "", "") + "]", true);
		// getView(1) reuses row 0's view as convertView. The adapter must hide the four extra mode
		// views and all six member slots that row 0 had shown, since row 1 has one mode and no
		// members.
		View r = a.getView(1, a.getView(0, null, null), null);
		assertEquals("路", text(r, R.id.fish_mode));
		assertEquals("VGGGG", shown(r, R.id.fm, R.id.fm1, R.id.fm2, R.id.fm3, R.id.fm4));
		assertEquals("GGGGGG", shown(r, R.id.img_4, R.id.img_5, R.id.img_6, R.id.img_7, R.id.img_8, R.id.img_9));
	}

	@Test
	public void aRowWhoseEndTimeIsNoDateStillShowsItsStart() throws Exception {
		IndexAdapter a = new IndexAdapter(Robolectric.buildActivity(Activity.class).setup().get(), ImageLoader.getInstance());
		// "待定" cannot be parsed as a date; the row must still begin with the start date and the
		// opening bracket.
		a.setJsonArray("[" + trip("2", "2027-04-10 07:00:00", "待定", "1", "a", "") + "]", true);
		assertTrue(text(a.getView(0, null, null), R.id.time).startsWith("2027-04-10("));
	}

	private static String trip(String modes, String start, String end, String copeMode, String members, String pics)
			throws Exception {
		// Builds one trip as JSON text with fixed type "jingji", cope "30" and title "t"; only the
		// arguments differ between rows.
		return new JSONObject().put("diao_id", 1).put("type", "jingji").put("fish_mode", modes).put("start_time", start)
				.put("end_time", end).put("cope_mode", copeMode).put("cope", "30").put("add_ids", members).put("pic", pics)
				.put("title", "t").put("body", "b").put("nickname", "n").put("level", "1").toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** V, I or G for each view's visibility. */
	private static String shown(View row, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// Android's VISIBLE, INVISIBLE and GONE are 0, 4 and 8, so dividing by 4 indexes 0, 1
			// or 2 into "VIG"; a GONE view gives 8 / 4 = 2, 'G'.
			out.append("VIG".charAt(row.findViewById(id).getVisibility() / 4));
		}
		return out.toString();
	}

	private static View row(FishListFragment2 f, int i) {
		ListView lv = list(f).getRefreshableView();
		// Builds row i afresh from the adapter, adding the header count because the adapter's
		// positions include header views.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static void pickTime(SendFishActivity form, int id, int y, int m, int d) {
		// Each field opens a DatePickerDialog, then a TimePickerDialog. The month is turned
		// 0-based and the time is fixed at 06:30. The looper is idled after each OK so the next
		// dialog is the latest one.
		form.findViewById(id).performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(y, m - 1, d);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(6, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Publishes 31 trips titled key0..key30: one page (30) and one more. */
	private static void publishPageAndOne(String key) throws Exception {
		// All 31 trips belong to one new user, share dates in 2001 and one city, and differ only
		// in the numbered title.
		String user = newUser();
		for (int i = 0; i < 31; i++) {
			Ui.api("action", "2001", "user_id", user, "type", "jingji", "title", key + i, "body", "b",
					"start_time", "2001-01-01 06:00:00", "end_time", "2001-01-01 18:00:00", "fish_mode", "0",
					"cope_mode", "1", "cope", "0", "city_name", "翻页城");
		}
	}

	private static ActivityController<YueDiaoMainActivity> start() throws Exception {
		// setup() runs the activity through create, start and resume; the controller is returned
		// only after the current page's loading text is gone.
		ActivityController<YueDiaoMainActivity> c = Robolectric.buildActivity(YueDiaoMainActivity.class).setup();
		loaded(page(c.get()));
		return c;
	}

	/** The page the trips pager shows. */
	static FishListFragment2 page(YueDiaoMainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		// Looks the page up among IndexFragment's child fragments by the "android:switcher:<pager
		// id>:<position>" tag, the form FragmentPagerAdapter gives its fragments. Returns null
		// when no IndexFragment is attached.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndexFragment) {
				return (FishListFragment2) f.getChildFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
			}
		}
		return null;
	}

	static PullToRefreshListView list(FishListFragment2 f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.fish_list);
	}

	static void loaded(FishListFragment2 f) throws Exception {
		// A page counts as answered once list_fish_load_tv is GONE; the same check serves after
		// the first load and after each pull.
		Ui.waitFor("reply", () -> f.list_fish_load_tv.getVisibility() == View.GONE);
	}

	static List<String> titles(FishListFragment2 f) {
		ListView lv = list(f).getRefreshableView();
		ListAdapter a = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		// Skips header rows at the start and footer rows at the end, so index 0 of the returned
		// list is the first trip.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((IndexBean) a.getItem(i)).getTitle());
		}
		return out;
	}

	/** Waits until the shown page lists what the stand-in answers to the request, and returns it. */
	static List<String> shows(YueDiaoMainActivity main, String what, String... request) throws Exception {
		// A request without a leading "action" gets "action", "2002" put in front by concat. The
		// wait compares whole lists, so order and count must both match.
		String[] full = request[0].equals("action") ? request : concat(request);
		JSONArray data = Ui.api(full).getJSONArray("data");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			expected.add(data.getJSONObject(i).getString("title"));
		}
		Ui.waitFor(what, () -> titles(page(main)).equals(expected));
		return expected;
	}

	private static String[] concat(String[] request) {
		// copyOf pads the two-item array with nulls to the full length, and arraycopy fills those
		// slots: {"type","all"} becomes {"action","2002","type","all"}.
		String[] full = Arrays.copyOf(new String[] { "action", "2002" }, request.length + 2);
		System.arraycopy(request, 0, full, 2, request.length);
		return full;
	}

	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Reads every adapter position from 0, so each item must be a ContactItemInterface.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((com.syvevex.yuediao.city_widget.ContactItemInterface) lv.getAdapter().getItem(i)).getDisplayInfo());
		}
		return out;
	}

	/** Scrolls to the end of the list, then drags on it (once more if the first drag only scrolled it). */
	static void pull(PullToRefreshListView v, boolean up) {
		ListView lv = v.getRefreshableView();
		// Pulling up selects the last trip above the footers and pulling down selects row 0, so
		// the drag starts at the list's edge.
		lv.setSelection(up ? lv.getCount() - lv.getFooterViewsCount() - 1 : 0);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// Each try idles the main looper 500 ms, then sends one DOWN, ten MOVEs and one UP from
		// the centre. Events are 10 ms apart and 40 px per step, 440 px in all, moving upward for
		// up. Tries stop once the view reports refreshing, at most three.
		for (int n = 0; n < 3 && !v.isRefreshing(); n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i <= 11; i++) {
				int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y + (up ? -i : i) * 40, 0));
			}
		}
	}



	static String newUser() throws Exception {
		// Registers a user under a freshly made mobile and returns its id.
		return newUser(Ui.newMobile());
	}

	/** Registers a user at the stand-in and returns the user id. */
	static String newUser(String mobile) throws Exception {
		// The nickname uses the mobile from its eighth character on, so the mobile needs at least
		// seven characters. The second call uses the same mobile and password and reads user_id
		// from the first data item.
		Ui.api("action", "1003", "mobile", mobile, "login_pass", "123456", "nickname", "钓友" + mobile.substring(7));
		return Ui.api("action", "1004", "mobile", mobile, "login_pass", "123456").getJSONArray("data").getJSONObject(0).getString("user_id");
	}
}
