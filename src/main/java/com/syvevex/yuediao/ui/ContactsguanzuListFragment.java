/*
 * Lists the users tied to the signed-in chat user through the loader action "1014" and shows them
 * as rows. onCreateView only inflates the view and finds the list. onActivityCreated reads the
 * current user id and calls getData, which posts through getJsonString and converts each element
 * of the "data" array into a string map. That list is handed to ListCoachAdapter, and the row
 * click listener reads the same list object by position. Each row shows avatar, nickname, level,
 * address, skill buttons and an age from getAgeByBirthday.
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

/**
 * 联系人列表页
 * 
 */
public class ContactsguanzuListFragment extends Fragment {

	/**
	 * Current chat user id; empty until onActivityCreated fills it, then sent as user_id.
	 */
	private String userId = "";
	/**
	 * Shared with the adapter: the adapter draws these maps and the row click handler looks up ids
	 * in this same list.
	 */
	private ArrayList<HashMap<String, String>> hashMap = null;
	private ListCoachAdapter listCoachAdapter = null;
	private Context context = null;
	/**
	 * Avatar loader read by getView; it is set before the adapter is attached, so it exists before
	 * the first row is drawn.
	 */
	private AsyImage asyImage = null;

	private ListView mlistView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.em_contacts_header_user_fenslist,
				container, false);

		// Stored so onActivityCreated, which runs later, can set the adapter.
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

		// Loaded right here in the callback, so the adapter is built over a finished list, or an
		// empty one after a failure; the empty list from the line above is discarded.
		hashMap = getData("1014", userId); //获取关注列表

		listCoachAdapter = new ListCoachAdapter(getActivity(), hashMap);
		mlistView.setAdapter(listCoachAdapter);



	}

	/**
	 * All exceptions are dropped, so the caller receives whatever rows were added before a
	 * failure. For example, a "" body from getJsonString makes new JSONObject("") throw, giving an
	 * empty list, and a missing key in the fourth element leaves three rows.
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
						// Every key stores the string getString returns; Android's org.json turns
						// a JSON null into the text "null", which getView checks for birthday.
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
	 * Posts action and user_id as parameters and returns the body; if the post throws, the error
	 * is printed and "" comes back.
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
	 * Opens GroupsActivity when the view with id application_item is clicked; any other id does
	 * nothing.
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
	 * getItem and getItemId return constants, so rows are told apart only by the position tag
	 * getView stores.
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
			// Inflation, holder lookup and the click listener are done once per new row; a
			// recycled row gets its holder from the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.em_contacts_herd, null);

				holder.button1 = (Button) convertView.findViewById(R.id.button1);
				holder.button2 = (Button) convertView.findViewById(R.id.button2);
				holder.button3 = (Button) convertView.findViewById(R.id.button3);
				holder.button4 = (Button) convertView.findViewById(R.id.button4);
				holder.button5 = (Button) convertView.findViewById(R.id.button5);


				holder.txt_age = (TextView) convertView.findViewById(R.id.txt_age);

				holder.txtadd = (TextView) convertView.findViewById(R.id.txtadd);

				holder.cover_user_photo = (CircularImage) convertView
						.findViewById(R.id.cover_user_photo);
				holder.txtnickname = (TextView) convertView
						.findViewById(R.id.txtnickname);
				holder.btnAge = (Button) convertView.findViewById(R.id.btnage);
				holder.txtlevel = (Button) convertView.findViewById(R.id.txtlevel);

				holder.fansLayuot = (RelativeLayout) convertView
						.findViewById(R.id.fansLayout);

				// Set once per inflated row, so it reads the position from the tag instead of
				// capturing it, and a reused row opens the user now shown in it.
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
			// Updated on every bind, including reuse, so the click listener sees the current
			// position.
			holder.fansLayuot.setTag(R.id.fansLayout, position);

			if (hashMaps.size() > 0) {

				String strUrl = hashMaps.get(position).get("top_pic");
				asyImage.LoadImage(strUrl, holder.cover_user_photo);

				String strnickname = hashMaps.get(position).get("nickname");
				holder.txtnickname.setText(strnickname);

				String strlevel = hashMaps.get(position).get("level");
				holder.txtlevel.setText("    " + strlevel);

                String strsex = hashMaps.get(position).get("sex");//性别

                String Strbirthday = hashMaps.get(position).get("birthday");//生日

                String add = hashMaps.get(position).get("add");
                holder.txtadd.setText(add);

                // An empty skills value splits into one empty string, which matches no code and
                // leaves every button hidden.
                String[] skills = hashMaps.get(position).get("skills").split(",");

				// 根据技能编号显示对应按钮
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.button3.setVisibility(View.GONE);
				holder.button4.setVisibility(View.GONE);
				holder.button5.setVisibility(View.GONE);
				// Hiding all buttons first clears what a recycled row showed before. Codes "0" to
				// "4" select button1 to button5, so "1,4" shows button2 and button5.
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
				// Reset on each bind, together with the age text above, so a reused row drops the
				// last user's badge.
				holder.btnAge.setBackgroundResource(R.drawable.chat_boy);
				// A JSON null birthday arrives as "null"; then no age is computed and only the
				// badge is made visible, with the age text left empty.
				if (!Strbirthday.equals("null")) {
					try {
						SimpleDateFormat myFormatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						java.util.Date birthdayDate = new Date();
						// Only a leading yyyy-MM-dd is read, and any trailing text is ignored. A
						// value that does not begin with that pattern throws ParseException, which
						// is logged, and the age text stays empty.
						birthdayDate = myFormatter.parse(Strbirthday);
						int age = ContactsguanzuListFragment.getAgeByBirthday(birthdayDate);
						holder.txt_age.setText(age+"");
						// Only "男" or "女" sets the badge background. Any other sex value leaves the
						// default one.
						if(strsex.equals("男")){
							holder.btnAge.setBackgroundResource(R.drawable.chat_boy);
						}else if (strsex.equals("女")) {
							holder.btnAge.setBackgroundResource(R.drawable.chat_gril);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else {
					holder.btnAge.setVisibility(View.VISIBLE);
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
		// The result is the year difference, reduced by one while this year's birthday is still
		// ahead. For example, born month 8 day 3 and checked on month 7 day 30 twenty years later
		// gives 20, then 7 < 8, so 19; checked on month 8 day 3 it stays 20.
		Calendar cal = Calendar.getInstance();
		if (cal.before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		// The Calendar is reused for the birth fields, so the current fields must be read out
		// before this call.
		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;

		// A later birth month lowers the age; in the same month only a birth day still ahead
		// lowers it.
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
