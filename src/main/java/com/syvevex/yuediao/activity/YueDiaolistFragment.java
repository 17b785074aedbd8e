/*
 * Shows a list of entries fetched from a remote loader, picking one of two request actions by the
 * mode string given to Type, and expands the ListView so every row fits without scrolling. Type
 * must be called before onActivityCreated, because the request there reads the stored user id and
 * mode. The request runs inside onActivityCreated, and the "data" array of the reply is handed
 * directly to the inner adapter. Each row shows title, type label and creation date; tapping a row
 * copies its JSON fields into an IndexBean and opens AboutFishingActivity with it.
 */
package com.syvevex.yuediao.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.bean.IndexBean;
import com.syvevex.yuediao.http.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class YueDiaolistFragment extends Fragment {
	private String user_id;
	/**
	 * User id posted as "user_id" by both query and canyu; set only through Type.
	 */
	private String yuebanId;
	/**
	 * "1" selects query and "2" selects canyu; with any other value jsonObj stays null, and the
	 * resulting exception is caught and printed, so no adapter is set.
	 */
	private String num1;
	private ListView listViewl;
	private IndexAdapter adapter;
	private JSONObject jsonObj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yuediao_myyd_listview, container, false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the layout inflated in onCreateView, which has run by this point.
		listViewl = (ListView) getView().findViewById(R.id.myyuedoap_listView);
		listViewl.setFocusable(false);
		try {
			if(num1.equals("1")){
				jsonObj = query();
				
			}else if(num1.equals("2")){
				jsonObj = canyu();
			}
			// Any network, parse or missing-"data" failure above or here jumps to the catch at the
			// end, leaving the list without an adapter.
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			adapter = new IndexAdapter(jsonArray, getActivity());
			listViewl.setEnabled(false);
			listViewl.setAdapter(adapter);
			if (listViewl != null) {
				// 获取ListView对应的Adapter
				ListAdapter listAdapter = listViewl.getAdapter();
				if (listAdapter != null) {
					// Each row is built with getView and measured with measure(0, 0), which is
					// UNSPECIFIED in both dimensions, so rows report their natural height; for
					// example 3 rows of 100px with a 2px divider give 300 + 2 * 2 = 304. With no
					// rows the divider term is -dividerHeight.
					int totalHeight = 0;
					for (int i = 0; i < listAdapter.getCount(); i++) {
						// listAdapter.getCount()返回数据项的数目
						View listItem = listAdapter.getView(i, null, listViewl);
						listItem.measure(0, 0);
						// 计算子项View的宽高
						totalHeight += listItem.getMeasuredHeight();
						// 统计所有子项的总高度
					}
					ViewGroup.LayoutParams params = listViewl.getLayoutParams();
					params.height = totalHeight
							+ (listViewl.getDividerHeight() * (listAdapter
									.getCount() - 1));
					// listView.getDividerHeight()获取子项间分隔符占用的高度
					// params.height最后得到整个ListView完整显示需要的高度
					listViewl.setLayoutParams(params);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the user id to query and the mode that selects query or canyu.
	 */
	void Type(String yuebanId, String num) {
		this.yuebanId = yuebanId;
		num1 = num;
	}

	/**
	 * 查询用户请求
	 * 
	 * @throws Exception
	 */
	private JSONObject query() throws Exception {
		// 准备要请求的数据
		Map<String, String> map = new HashMap<String, String>();
		map.clear();
		// Only the action value differs from canyu; both post the same user_id to the same
		// endpoint.
		map.put("action", "2009");
		map.put("user_id", yuebanId);

		// A reply that is not a JSON object makes the constructor below throw JSONException, which
		// reaches the catch in onActivityCreated.
		String json = HttpUtil
				.postRequest("http://api.example/api/loader", map);

		// 使用新得到的字符串，建立一个JSONObject
		return new JSONObject(json);
	}
	/**
	 * Same request as query with action "2008"; used when the mode is "2".
	 */
	private JSONObject canyu() throws Exception {
		// 准备要请求的数据
		Map<String, String> map = new HashMap<String, String>();
		map.clear();
		map.put("action", "2008");
		map.put("user_id", yuebanId);

		String json = HttpUtil
				.postRequest("http://api.example/api/loader", map);

		// 使用新得到的字符串，建立一个JSONObject
		return new JSONObject(json);
	}

	/**
	 * Reads rows straight from the JSONArray, so a position is an index into that array.
	 */
	private class IndexAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private JSONArray jsonArray;

		private IndexAdapter(JSONArray jsonArray, Context context) {
			// 根据context上下文加载一个LayoutInflater对象
			this.mInflater = LayoutInflater.from(context);
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// optJSONObject returns null for an out-of-range or non-object entry; callers cast and
			// use the result directly.
			return jsonArray.optJSONObject(position);

		}

		@Override
		public long getItemId(int position) {
			long result;
			try {
				// getInt throws when diao_id is missing or not numeric, and the id then falls back
				// to -1.
				result = ((JSONObject) getItem(position)).getInt("diao_id");
			} catch (JSONException e1) {
				e1.printStackTrace();
				result = -1;
			}

			return result;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view keeps its old texts, and a new click listener replaces the old one
			// below on every bind.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.yuediao_yd_message,
						null);
			}
			TextView myyd_texttime = (TextView) convertView
					.findViewById(R.id.myyd_texttime);
			TextView myyd_didian = (TextView) convertView
					.findViewById(R.id.myyd_didian);
			TextView myyd_leixin = (TextView) convertView
					.findViewById(R.id.myyd_leixin);
			LinearLayout yuediao_layout = (LinearLayout) convertView
					.findViewById(R.id.yuediao_layout);

			// The listener captures this call's position and reads that item when the row is
			// tapped.
			yuediao_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final IndexBean bean = new IndexBean();
					final Intent intent = new Intent();
					try {
						// getString or getInt throws on a missing field, which skips the remaining
						// setters, yet the activity still starts with the fields set so far.
						bean.setDiao_id(((JSONObject) getItem(position))
								.getInt("diao_id"));
						bean.setUser_id(((JSONObject) getItem(position))
								.getString("user_id"));
						bean.setAdd_ids(((JSONObject) getItem(position))
								.getString("add_ids"));
						bean.setNickname(((JSONObject) getItem(position))
								.getString("nickname"));
						bean.setSex(((JSONObject) getItem(position))
								.getString("sex"));
						bean.setScore(((JSONObject) getItem(position))
								.getString("score"));
						bean.setTop_pic(((JSONObject) getItem(position))
								.getString("top_pic"));
						bean.setPic(((JSONObject) getItem(position))
								.getString("pic"));
						bean.setTitle(((JSONObject) getItem(position)).getString("title"));
						bean.setBody(((JSONObject) getItem(position)).getString("body"));
						bean.setGroupid(((JSONObject) getItem(position))
								.getString("groupid"));
						bean.setCope(((JSONObject) getItem(position))
								.getString("cope"));
						bean.setType(((JSONObject) getItem(position))
								.getString("type"));
						bean.setFish_mode(((JSONObject) getItem(position))
								.getString("fish_mode"));
						bean.setStart_time(((JSONObject) getItem(position))
								.getString("start_time"));
						bean.setEnd_time(((JSONObject) getItem(position))
								.getString("end_time"));
						bean.setCope_mode(((JSONObject) getItem(position))
								.getString("cope_mode"));
						bean.setCope(((JSONObject) getItem(position))
								.getString("cope"));
						bean.setLevel(((JSONObject) getItem(position))
								.getString("level"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("bean", bean);
					intent.setClass(getActivity(), AboutFishingActivity.class);
					getActivity().startActivity(intent);

				}
			});

			try {
				myyd_didian.setText(((JSONObject) getItem(position))
						.getString("title"));
				// A type other than the three listed leaves the label unchanged, which on a
				// recycled view is the previous row's text.
				if (((JSONObject) getItem(position)).getString("type").equals(
						"xiuxian")) {
					myyd_leixin.setText("野钓");
				} else if (((JSONObject) getItem(position)).getString("type")
						.equals("liangan")) {
					myyd_leixin.setText("练杆");
				} else if (((JSONObject) getItem(position)).getString("type")
						.equals("jingji")) {
					myyd_leixin.setText("竞技");
				}
				String strtime = ((JSONObject) getItem(position))
						.getString("createtime");
				String dateText = null;
				// parse reads the date from the start of createtime and ignores anything after it,
				// so formatting with the same pattern keeps only the date part; an unparseable
				// value leaves dateText null and the time text unchanged.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {

					Date createTime = dateFormat.parse(strtime);
					dateText = dateFormat.format(createTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (dateText != null) {
					myyd_texttime.setText(dateText);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}
}
