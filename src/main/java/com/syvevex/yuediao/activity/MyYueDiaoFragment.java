/*
 * Shows one user's profile together with a list of that user's activities, and picks the user from
 * the url_source extra. onCreate first binds every view field in getRadioButton, then resolves
 * user_id and loads a YueDiaolistFragment of type "1" into show1. MessageME then fetches the
 * profile through query() and fills the views. The tab labels either swap that fragment between
 * types "1" and "2" or open MyYuBaActivity. The isFocus and my_fans fields are read from the query
 * response, and the follow button then keeps them in step locally after each addGuanzhu or
 * deleteGuanzhu call.
 */
package com.syvevex.yuediao.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.topchuli.CircularImage;
import com.syvevex.yuediao.ui.BaseActivity;
import com.syvevex.yuediao.ui.ChatActivity;
import com.syvevex.yuediao.ui.LoginActivity;
import com.hyphenate.chat.EMClient;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyYueDiaoFragment extends BaseActivity {
	private TextView textname;
	private TextView textbirthday;
	private TextView textwechert;
	private TextView textqq;
	private TextView textphone;
	private TextView textdizhi;
	private TextView yd_xuanyan;
	private TextView textwork;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button wantbutton0;
	private Button wantbutton1;
	private Button wantbutton2;
	private Button wantbutton3;
	private Button wantbutton4;
	private ImageView ivGen;
	private TextView age;
	private TextView tx_fans;
	private TextView tx_guanzhu;
	private CircularImage ivhead3;
	private LinearLayout expand_value;
	private Button yuediao_zhankai;
	private Button follwButton;
	private Button chatButton;
	private RadioGroup tab_yd_menu;
	private Button levelButton;// 等级
	private String strSkills;
	private String[] skillArray;
	private TextView faqiyuediao;
	private TextView canyu;
	private TextView tadeyuba;
	private String url_source;
	private Spinner msgSpinner;
	/**
	 * The user whose profile is shown. It is the logged-in user by default, or the user_id extra
	 * when url_source is "fish_more". Every request and every fragment created here uses it.
	 */
	private String user_id;// 悦班id
	private TextView myyuediao_Back;
	/**
	 * Its parity drives expand_value. It starts odd at 1, so the first zhankai call makes it 2 and
	 * shows the panel, and the next call makes it 3 and hides it.
	 */
	private int buju = 1;
	private String my_fans;
	private ArrayAdapter<String> arr_adapter;
	private TextView tvUsername;
	private String[] message_list;
	/**
	 * Holds 1 when the query's isFocus field is "1", otherwise 0. The follow handler reads it to
	 * choose between deleteGuanzhu and addGuanzhu.
	 */
	private int isFocus = 0;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuediao_myyuba);
		getRadioButton();
		user_id = EMClient.getInstance().getCurrentUser();
		// getExtras() must return a bundle holding url_source, because the equals call below runs
		// on its value.
		url_source = getIntent().getExtras().getString("url_source");
		if (url_source.equals("fish_more")) {
			user_id = getIntent().getExtras().getString("user_id");
		}
		YueDiaolistFragment fragment = new YueDiaolistFragment();
		// Type "1" is the same list the first tab loads, so the screen opens in that tab's state.
		fragment.Type(user_id, "1");
		getFragmentManager().beginTransaction().replace(R.id.show1, fragment).commit();
		myyuediao_Back.setOnClickListener(new myonclick());
		yuediao_zhankai.setOnClickListener(new myonclick());
		follwButton.setOnClickListener(new myonclick());
		chatButton.setOnClickListener(new myonclick());
		// On one's own profile only the third tab's label changes; the tab still opens
		// MyYuBaActivity.
		if (user_id.equals(EMClient.getInstance().getCurrentUser())) {
			tadeyuba.setText("我的鱼吧");
		}
		// Runs the profile request on the calling thread. Any failure is caught inside MessageME.
		MessageME();
	}

	private void getRadioButton() {
		faqiyuediao = (TextView) findViewById(R.id.yd_faqiYuediao);
		canyu = (TextView) findViewById(R.id.yd_canyuYuediao);
		tadeyuba = (TextView) findViewById(R.id.yd_tadeyuba);
		faqiyuediao.setOnClickListener(lisenner);
		canyu.setOnClickListener(lisenner);
		tadeyuba.setOnClickListener(lisenner);
		age = (TextView) findViewById(R.id.age);
		tx_fans = (TextView) findViewById(R.id.tx_fans);
		tx_guanzhu = (TextView) findViewById(R.id.tx_guanzhu);
		ivhead3 = (CircularImage) findViewById(R.id.ivhead3);
		expand_value = (LinearLayout) findViewById(R.id.expand_value);
		yuediao_zhankai = (Button) findViewById(R.id.yuediao_zhankai);
		follwButton = (Button) findViewById(R.id.follwButton);
		chatButton = (Button) findViewById(R.id.chatButton);
		textname = (TextView) findViewById(R.id.yd_TextName);
		textwork = (TextView) findViewById(R.id.yd_textwrolk);
		textbirthday = (TextView) findViewById(R.id.yd_birthday);
		textwechert = (TextView) findViewById(R.id.yd_wechert);
		textqq = (TextView) findViewById(R.id.yd_QQ);
		textphone = (TextView) findViewById(R.id.yd_txetphone);
		textdizhi = (TextView) findViewById(R.id.yd_textdizhi);
		yd_xuanyan = (TextView) findViewById(R.id.yd_txxtxuanyan);
		button2 = (Button) findViewById(R.id.yb_button2);
		button3 = (Button) findViewById(R.id.yb_button3);
		button4 = (Button) findViewById(R.id.yb_button4);
		button5 = (Button) findViewById(R.id.yb_button5);
		button6 = (Button) findViewById(R.id.yb_button6);
		wantbutton0 = (Button) findViewById(R.id.ybwangt_bt0);
		wantbutton1 = (Button) findViewById(R.id.ybwangt_bt1);
		wantbutton2 = (Button) findViewById(R.id.ybwangt_bt2);
		wantbutton3 = (Button) findViewById(R.id.ybwangt_bt3);
		wantbutton4 = (Button) findViewById(R.id.ybwangt_bt4);
		ivGen = (ImageView) findViewById(R.id.yd_ivGen);
		tvUsername = (TextView) findViewById(R.id.yd_tvUsername);
		levelButton = (Button) findViewById(R.id.live);
		myyuediao_Back = (TextView) findViewById(R.id.myyuediao_Back);
	}

	/**
	 * Each tab recolors all three labels so that only the tapped one is green. The first two tabs
	 * replace the fragment in show1 with a new list of type "1" or "2". The third tab opens
	 * MyYuBaActivity for the same user instead of swapping fragments.
	 */
	public OnClickListener lisenner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yd_faqiYuediao:
				faqiyuediao.setTextColor(Color.parseColor("#2BA739"));
				canyu.setTextColor(Color.parseColor("#999999"));
				tadeyuba.setTextColor(Color.parseColor("#999999"));
				YueDiaolistFragment fragment1 = new YueDiaolistFragment();
				fragment1.Type(user_id, "1");
				Toast.makeText(MyYueDiaoFragment.this, "界面已更新！",
						Toast.LENGTH_SHORT).show();
				getFragmentManager().beginTransaction()
						.replace(R.id.show1, fragment1).commit();
				break;
			case R.id.yd_canyuYuediao:
				faqiyuediao.setTextColor(Color.parseColor("#999999"));
				canyu.setTextColor(Color.parseColor("#2BA739"));
				tadeyuba.setTextColor(Color.parseColor("#999999"));
				YueDiaolistFragment fragment2 = new YueDiaolistFragment();
				fragment2.Type(user_id, "2");
				Toast.makeText(MyYueDiaoFragment.this, "界面已更新！",
						Toast.LENGTH_SHORT).show();
				getFragmentManager().beginTransaction()
						.replace(R.id.show1, fragment2).commit();
				break;
			case R.id.yd_tadeyuba:
				faqiyuediao.setTextColor(Color.parseColor("#999999"));
				canyu.setTextColor(Color.parseColor("#999999"));
				tadeyuba.setTextColor(Color.parseColor("#2BA739"));
				Intent intent = new Intent(MyYueDiaoFragment.this, MyYuBaActivity.class);
				intent.putExtra("url_source", "fish_more");
				intent.putExtra("user_id", user_id);
				startActivity(intent);
				break;
			}
		}
	};
    /**
     * Reads data.isFocus, then the first element of data.user_info. Missing fields arrive as the
     * literal string "null" (and work as "0") and are shown as empty text. Any exception stops
     * filling at that point, so views after it keep their layout state.
     */
    private void MessageME()
    {
		try {

			JSONObject json = query();
			JSONObject jsonObject= json.getJSONObject("data");
			String isFocus=jsonObject.getString("isFocus");
			this.isFocus = "1".equals(isFocus) ? 1 : 0;
			if (this.isFocus==1){
				follwButton.setText("取消关注");
			}else{
				follwButton.setText("关注");
			}
			// From here on, jsonObject is the user record, not data.
			jsonObject = jsonObject.getJSONArray("user_info").getJSONObject(0);
			//根据用户id查询关注数和粉丝数
			tx_guanzhu.setText("关注 "+jsonObject.getString("my_focus"));
			// Kept as a string so the follow handler can adjust the count without fetching again.
			my_fans = jsonObject.getString("my_fans");
			tx_fans.setText("粉丝 "+my_fans);
			tvUsername.setText(jsonObject.getString("nickname"));
			textname.setText(jsonObject.getString("nickname"));
			if (!jsonObject.getString("birthday").equals("null")) {
				textbirthday.setText(jsonObject.getString("birthday"));
			} else {
				textbirthday.setText("");
			}
			if (!jsonObject.getString("qq").equals("null")) {
				textqq.setText(jsonObject.getString("qq"));
			} else {
				textqq.setText("");
			}
			textphone.setText(jsonObject.getString("mobile"));
			if (!jsonObject.getString("slogan").equals("null")) {
				yd_xuanyan.setText(jsonObject.getString("slogan"));
			} else {
				yd_xuanyan.setText("");
			}
			if (!jsonObject.getString("work").equals("0")) {
				textwork.setText(jsonObject.getString("work"));
			} else {
				textwork.setText("");
			}
			// 年龄
			String Strbirday = jsonObject.getString("birthday");
			// Age is shown only for a birthday that parses as yyyy-MM-dd. Otherwise the age view
			// is removed from the layout.
			if (!Strbirday.equals("null")) {
				SimpleDateFormat myFormatter = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date date = new Date();
				Date mydate = myFormatter.parse(Strbirday);
				int intage = getAgeByBirthday(mydate);
				age.clearAnimation();
				age.setVisibility(View.VISIBLE);
				age.setText(intage+"");
			} else {
				age.clearAnimation();
				age.setVisibility(View.GONE);
			}
			Picasso.with(this)
			.load(jsonObject.getString("top_pic"))
			.placeholder(R.drawable.aa1).error(R.drawable.aa1)
			.into(ivhead3);
			// The sex value picks the icon and the age color. A value other than the three checked
			// leaves ivGen as the layout set it.
			if (jsonObject.getString("sex").equals("男")) {
				ivGen.clearAnimation();
				ivGen.setVisibility(View.VISIBLE);
				ivGen.setImageResource(R.drawable.sy_29);
				age.setTextColor(Color.rgb(17, 152, 237));
			} else if (jsonObject.getString("sex").equals("女")) {
				ivGen.clearAnimation();
				ivGen.setVisibility(View.VISIBLE);
				ivGen.setImageResource(R.drawable.sy_18);
				age.setTextColor(Color.rgb(254, 110, 160));
			} else if (jsonObject.getString("sex").equals("null")) {
				ivGen.clearAnimation();
				ivGen.setVisibility(View.GONE);
			}
			levelButton.setText("     " + jsonObject.getString("level"));
			strSkills = jsonObject.getString("skills");
			// skills is a comma-separated list of codes 0 to 4, each making one of button2 to
			// button6 visible. For example, "0,3" shows button2 and button5. Codes outside 0 to 4
			// are ignored, and buttons are only shown here, never hidden.
			skillArray = strSkills.split(",");
			for (int i = 0; i < skillArray.length; i++) {
				if (skillArray[i].equals("0")) {
					button2.clearAnimation();
					button2.setVisibility(View.VISIBLE);
				}
				if (skillArray[i].equals("1")) {
					button3.clearAnimation();
					button3.setVisibility(View.VISIBLE);
				}
				if (skillArray[i].equals("2")) {
					button4.clearAnimation();
					button4.setVisibility(View.VISIBLE);
				}
				if (skillArray[i].equals("3")) {
					button5.clearAnimation();
					button5.setVisibility(View.VISIBLE);
				}
				if (skillArray[i].equals("4")) {
					button6.clearAnimation();
					button6.setVisibility(View.VISIBLE);
				}
			}

			// want_learn uses the same scheme, mapping codes 0 to 4 onto wantbutton0 to
			// wantbutton4.
			String want_learn=jsonObject.getString("want_learn");
			String [] wangs=want_learn.split(",");
			for (int i = 0; i < wangs.length; i++) {
				if (wangs[i].equals("0")) {
					wantbutton0.clearAnimation();
					wantbutton0.setVisibility(View.VISIBLE);
				}
				if (wangs[i].equals("1")) {
					wantbutton1.clearAnimation();
					wantbutton1.setVisibility(View.VISIBLE);
				}
				if (wangs[i].equals("2")) {
					wantbutton2.clearAnimation();
					wantbutton2.setVisibility(View.VISIBLE);
				}
				if (wangs[i].equals("3")) {
					wantbutton3.clearAnimation();
					wantbutton3.setVisibility(View.VISIBLE);
				}
				if (wangs[i].equals("4")) {
					wantbutton4.clearAnimation();
					wantbutton4.setVisibility(View.VISIBLE);
				}
			  }

			} catch (Exception e) {
				 e.printStackTrace();
				 Log.i("luo","异常");
				}
   		}

	// 查询用户信息
	private JSONObject query() throws Exception {
		// Posts action 1009 with the shown user as yueban_id and the logged-in user as user_id.
		// Appending "" turns a null id into the text "null". Network and JSON errors propagate to
		// MessageME.
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "1009");
		params.put("yueban_id", user_id + "");
		params.put("user_id", EMClient.getInstance().getCurrentUser() + "");
		String strResult = HttpUtil.postRequest("http://api.host.example/api/loader", params);
		return new JSONObject(strResult);
	}
	/**
	 * Action 1010 sends the shown user as user_id and the logged-in user as fans_id. deleteGuanzhu
	 * below swaps the roles, sending the logged-in user as user_id and the shown user as
	 * yueban_id.
	 */
	private JSONObject addGuanzhu() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "1010");
		params.put("user_id", user_id);
		params.put("fans_id",EMClient.getInstance().getCurrentUser());
		String strResult = HttpUtil.postRequest("http://api.host.example/api/loader", params);
		return new JSONObject(strResult);
	}
	private JSONObject deleteGuanzhu() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "1019");
		params.put("user_id", EMClient.getInstance().getCurrentUser());
		params.put("yueban_id", user_id);
		String strResult = HttpUtil.postRequest("http://api.host.example/api/loader", params);
		return new JSONObject(strResult);
	}



	/**
	 * An even buju shows expand_value and an odd one hides it. For example, after two calls buju
	 * is 3 and the panel is hidden again.
	 */
	private void zhankai() {
		buju++;
		if (buju % 2 == 0) {
			expand_value.clearAnimation();
			expand_value.setVisibility(View.VISIBLE);
		} else {
			expand_value.clearAnimation();
			expand_value.setVisibility(View.GONE);
		}
	}

	// 根据生日计算年龄
	public static int getAgeByBirthday(Date birthday) {
		// Takes the year difference and subtracts one when this year's birthday is still ahead,
		// meaning an earlier current month, or the same month with an earlier day. For example, a
		// difference of 30 with birth month 8 and current month 3 gives 29. The same month with
		// birth day 20 and current day 20 keeps 30.
		Calendar cal = Calendar.getInstance();
		if (cal.before(birthday)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthday);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		int age = yearNow - yearBirth;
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

	/**
	 * One class serves the back, expand, follow and chat views. onCreate creates a separate
	 * instance for each view, and the instances hold no state of their own.
	 */
	private class myonclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myyuediao_Back:
				MyYueDiaoFragment.this.finish();
				break;
			case R.id.yuediao_zhankai:
				// The color is chosen from buju before zhankai increments it. An odd value,
				// meaning the panel is about to open, gives red; an even value gives white.
				if (buju % 2 == 0) {
					yuediao_zhankai.setText("ta的信息");
					yuediao_zhankai.setTextColor(Color.rgb(255, 255, 255));
				} else {
					yuediao_zhankai.setText("ta的信息");
					yuediao_zhankai.setTextColor(Color.rgb(255, 0, 0));
				}
				zhankai();
				break;
			case R.id.follwButton:
				// Without a logged-in id, opens LoginActivity instead of sending any request.
				if (EMClient.getInstance().getCurrentUser() == null || TextUtils.isEmpty(EMClient.getInstance().getCurrentUser())) {
					Toast.makeText(MyYueDiaoFragment.this,"请先登录",Toast.LENGTH_SHORT).show();
					Intent intentLogin = new Intent(MyYueDiaoFragment.this, LoginActivity.class);
					startActivity(intentLogin);
				} else {
					if (TextUtils.equals(user_id, EMClient.getInstance().getCurrentUser())){
						Toast.makeText(MyYueDiaoFragment.this,"不能关注自己",Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						// The request is chosen from the local isFocus. The label, isFocus and the
						// fans count change only when success is 1, while the server's msg is
						// toasted either way. For example, a successful add turns my_fans "12"
						// into "13".
						if (isFocus==1){
							JSONObject json=deleteGuanzhu();
							int success= json.getInt("success");
							if (success == 1) {
								isFocus=0;
								follwButton.setText("关注");
								my_fans=String.valueOf(Integer.valueOf(my_fans) - 1);
								tx_fans.setText("粉丝 "+my_fans);
							}
							Toast.makeText(MyYueDiaoFragment.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
						}else{
							JSONObject json= addGuanzhu();
							int success= json.getInt("success");
							if (success == 1) {
								isFocus=1;
								follwButton.setText("取消关注");
								my_fans=String.valueOf(Integer.valueOf(my_fans) + 1);
								tx_fans.setText("粉丝 "+my_fans);
							}
							Toast.makeText(MyYueDiaoFragment.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.chatButton:

				// Opens ChatActivity with the shown user's id as userId, except on one's own
				// profile.
				if (TextUtils.equals(user_id, EMClient.getInstance().getCurrentUser())){
					Toast.makeText(MyYueDiaoFragment.this,"不能和自己聊天",Toast.LENGTH_SHORT).show();
					return;
				}
				startActivity(new Intent(MyYueDiaoFragment.this, ChatActivity.class)
						.putExtra("userId", user_id));
				break;
			default:
				break;
			}
		}
	}

}
