/*
 * Checks the launcher screen end to end. It confirms the five tab labels in order, and that the
 * first list page holds exactly the trips the server returns for page 1 of all types. It also
 * checks that switching to another tab and back shows the first trip's title again. The expected
 * rows come from a direct request with the same fields the app sends, so the test follows whatever
 * data the server currently has.
 */
package com.syvevex.yuediao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvevex.yuediao.activity.YueDiaoMainActivity;
import com.syvevex.yuediao.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsFiveTabsAndTheTripsOfPageOne() throws Exception {
		YueDiaoMainActivity main = Robolectric.buildActivity(YueDiaoMainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_menu);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// List.toString joins the RadioGroup children's labels, so both their order and their
		// count must match.
		assertEquals("[约钓, 鱼泡, 闲鱼, 消息, 我]", labels.toString());

		final View list = main.findViewById(R.id.fish_list);
		Ui.waitFor("page 1", () -> main.findViewById(R.id.list_fish_load_tv).getVisibility() == View.GONE);

		Map<String, String> ask = new HashMap<String, String>();
		ask.put("action", "2002");
		ask.put("type", "all");
		ask.put("page", "1");
		// The same form the app posts for its first page; the data array of the answer is the
		// expected row list.
		JSONArray expected = new JSONObject(HttpUtil.postRequest("http://server.example/api/loader", ask)).getJSONArray("data");
		ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		assertTrue(expected.length() > 0);
		// Header and footer views are subtracted so only trip rows are counted against the
		// server's array length.
		assertEquals(expected.length(), rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// Items start after the header views, so the first trip sits at position
		// getHeaderViewsCount().
		Object first = rows.getAdapter().getItem(rows.getHeaderViewsCount());
		assertEquals(expected.getJSONObject(0).getString("title"), ((com.syvevex.yuediao.bean.IndexBean) first).getTitle());

		main.findViewById(R.id.yupao).performClick();
		main.findViewById(R.id.btn_index).performClick();
		String title = expected.getJSONObject(0).getString("title");
		// The title is searched among the shown texts under the view pager, so this passes only
		// once the first tab's page is visible again.
		Ui.waitFor("the trips back on the 约钓 tab", () -> Ui.texts(main.findViewById(R.id.view_pager)).contains(title));
	}
}
