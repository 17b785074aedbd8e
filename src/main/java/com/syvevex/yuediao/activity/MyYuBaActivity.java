/*
 * Works out whose posts to show, titles the screen, and binds a ListView to a list that the 3005
 * callback fills. That list is the one piece of state shared by the request callback, the adapter
 * and the click handler, and all of them index it by position. While the list is empty its empty
 * view shows a loading text first. The callback replaces that text with a "no posts" message
 * whatever the reply. Rows show the day and month of createtime, the title, the city and a
 * thumbnail of the first picture.
 */
package com.syvevex.yuediao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.squareup.picasso.Picasso;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.task.RequestData;
import com.syvevex.yuediao.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One user's forum posts (鱼吧), from action 3005. Extra url_source "me" (MeFragment) shows the
 * logged-in user's posts; "fish_more" (MyYueDiaoFragment) shows those of extra user_id. A tap on a
 * post opens YuPaoXiangQingActivity with the same extras YuPaoFragment gives it.
 */
public class MyYuBaActivity extends BaseActivity {

	private String user_id;
	private ListView yb_listView;
	private TextView yuba_show;
	/**
	 * Filled only by loadPosts; the adapter and the click handler read it by the same position.
	 */
	private final List<JSONObject> list = new ArrayList<JSONObject>();
	private YuBaAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuediao_e7myyuba);

		String currentUser = EMClient.getInstance().getCurrentUser();
		user_id = getIntent().getStringExtra("user_id");
		// Any source other than "fish_more", or a missing user_id, falls back to the logged-in
		// user, so "me" ignores a stray user_id.
		if (!"fish_more".equals(getIntent().getStringExtra("url_source"))
				|| TextUtils.isEmpty(user_id)) {
			user_id = currentUser;
		}

		ImageButton back = (ImageButton) findViewById(R.id.ibyb_Back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView name = (TextView) findViewById(R.id.MyYuBaName);
		// A "fish_more" open whose user_id equals the current user still shows "我的鱼吧".
		name.setText(TextUtils.equals(user_id, currentUser) ? "我的鱼吧" : "TA的鱼吧");

		yuba_show = (TextView) findViewById(R.id.yuba_show);
		yb_listView = (ListView) findViewById(R.id.yb_listView);
		adapter = new YuBaAdapter();
		yb_listView.setAdapter(adapter);
		yb_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so position indexes list directly.
				openPost(list.get(position));
			}
		});

		// With no one logged in, the current user is null or empty; no request is made and the
		// empty view shows the "no posts" text.
		if (TextUtils.isEmpty(user_id)) {
			Toast.makeText(this, "请登录再试!", Toast.LENGTH_SHORT).show();
			yuba_show.setText("还没有发布鱼吧");
			return;
		}
		loadPosts();
	}

	private void loadPosts() {
		yuba_show.setText("正在加载...");
		// The empty view is shown only while list is empty, so the loading text disappears once
		// rows arrive.
		yb_listView.setEmptyView(yuba_show);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3005");
		map.put("user_id", user_id);
		new RequestData(new RequestData.AsyncCallback() {
			@Override
			public void onComplete(JSONObject jsonObject) {
				// Set before any check so the loading text is gone on every outcome, including a
				// failed or null reply.
				yuba_show.setText("还没有发布鱼吧");
				if (jsonObject == null) {
					Toast.makeText(MyYuBaActivity.this, "服务器响应异常，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// getLong throws when success is missing or not a number, and that lands in
					// the catch. Any other value leaves the list as it was, with no message.
					if (jsonObject.getLong("success") == 1) {
						JSONArray data = jsonObject.getJSONArray("data");
						// Cleared before refilling so a second load does not duplicate rows.
						list.clear();
						for (int i = 0; i < data.length(); i++) {
							list.add(data.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Toast.makeText(MyYuBaActivity.this, "服务器响应异常，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map).execute();
	}

	/** pic is the first picture (for a video, its cover); strpic the whole list, as YuPaoFragment. */
	private void openPost(JSONObject item) {
		// A missing pic gives "".
		String pic = item.optString("pic", "");
		Intent intent = new Intent(this, YuPaoXiangQingActivity.class);
		intent.putExtra("title", item.optString("title"));
		intent.putExtra("name", item.optString("nickname"));
		intent.putExtra("toppic", item.optString("top_pic"));
		intent.putExtra("praise", item.optString("praise"));
		if (!pic.equals("")) {
			// pic "a.jpg,b.jpg" sends pic "a.jpg" and strpic "a.jpg,b.jpg"; with no pictures
			// strpic is not put at all.
			intent.putExtra("pic", pic.split(",")[0]);
			intent.putExtra("strpic", pic);
		} else {
			intent.putExtra("pic", "");
		}
		intent.putExtra("circle_id", item.optString("circle_id"));
		intent.putExtra("user_id", item.optString("user_id"));
		intent.putExtra("file_type", item.optString("file_type"));
		intent.putExtra("hits", item.optString("hits"));
		startActivity(intent);
	}

	class YuBaAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView day;
			TextView month;
			ImageView fengjing;
			TextView content;
			TextView didian;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyYuBaActivity.this).inflate(
						R.layout.yuediao_list_e7myyuba, parent, false);
				holder = new ViewHolder();
				holder.day = (TextView) convertView.findViewById(R.id.yb_day);
				holder.month = (TextView) convertView.findViewById(R.id.yb_month);
				holder.fengjing = (ImageView) convertView.findViewById(R.id.fengjing);
				holder.content = (TextView) convertView.findViewById(R.id.yb_content);
				holder.didian = (TextView) convertView.findViewById(R.id.yb_didian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject item = list.get(position);

			// createtime "yyyy-MM-dd HH:mm:ss": the day large, the month beside it.
			String createtime = item.optString("createtime", "");
			// The length test guards both substrings, and the month check keeps parseInt from
			// throwing on a malformed value.
			if (createtime.length() >= 10 && createtime.substring(5, 7).matches("\\d\\d")) {
				holder.day.setText(createtime.substring(8, 10));
				// parseInt drops a leading zero, so "07" shows as "7月", while the day keeps two
				// characters such as "05".
				holder.month.setText(Integer.parseInt(createtime.substring(5, 7)) + "月");
			} else {
				holder.day.setText("");
				holder.month.setText("");
			}
			holder.content.setText(item.optString("title"));
			String city = item.optString("city_name", "");
			// optString returns the text "null" for a JSON null, and that is shown as blank.
			holder.didian.setText(city.equals("null") ? "" : city);

			String pic = item.optString("pic", "");
			// Rows are recycled, so the old thumbnail is cleared first; otherwise the previous
			// row's picture would show until Picasso finishes.
			holder.fengjing.setImageDrawable(null);
			if (!pic.equals("")) {
				holder.fengjing.setVisibility(View.VISIBLE);
				// Only the first picture is loaded, resized to 160 by 160 and cropped to fill.
				Picasso.with(MyYuBaActivity.this).load(pic.split(",")[0]).resize(160, 160)
						.centerCrop().into(holder.fengjing);
			} else {
				// Rows without pictures hide the image so the text takes its space.
				holder.fengjing.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
