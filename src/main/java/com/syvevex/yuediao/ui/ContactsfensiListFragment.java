/*
 * Shows a list of other users for the signed-in chat user, fetched with the loader action "1015".
 * onCreateView inflates the view. onActivityCreated then reads the current user id and calls
 * getData, which posts through getJsonString and turns the "data" array into one map of strings
 * per user. That list goes to ListCoachAdapter. The fragment field and the adapter hold the same
 * list object, and row clicks look users up in it by position. The adapter draws the avatar,
 * nickname, level, address, skill buttons and an age badge computed by getAgeByBirthday.
 */
package com.syvevex.yuediao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.activity.MyYueDiaoFragment;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.topchuli.CircularImage;
import com.syvevex.yuediao.utils.AsyImage;
import com.hyphenate.chat.EMClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsfensiListFragment extends Fragment {

	/**
	 * Id of the signed-in user from the chat client; it stays empty until onActivityCreated and is
	 * sent as user_id.
	 */
	private String userId = "";
	/**
	 * One map per user with keys id, top_pic, birthday, sex, level, nickname, add and skills; the
	 * adapter draws from this same list and the row click listener indexes into it.
	 */
	private ArrayList<HashMap<String, String>> hashMap = null;
	private ListCoachAdapter listCoachAdapter = null;
	private Context context = null;
	/**
	 * Avatar loader used inside getView; it is created before the adapter is attached, so it
	 * exists before any row is drawn.
	 */
	private AsyImage asyImage = null;

	private ListView mlistView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.em_contacts_header_user_fenslist,
				container, false);


		// Kept so onActivityCreated, which runs after this method, can attach the adapter.
		mlistView = (ListView) view.findViewById(R.id.mlistView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 获取当前用户的UserId
		userId = EMClient.getInstance().getCurrentUser();
		asyImage = new AsyImage();
		hashMap = new ArrayList<HashMap<String, String>>();

		// The request is made directly in this callback, so the list is complete, or empty after a
		// failure, before the adapter is built; the empty list created just above is replaced.
		hashMap = getData("1015", userId); // 获取粉丝列表

		listCoachAdapter = new ListCoachAdapter(getActivity(), hashMap);
		mlistView.setAdapter(listCoachAdapter);

	}


	/**
	 * Any exception is swallowed, so the caller gets the rows collected so far, possibly none. For
	 * example, if getJsonString returns "" after a network error, new JSONObject("") throws and an
	 * empty list comes back; a missing key in element 3 returns only elements 0 to 2.
	 */
	private ArrayList<HashMap<String, String>> getData(String action,
			String userId) {

		ArrayList<HashMap<String, String>> hashMap = new ArrayList<HashMap<String, String>>();
		try {
			String strJson = this.getJsonString(action, userId);

			if (strJson != null) {

				JSONObject mobjectJson = new JSONObject(strJson);
				JSONArray jsonArray = mobjectJson.getJSONArray("data");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject objectJson = jsonArray.getJSONObject(i);

						HashMap<String, String> mHashMap = new HashMap<String, String>();
						// Each key ends up holding the string getString returns; with Android's
						// org.json a JSON null comes back as the text "null", which getView tests
						// for birthday.
						mHashMap.put("id",
								String.valueOf(objectJson.getString("id") != "" ? objectJson
										.getString("id") : ""));
						mHashMap.put("top_pic", String
								.valueOf(objectJson.getString("top_pic") != "" ? objectJson
										.getString("top_pic") : ""));
						mHashMap.put("birthday", String
								.valueOf(objectJson.getString("birthday") != "" ? objectJson
										.getString("birthday") : ""));
						mHashMap.put("sex", String
								.valueOf(objectJson.getString("sex") != "" ? objectJson
										.getString("sex") : ""));
						mHashMap.put("level", String
								.valueOf(objectJson.getString("level") != "" ? objectJson
										.getString("level") : ""));
						mHashMap.put("nickname", String
								.valueOf(objectJson.getString("nickname") != "" ? objectJson
										.getString("nickname") : ""));
						mHashMap.put("add", String
								.valueOf(objectJson.getString("add") != "" ? objectJson
										.getString("add") : ""));
						mHashMap.put("skills", String
								.valueOf(objectJson.getString("skills") != "" ? objectJson
										.getString("skills") : ""));

						hashMap.add(mHashMap);
					}
				}
			}

		} catch (Exception e) {
		}
		return hashMap;
	}

	/**
	 * Sends action and user_id as request parameters and returns the response body; if the post
	 * throws, the error is printed and "" is returned.
	 */
	private String getJsonString(String action, String user_id) {
		String strJson = "";
		// 使用Post方式
		String strUrl = "http://api.example/api/loader";

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", action);
		map.put("user_id", user_id);
		
		try {
			strJson = HttpUtil.postRequest(strUrl, map);
		} catch (Exception er) {
			er.printStackTrace();
		}
		return strJson;
	}


	/**
	 * Starts GroupsActivity for a click on the view with id application_item and ignores other
	 * ids.
	 */
	protected class HeaderItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.application_item:
				startActivity(new Intent(getActivity(), GroupsActivity.class));
				break;

			default:
				break;
			}
		}

	}


	/**
	 * getItem and getItemId return fixed values, so a row is identified only by the position tag
	 * set in getView.
	 */
	public class ListCoachAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, String>> hashMaps = null;
		private ViewHolder holder;
		private Context context;

		public ListCoachAdapter(Context context,
				ArrayList<HashMap<String, String>> hashMaps) {
			this.context = context;
			this.hashMaps = hashMaps;
		}

		@Override
		public int getCount() {
			return hashMaps.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {
			// Inflation, holder lookup and the click listener happen only for a new row; recycled
			// rows get the holder back from the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.em_contacts_herd, null);

				holder.button1 = (Button) convertView.findViewById(R.id.button1);
				holder.button2 = (Button) convertView.findViewById(R.id.button2);
				holder.button3 = (Button) convertView.findViewById(R.id.button3);
				holder.button4 = (Button) convertView.findViewById(R.id.button4);
				holder.button5 = (Button) convertView.findViewById(R.id.button5);

				holder.txtadd = (TextView) convertView.findViewById(R.id.txtadd);
				holder.txt_age = (TextView) convertView.findViewById(R.id.txt_age);
				holder.cover_user_photo = (CircularImage) convertView
						.findViewById(R.id.cover_user_photo);
				holder.txtnickname = (TextView) convertView
						.findViewById(R.id.txtnickname);
				holder.btnAge = (Button) convertView.findViewById(R.id.btnage);
				holder.txtlevel = (Button) convertView.findViewById(R.id.txtlevel);

				holder.fansLayuot = (RelativeLayout) convertView
						.findViewById(R.id.fansLayout);

				// Attached once per inflated row, so it reads the position from the tag rather
				// than capturing it, and a recycled row opens the user it now shows.
				holder.fansLayuot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						String strUser_id = hashMap.get((Integer) view.getTag(R.id.fansLayout)).get("id");

						Intent intent = new Intent(getActivity(),
								MyYueDiaoFragment.class);
						intent.putExtra("url_source", "fish_more");
						intent.putExtra("user_id", strUser_id);
						startActivity(intent);

					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Refreshed on every bind, including reuse, so the click listener sees this row's
			// position.
			holder.fansLayuot.setTag(R.id.fansLayout, position);

			if (hashMaps.size() > 0) {

				String strUrl = hashMaps.get(position).get("top_pic");
				asyImage.LoadImage(strUrl, holder.cover_user_photo);

				String strnickname = hashMaps.get(position).get("nickname");
				holder.txtnickname.setText(strnickname);

				String strlevel = hashMaps.get(position).get("level");
				holder.txtlevel.setText("    " + strlevel);


				String strsex=hashMaps.get(position).get("sex");//性别

				String Strbirthday = hashMaps.get(position).get("birthday");//生日

				String add = hashMaps.get(position).get("add");
				holder.txtadd.setText(add);

				// An empty skills value splits to one empty string, which matches no code, so all
				// five buttons stay hidden.
				String[] skills = hashMaps.get(position).get("skills").split(",");

				// 根据技能编号显示对应按钮
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.button3.setVisibility(View.GONE);
				holder.button4.setVisibility(View.GONE);
				holder.button5.setVisibility(View.GONE);
				// Buttons are hidden first because a recycled row keeps the previous user's
				// visibility. Codes "0" to "4" map to button1 to button5, so "0,3" shows button1
				// and button4.
				for (int i = 0; i < skills.length; i++) {
					if (skills[i].equals("0")) {
						holder.button1.clearAnimation();
						holder.button1.setVisibility(View.VISIBLE);

					}
					if (skills[i].equals("1")) {
						holder.button2.clearAnimation();
						holder.button2.setVisibility(View.VISIBLE);

					}
					if (skills[i].equals("2")) {
						holder.button3.clearAnimation();
						holder.button3.setVisibility(View.VISIBLE);

					}
					if (skills[i].equals("3")) {
						holder.button4.clearAnimation();
						holder.button4.setVisibility(View.VISIBLE);

					}
					if (skills[i].equals("4")) {
						holder.button5.clearAnimation();
						holder.button5.setVisibility(View.VISIBLE);

					}
				}

				//显示年龄
				holder.txt_age.setText("");
				// Reset on each bind, with the age text above, so a reused row does not keep the
				// previous user's badge.
				holder.btnAge.setBackgroundResource(R.drawable.chat_boy);
				// A JSON null birthday arrives as the text "null"; then no age is computed and
				// only the age text is made visible, still empty.
				if (!Strbirthday.equals("null")) {
					try {
						SimpleDateFormat myFormatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						java.util.Date birthdayDate = new Date();
						// parse reads a leading yyyy-MM-dd and ignores any trailing text, such as
						// a time. Text that does not start with that pattern throws
						// ParseException, which is only logged, so the age text stays empty.
						birthdayDate = myFormatter.parse(Strbirthday);
						int age = ContactsfensiListFragment.getAgeByBirthday(birthdayDate);
						holder.txt_age.setText(age+"");
						// Only the exact values "男" and "女" change the badge background. Any other
						// value keeps the default one.
						if(strsex.equals("男")){
							holder.btnAge.setBackgroundResource(R.drawable.chat_boy);
						}else if (strsex.equals("女")) {
							holder.btnAge.setBackgroundResource(R.drawable.chat_gril);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else {
					holder.txt_age.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		private class ViewHolder {

			CircularImage cover_user_photo;
			TextView txtnickname, txtaddress,txt_age,txtadd;
			Button btnAge,button1,button2,button3,button4,button5;
			Button txtlevel;
			RelativeLayout fansLayuot;
		}
	}

	/**
	 * 根据生日来计算周岁年龄
	 */
	public static int getAgeByBirthday(Date birthDay) {
		// Age is the year difference, minus one when this year's birthday is still ahead. For
		// example, born month 5 day 20 and checked on month 5 day 10 thirty years later gives 30,
		// then 10 < 20, so 29; checked on month 6 day 1 it stays 30.
		Calendar cal = Calendar.getInstance();
		if (cal.before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		// The same Calendar is reused for the birth fields, so the current fields must be read out
		// first.
		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;

		// A later birth month lowers the age; the same month lowers it only while the birth day is
		// still ahead.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				age--;
			}
		}

		return age;
	}


}
