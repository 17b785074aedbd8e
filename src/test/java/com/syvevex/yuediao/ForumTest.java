/*
 * Tests the forum and profile screens under Robolectric. The screens covered are the 鱼泡 grid and
 * 闲鱼 list on YueDiaoMainActivity, the post detail YuPaoXiangQingActivity, MyYuBaActivity and
 * MyYueDiaoFragment. Expected values are fetched from the same API through Ui.api with the action
 * codes the screens use, so each test compares what is shown with the server's data rather than
 * with fixed values. Waits for network answers go through Ui.waitFor. The static helpers create a
 * logged-in user, unwrap list adapters, find rows in a JSON array and read the latest toast.
 */
package com.syvevex.yuediao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvevex.yuediao.activity.AboutFishingActivity;
import com.syvevex.yuediao.activity.MyYuBaActivity;
import com.syvevex.yuediao.activity.MyYueDiaoFragment;
import com.syvevex.yuediao.activity.YuPaoXiangQingActivity;
import com.syvevex.yuediao.activity.YueDiaoMainActivity;
import com.syvevex.yuediao.bean.IndexBean;
import com.syvevex.yuediao.bean.XianyuBean;
import com.syvevex.yuediao.ui.ChatActivity;
import com.syvevex.yuediao.ui.LoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum (鱼泡 grid, 闲鱼 list, post detail, a user's posts) and the user profile. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {


	/** Registers a new user and logs in through the log-in screen; returns the user id. */
	static String freshUser() throws Exception {
		// Clears the started activities recorded by the application, so the screens opened during
		// registration and log-in are not picked up by a later getNextStartedActivity.
		String me = Ui.newUser("新钓友");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return me;
	}

	static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwraps the header and footer adapter that pull-to-refresh lists use, so counts and
		// positions cover data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Returns the index of the first object whose key equals the value, or -1 when none matches.
	 * getString throws if an object lacks the key.
	 */
	static int index(JSONArray a, String key, String value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void yuPaoGridPagesAndOpensPostsAndProfiles() throws Exception {
		final YueDiaoMainActivity main = Robolectric.buildActivity(YueDiaoMainActivity.class).setup().get();
		main.findViewById(R.id.yupao).performClick();
		Ui.waitFor("the tab", () -> main.findViewById(R.id.gridView_yuediao) != null);
		final PullToRefreshGridView grid = (PullToRefreshGridView) main.findViewById(R.id.gridView_yuediao);
		// The loading label is the grid's done signal: each load is finished once it is GONE.
		final View loading = ((View) grid.getParent()).findViewById(R.id.list_fish_load_tv);
		final JSONArray page1 = Ui.api("action", "3001", "page", "1").getJSONArray("data");
		// Page 1 counts as shown once the grid's count equals the API's page 1 and the loading
		// label is hidden.
		Ui.waitFor("page 1", () -> grid.getRefreshableView().getAdapter() != null
				&& grid.getRefreshableView().getAdapter().getCount() == page1.length() && loading.getVisibility() == View.GONE);
		// A pull-up asks for page 2, which the API returns empty, so the count must stay the same.
		// The pull-down that follows reloads page 1 without doubling it.
		Ui.pull(grid, true);
		Ui.waitFor("page 2", () -> loading.getVisibility() == View.GONE);
		assertEquals(0, Ui.api("action", "3001", "page", "2").getJSONArray("data").length());
		assertEquals(page1.length(), grid.getRefreshableView().getAdapter().getCount());
		Ui.pull(grid, false);
		Ui.waitFor("page 1 again", () -> loading.getVisibility() == View.GONE);
		assertEquals(page1.length(), grid.getRefreshableView().getAdapter().getCount());

		ListAdapter cells = grid.getRefreshableView().getAdapter();
		// The first picture post (file_type 0); the video post below is the first with file_type
		// 1.
		int pic = index(page1, "file_type", "0");
		// A null convertView makes the adapter build a fresh cell.
		View cell = cells.getView(pic, null, grid.getRefreshableView());
		assertEquals(page1.getJSONObject(pic).getString("nickname"), ((TextView) cell.findViewById(R.id.tvusername)).getText().toString());
		cell.findViewById(R.id.ivZhutu).performClick();
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(YuPaoXiangQingActivity.class.getName(), post.getComponent().getClassName());
		// Tapping the picture opens the detail with the post's circle_id and its pic string as
		// extras.
		assertEquals(page1.getJSONObject(pic).getString("circle_id"), post.getStringExtra("circle_id"));
		assertEquals(page1.getJSONObject(pic).getString("pic"), post.getStringExtra("strpic"));
		cell.findViewById(R.id.ivHead).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(MyYueDiaoFragment.class.getName(), profile.getComponent().getClassName());
		assertEquals(page1.getJSONObject(pic).getString("user_id"), profile.getStringExtra("user_id"));

		// A video post: its play button opens the post, whose play button plays the video.
		int video = index(page1, "file_type", "1");
		cell = cells.getView(video, null, grid.getRefreshableView());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.btn_video_play).getVisibility());
		cell.findViewById(R.id.btn_video_play).performClick();
		Activity detail = Robolectric.buildActivity(YuPaoXiangQingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.btn_video_play).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The video URL is the second comma-separated entry of pic, opened with ACTION_VIEW as
		// video/mp4.
		assertEquals(page1.getJSONObject(video).getString("pic").split(",")[1], play.getDataString());
		assertEquals("video/mp4", play.getType());

		// A cell of a picture post recycled for a video post: a tap on its picture opens nothing.
		cell = cells.getView(video, cells.getView(pic, null, grid.getRefreshableView()), grid.getRefreshableView());
		cell.findViewById(R.id.ivZhutu).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** After a pull-up on the 鱼泡 grid, back from a post the user liked: page 1 shows anew, once, with the like. */
	@Test
	public void yuPaoGridShowsPageOneAnewOnReturnAfterAPullUp() throws Exception {
		// A fresh logged-in user is needed because only a logged-in user can like.
		freshUser();
		ActivityController<YueDiaoMainActivity> c = Robolectric.buildActivity(YueDiaoMainActivity.class).setup();
		final YueDiaoMainActivity main = c.get();
		main.findViewById(R.id.yupao).performClick();
		Ui.waitFor("the tab", () -> main.findViewById(R.id.gridView_yuediao) != null);
		final PullToRefreshGridView grid = (PullToRefreshGridView) main.findViewById(R.id.gridView_yuediao);
		final View loading = ((View) grid.getParent()).findViewById(R.id.list_fish_load_tv);
		final JSONArray page1 = Ui.api("action", "3001", "page", "1").getJSONArray("data");
		Ui.waitFor("page 1", () -> grid.getRefreshableView().getAdapter() != null
				&& grid.getRefreshableView().getAdapter().getCount() == page1.length() && loading.getVisibility() == View.GONE);
		Ui.pull(grid, true);
		Ui.waitFor("page 2", () -> loading.getVisibility() == View.GONE);
		int pic = index(page1, "file_type", "0");
		grid.getRefreshableView().getAdapter().getView(pic, null, grid.getRefreshableView()).findViewById(R.id.ivZhutu).performClick();
		// Pausing and resuming the controller around the detail screen reproduces a return from
		// the post.
		c.pause();
		Activity post = Robolectric.buildActivity(YuPaoXiangQingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		post.findViewById(R.id.dianzan).performClick();
		assertEquals("赞一个", toast());
		c.resume();
		Ui.waitFor("page 1 again", () -> loading.getVisibility() == View.GONE);
		ListAdapter cells = grid.getRefreshableView().getAdapter();
		// After the earlier pull-up, the return must show page 1 alone, neither doubled nor
		// followed by page 2, and with the like counted.
		assertEquals(page1.length(), cells.getCount());
		assertEquals((page1.getJSONObject(pic).getInt("praise") + 1) + "",
				((TextView) cells.getView(pic, null, grid.getRefreshableView()).findViewById(R.id.tvDznum)).getText().toString());
	}

	@Test
	public void xianyuListShowsTypesPicturesVideoAndFiltersByType() throws Exception {
		final YueDiaoMainActivity main = Robolectric.buildActivity(YueDiaoMainActivity.class).setup().get();
		main.findViewById(R.id.xianyu).performClick();
		Ui.waitFor("the tab", () -> main.findViewById(R.id.xianyu_listView) != null);
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.xianyu_listView)).getRefreshableView();
		// All posts of page 1, from action 3003.
		final JSONArray all = Ui.api("action", "3003", "page", "1").getJSONArray("data");
		Ui.waitFor("page 1", () -> lv.getAdapter() != null && rows(lv).getCount() == all.length());
		Map<String, String> labels = new HashMap<String, String>();
		labels.put("0", "装B");
		labels.put("1", "二手");
		labels.put("2", "卖鱼");
		// The last row index of a used post (c_type 1), of a four-picture post and of a post with
		// fewer pictures. A value stays -1 if page 1 has no such row, and the later getView calls
		// then fail.
		int used = -1, four = -1, fewer = -1;
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			View row = rows(lv).getView(i, null, lv);
			assertEquals(p.getString("title"), ((TextView) row.findViewById(R.id.xianyutatle)).getText().toString());
			assertEquals(labels.get(p.getString("c_type")), ((TextView) row.findViewById(R.id.xianyulistmaiyu)).getText().toString());
			// The second row of pictures belongs only to picture posts with at least four
			// comma-separated pictures: "a,b,c,d" shows it and "a,b" hides it.
			boolean secondRow = p.getString("file_type").equals("0") && p.getString("pic").split(",").length >= 4;
			assertEquals(secondRow ? View.VISIBLE : View.GONE, row.findViewById(R.id.ll4).getVisibility());
			if (secondRow) {
				four = i;
			} else if (p.getString("file_type").equals("0")) {
				fewer = i;
			}
			// Whole days since createtime, parsed in the default time zone: 3.5 days gives 3.
			// Posts younger than two days are not checked here.
			long days = (System.currentTimeMillis() - new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(p.getString("createtime")).getTime()) / 86400000L;
			if (days >= 2) {
				assertEquals(days + "天前", ((TextView) row.findViewById(R.id.xianyutime)).getText().toString());
			}
			if (p.getString("file_type").equals("1")) {
				row.findViewById(R.id.btn_video_play).performClick();
				Intent play = shadowOf(main).getNextStartedActivity();
				assertEquals(p.getString("pic").split(",")[1], play.getDataString());
				assertEquals("video/mp4", play.getType());
			}
			if (p.getString("c_type").equals("1")) {
				used = i;
			}
		}
		// A row recycled from a post of four pictures for one of fewer: no second row, none of the first post's pictures.
		View row = rows(lv).getView(fewer, rows(lv).getView(four, null, lv), lv);
		assertEquals(View.GONE, row.findViewById(R.id.ll4).getVisibility());
		// The image must be reset to the aa1 resource, and the created-from resource id is how
		// Robolectric reveals which drawable was set.
		assertEquals(R.drawable.aa1, shadowOf(((ImageView) row.findViewById(R.id.img4)).getDrawable()).getCreatedFromResId());
		// After a pull-up, a tap on a type label keeps that type only, from page 1; its next page is empty.
		Ui.pull((PullToRefreshListView) main.findViewById(R.id.xianyu_listView), true);
		// The end of the list is known by its toast, since page 2 is empty.
		Ui.waitFor("the last page", () -> "最后一页啦".equals(toast()));
		// Tapping the type label on a used row filters the list to that type.
		rows(lv).getView(used, null, lv).findViewById(R.id.xianyulistmaiyu).performClick();
		assertEquals("仅显示二手", toast());
		final JSONArray used1 = Ui.api("action", "3003", "page", "1", "c_type", "1").getJSONArray("data");
		// Passes only when every row has c_type "1" and the count equals the API's filtered page
		// 1.
		Ui.waitFor("二手 only", () -> {
			for (int i = 0; i < rows(lv).getCount(); i++) {
				if (!((XianyuBean) rows(lv).getItem(i)).getC_type().equals("1")) {
					return false;
				}
			}
			return rows(lv).getCount() == used1.length();
		});
		Ui.pull((PullToRefreshListView) main.findViewById(R.id.xianyu_listView), true);
		// The latest toast is now the filter's toast, so this wait needs a fresh last-page toast.
		// The count must not grow.
		Ui.waitFor("the last page", () -> "最后一页啦".equals(toast()));
		assertEquals(used1.length(), rows(lv).getCount());
	}

	/** A user's posts (MyYuBaActivity) → a post's detail: comments, comment, like, follow, share, pictures. */
	@Test
	public void postDetailFromAUsersPosts() throws Exception {
		// Starts logged out, so the first comment attempt is refused.
		Ui.logOut();
		Intent in = new Intent().putExtra("url_source", "fish_more").putExtra("user_id", "10001");
		Activity yuba = Robolectric.buildActivity(MyYuBaActivity.class, in).setup().get();
		final ListView posts = (ListView) yuba.findViewById(R.id.yb_listView);
		final JSONArray mine = Ui.api("action", "3005", "user_id", "10001").getJSONArray("data");
		Ui.waitFor("the posts", () -> posts.getAdapter().getCount() == mine.length());
		int at = index(mine, "circle_id", "1");
		JSONObject p = mine.getJSONObject(at);
		// Clicking the row for circle_id 1 in the user's post list (action 3005) opens its detail.
		posts.performItemClick(posts.getAdapter().getView(at, null, posts), at, at);
		YuPaoXiangQingActivity d = Robolectric.buildActivity(YuPaoXiangQingActivity.class,
				shadowOf(yuba).getNextStartedActivity()).setup().get();
		assertEquals(p.getString("title"), ((TextView) d.findViewById(R.id.tatle)).getText().toString());
		// The name is shown with a trailing space.
		assertEquals(p.getString("nickname") + " ", ((TextView) d.findViewById(R.id.name)).getText().toString());
		int praise = p.getInt("praise");
		assertEquals(praise + "人 喜欢", ((TextView) d.findViewById(R.id.like)).getText().toString());
		assertEquals(p.getString("hits") + "次 预览", ((TextView) d.findViewById(R.id.playcishu)).getText().toString());
		ListView comments = (ListView) d.findViewById(R.id.pingluqu);
		// The comment count comes from action 3002 with type 1; the list and the count label must
		// both match it.
		int n = Ui.api("action", "3002", "type", "1", "circle_id", "1").getJSONArray("data").length();
		assertEquals(n, comments.getAdapter().getCount());
		assertEquals(n + "人已评论", ((TextView) d.findViewById(R.id.numlv)).getText().toString());

		EditText body = (EditText) d.findViewById(R.id.ed_pinglunbody);
		body.setText("求钓点");
		d.findViewById(R.id.pinglusend).performClick();
		assertEquals("未登录，请登录后再评论", toast());
		// The detail screen stays open while the user logs in, so the login state is read at the
		// time of the click.
		String me = freshUser();
		// A body of spaces alone is refused.
		body.setText("  ");
		d.findViewById(R.id.pinglusend).performClick();
		assertEquals("内容不能为空", toast());
		body.setText("求钓点");
		d.findViewById(R.id.pinglusend).performClick();
		assertEquals("评论成功", toast());
		assertEquals(n + 1, comments.getAdapter().getCount());
		// The new comment must appear first, and the count must grow by one.
		assertEquals("求钓点", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.intitle)).getText().toString());

		d.findViewById(R.id.dianzan).performClick();
		assertEquals("赞一个", toast());
		// A second like is refused, so the count rises by one only.
		d.findViewById(R.id.dianzan).performClick();
		assertEquals("您已经赞过了", toast());
		assertEquals((praise + 1) + "人 喜欢", ((TextView) d.findViewById(R.id.like)).getText().toString());

		d.findViewById(R.id.img_guanzhu).performClick();
		assertEquals("关注成功", toast());
		// The follow is confirmed through the API: action 1009 reports isFocus "1" for this pair.
		assertEquals("1", Ui.api("action", "1009", "yueban_id", "10001", "user_id", me).getJSONObject("data").getString("isFocus"));

		d.findViewById(R.id.fenxiang).performClick();
		android.app.AlertDialog share = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		ListView targets = share.getListView();
		// The share dialog's last entry starts a chooser; the text it carries must begin with the
		// app's fixed phrase.
		targets.performItemClick(null, targets.getCount() - 1, 0);
		Intent chooser = shadowOf(d).getNextStartedActivity();
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("今天你曰了吗？"));

		d.findViewById(R.id.zhutu).performClick();
		Dialog pager = ShadowDialog.getLatestDialog();
		assertTrue(pager.isShowing());
		// The pager's counter ends with "/" and the number of pictures: a pic of "a,b,c" gives
		// "/3".
		assertEquals("/" + p.getString("pic").split(",").length,
				((TextView) pager.findViewById(R.id.tv_img_count)).getText().toString());
		pager.dismiss();
		d.findViewById(R.id.baocun).performClick();
		assertEquals("图片已保存到/sdcard/日钓", toast());
		// Saving puts exactly one file into that folder on external storage, which is empty when
		// the test starts.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "日钓").list().length);
	}

	@Test
	public void profileFollowsUnfollowsChatsAndListsTrips() throws Exception {
		freshUser();
		Intent in = new Intent().putExtra("url_source", "fish_more").putExtra("user_id", "10004");
		final MyYueDiaoFragment pr = Robolectric.buildActivity(MyYueDiaoFragment.class, in).setup().get();
		// The profile of user 10004 from action 1008; its my_fans count is the base for the fan
		// label.
		JSONObject u = Ui.api("action", "1008", "user_id", "10004").getJSONArray("data").getJSONObject(0);
		assertEquals(u.getString("nickname"), ((TextView) pr.findViewById(R.id.yd_tvUsername)).getText().toString());
		TextView follow = (TextView) pr.findViewById(R.id.follwButton), fans = (TextView) pr.findViewById(R.id.tx_fans);
		int f = u.getInt("my_fans");
		assertEquals("关注", follow.getText().toString());
		assertEquals("粉丝 " + f, fans.getText().toString());
		follow.performClick();
		assertEquals("关注成功", toast());
		// Following flips the button label and raises the fan count by one; unfollowing restores
		// both.
		assertEquals("取消关注", follow.getText().toString());
		assertEquals("粉丝 " + (f + 1), fans.getText().toString());
		// A second instance, built anew, must show the follow state fetched from the server.
		MyYueDiaoFragment again = Robolectric.buildActivity(MyYueDiaoFragment.class, in).setup().get();
		assertEquals("取消关注", ((TextView) again.findViewById(R.id.follwButton)).getText().toString());
		follow.performClick();
		assertEquals("已取消关注", toast());
		assertEquals("关注", follow.getText().toString());
		assertEquals("粉丝 " + f, fans.getText().toString());

		View details = pr.findViewById(R.id.expand_value);
		pr.findViewById(R.id.yuediao_zhankai).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		pr.findViewById(R.id.yuediao_zhankai).performClick();
		assertEquals(View.GONE, details.getVisibility());

		pr.findViewById(R.id.chatButton).performClick();
		Intent chat = shadowOf(pr).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10004", chat.getStringExtra("userId"));

		final JSONArray started = Ui.api("action", "2009", "user_id", "10004").getJSONArray("data");
		// The trips-started list (action 2009) shows first.
		Ui.waitFor("trips started", () -> ((ListView) pr.findViewById(R.id.myyuedoap_listView)).getAdapter().getCount() == started.length());
		pr.findViewById(R.id.yd_canyuYuediao).performClick();
		final JSONArray joined = Ui.api("action", "2008", "user_id", "10004").getJSONArray("data");
		// The list is looked up again on every poll, and the first row's diao_id must match the
		// joined list (action 2008). This keeps the wait from passing on the started list when
		// both happen to have the same count.
		Ui.waitFor("trips joined", () -> {
			ListView l = (ListView) pr.findViewById(R.id.myyuedoap_listView);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == joined.length()
					&& joined.length() > 0 && ((JSONObject) l.getAdapter().getItem(0)).getString("diao_id")
							.equals(joined.getJSONObject(0).getString("diao_id"));
		});
		ListView trips = (ListView) pr.findViewById(R.id.myyuedoap_listView);
		View row = trips.getAdapter().getView(0, null, trips);
		assertEquals(joined.getJSONObject(0).getString("title"), ((TextView) row.findViewById(R.id.myyd_didian)).getText().toString());
		row.findViewById(R.id.yuediao_layout).performClick();
		Intent trip = shadowOf(pr).getNextStartedActivity();
		assertEquals(AboutFishingActivity.class.getName(), trip.getComponent().getClassName());
		// The trip row hands its data to AboutFishingActivity as a serialized IndexBean.
		IndexBean bean = (IndexBean) trip.getSerializableExtra("bean");
		assertEquals(joined.getJSONObject(0).getString("title"), bean.getTitle());
		assertEquals(joined.getJSONObject(0).getString("body"), bean.getBody());

		pr.findViewById(R.id.yd_tadeyuba).performClick();
		Intent yuba = shadowOf(pr).getNextStartedActivity();
		assertEquals(MyYuBaActivity.class.getName(), yuba.getComponent().getClassName());
		assertEquals("10004", yuba.getStringExtra("user_id"));

		// Once logged out, following is refused with a prompt and the log-in screen is started.
		Ui.logOut();
		follow.performClick();
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(pr).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownProfileRefusesFollowAndChat() throws Exception {
		freshUser();
		// With url_source "me" the profile is the user's own: following and chatting are refused,
		// the label stays unchanged and nothing is started.
		MyYueDiaoFragment pr = Robolectric.buildActivity(MyYueDiaoFragment.class,
				new Intent().putExtra("url_source", "me")).setup().get();
		assertEquals("我的鱼吧", ((TextView) pr.findViewById(R.id.yd_tadeyuba)).getText().toString());
		pr.findViewById(R.id.follwButton).performClick();
		assertEquals("不能关注自己", toast());
		assertEquals("关注", ((TextView) pr.findViewById(R.id.follwButton)).getText().toString());
		pr.findViewById(R.id.chatButton).performClick();
		assertEquals("不能和自己聊天", toast());
		assertNull(shadowOf(pr).getNextStartedActivity());
	}
}
