/*
 * Lists system notices fetched from backend action 1012 in a swipeListView. Each row shows the
 * notice's relative age, its timestamp and its body, with a right-hand "delete" area. shuaxin both
 * binds the views and loads the data. It runs from onCreate and again after each delete, building
 * a new adapter from a fresh query. query and delete return only after HttpUtil.postRequest hands
 * back its response string, so loading and deleting wait on the request from the calling code.
 */
package com.syvevex.yuediao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.ui.BaseActivity;
import com.syvevex.yuediao.util.swipeListView;
import com.hyphenate.chat.EMClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//系统消息
@SuppressLint("SimpleDateFormat")
public class SetToastActivity extends BaseActivity {
	private swipeListView listView;
	private ImageButton set_toast_back;
	private String strid;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuediao_set_toast);
		shuaxin();
	}
	
	/**
	 * Called repeatedly, so it looks up the views and sets the back listener again each time. A
	 * failed request or a missing "data" array is only printed, and the list keeps whatever
	 * adapter it had.
	 */
	private void shuaxin(){
		listView = (swipeListView) findViewById(R.id.toast_swipelistView);
		set_toast_back = (ImageButton) findViewById(R.id.settoast_Back);
		set_toast_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SetToastActivity.this.finish();
			}	
		});
		try {
			JSONArray jsonArray = query().getJSONArray("data");
			Log.e("jsonstring", jsonArray.toString());
			 toastAdapter adapter = new toastAdapter(jsonArray, SetToastActivity.this,
	                 listView.getRightViewWidth());
		
			 listView.setAdapter(adapter);
		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	//查询系统消息
	private JSONObject query() throws Exception {
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "1012");
		map.put("user_id", EMClient.getInstance().getCurrentUser());
		
		return new JSONObject(HttpUtil.postRequest("http://app-backend.example/api/loader", map));
		}
	//删除
	 private JSONObject delete(String id) throws Exception {
	        Map<String, String> map = new HashMap<String, String>();
	        map.put("action", "1013");
	        map.put("notice_id", id);
	        map.put("user_id", EMClient.getInstance().getCurrentUser());
	        return new JSONObject(HttpUtil.postRequest("http://app-backend.example/api/loader",
	                map));
	    }
	/**
	 * Reads rows straight from the JSONArray passed in, which is replaced as a whole when shuaxin
	 * builds a new adapter.
	 */
	public class toastAdapter extends BaseAdapter {
		toastAdapter adapter;
		private LayoutInflater mInflater = null;
		private JSONArray jsonArray;
		private int mRightWidth = 0;
		private String  id;
		private toastAdapter(JSONArray jsonArray, Context context, int rightWidth) {
			mInflater = LayoutInflater.from(context);
			this.jsonArray=jsonArray;
			mRightWidth = rightWidth;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}
		@Override
		public Object getItem(int position) {
			// optJSONObject returns null for an index that is out of range or not an object.
			return jsonArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// Stays -1 when "circle_id" is missing or not an int, because the JSONException is
			// caught.
			long circleId = -1;
			try {
				circleId = ((JSONObject) getItem(position)).getInt("circle_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return circleId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.yuediao_set_list_t, null);
			}
			// A new holder is filled from findViewById on every call, including for recycled rows.
			ListItemView listItemView = new ListItemView();
			listItemView.textViewday= (TextView) convertView.findViewById(R.id.textViewday);
			listItemView.time_toast = (TextView) convertView.findViewById(R.id.time_toast);
			listItemView.toast_content = (TextView) convertView.findViewById(R.id.toast_content);
			listItemView.toast_message = (TextView) convertView.findViewById(R.id.toast_message);
			listItemView.msg_toast = (ImageView) convertView.findViewById(R.id.msg_toast);
			listItemView.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
			listItemView.rightLayout = (RelativeLayout) convertView.findViewById(R.id.item_right);
			listItemView.item_right_txt.setText("删除");
			// The "createtime" text must match this pattern. A parse failure leaves createTime
			// null, which yields an empty age label.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式  	
			Date createTime = null;
			Date now = null;
			try {
				createTime = df.parse(((JSONObject) getItem(position)).getString("createtime"));
				now = new Date();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		     // Example: a difference of 95,400,000 ms gives 1 day, a remainder of 9,000,000 ms (2
		     // hours) and then 1,800,000 ms (30 minutes), so the label is "昨天". Any negative
		     // difference leaves days, hours and minutes all below 1 and shows "1分钟前".
		     long diff = createTime == null ? 0 : now.getTime() - createTime.getTime();//这样得到的差值是毫秒级别
		     long days = diff / (1000 * 60 * 60 * 24);//时间的差值     
		     long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);//时间的差值     
		     long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);//时间的差值     
			// Under 1 minute shows "1分钟前", under 1 hour shows minutes, under 1 day shows hours, 1
			// day shows "昨天", and 2 or more days shows the day count.
			if (createTime == null) {
				listItemView.time_toast.setText("");
			}else if (days<1) {
				if (hours<1) {
					if (minutes<1) {
						listItemView.time_toast.setText("1分钟前");
					}else{
						listItemView.time_toast.setText(minutes+"分钟前");
					}
				}else{
					listItemView.time_toast.setText(hours+"小时前");
				}
			}else if (days>=1&&days<2) {
				listItemView.time_toast.setText("昨天");
			}else if (days>=2) {
				listItemView.time_toast.setText(days+"天前");
			}
			try {
				// optString yields an empty label when "createtime" is absent. A missing "body"
				// throws before its setText, so that field keeps whatever text the view already
				// had.
				listItemView.textViewday.setText(((JSONObject) getItem(position)).optString("createtime"));
				listItemView.toast_content.setText(((JSONObject) getItem(position)).getString("body"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The id is read from the row when it is tapped. The delete request runs in the
			// handler, its "msg" is toasted, and shuaxin then reloads the whole list.
			listItemView.rightLayout.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		try {
            			String id = ((JSONObject) getItem(position)).getString("id");
            			Log.e("aaaaa", id);
						JSONObject rs = delete(id);
						Toast.makeText(SetToastActivity.this,
								rs.getString("msg"),
								Toast.LENGTH_SHORT).show();
						shuaxin();
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            });
			listItemView.toast_message.setText("系统消息");
			listItemView.msg_toast.setImageResource(R.drawable.tz1);
			return convertView;
		}

		/**
		 * Plain holder for one row's views; it is not attached to the row view.
		 */
		public class ListItemView {
			private TextView textViewday,item_right_txt,time_toast,toast_content,toast_message;
			private ImageView msg_toast;
			private RelativeLayout rightLayout;
		}
	}
}
