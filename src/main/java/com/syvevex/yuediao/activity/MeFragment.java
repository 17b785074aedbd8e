/*
 * Builds the profile screen in two stages: onActivityCreated binds every view once and wires the
 * menu rows to their screens, then onResume resets the views and, only when a user is logged in,
 * sends a profile request whose callback writes the answer into those views. The view fields bound
 * by initView are shared by initViewValues and setViewValues, so initView must run before either
 * of them. The last certification flag from the server is kept in is_cert and decides what the
 * real-name row does when tapped. getAgeByBirthday turns the stored birthday into whole years for
 * the age label.
 */
package com.syvevex.yuediao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.DemoHelper;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.task.RequestData;
import com.syvevex.yuediao.topchuli.CircularImage;
import com.syvevex.yuediao.ui.LoginActivity;
import com.syvevex.yuediao.utils.AsyImage;
import com.hyphenate.chat.EMClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile tab. Each time it resumes it resets its views to the logged-out look; with a logged-in
 * user it then fetches that user's record and fills the header, counters, skills and gender views
 * from it.
 */
public class MeFragment extends Fragment {

	private TextView  tb_setting, img_MyMessage,img_myyuba;
	public static Boolean isFirst = true;

	private RelativeLayout tb_name, tb_toast ,changePsd, me_set,myzhuangh;
	/**
	 * is_cert keeps the raw text of the last loaded is_cert field; initViewValues does not reset
	 * it, so it holds the previous profile's value until a new one arrives.
	 */
	private String is_cert, strSkills;
	private TextView tv_wodediaodiao;

	private Button yb7;
	private CircularImage ivhead2;
	private ImageView ivGen;
	private TextView tVscore, tvUsername, myage, renzheng;
	private Button btguanzhu, btfans, button2, button3, button4, button5, button6;
	private String[] skillCodes;

	/**
	 * Created in onActivityCreated and used by setViewValues to load the header picture from the
	 * profile's top_pic address.
	 */
	private AsyImage asyImage = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yuediao_me, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		asyImage = new AsyImage();

		// Views are bound here rather than in onCreateView because initView reads them through
		// getView(), which is only set after onCreateView returns; onResume runs after this and
		// needs every field bound.
		initView();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this tab, so the views are reset and the profile is refetched
		// each time rather than cached.
		Log.i("luo","-----me---onResume()-----");
		// Resetting first means a logged-out user, a failed request or an empty answer shows the
		// default texts rather than the previous profile.
		initViewValues();
		// 判断是否登录,
		if (isLogin()) {
			// When no one is logged in, isLogin has already opened the login screen and no request
			// is sent; coming back from that screen resumes this fragment and repeats the check.
			MessageME();
		}

	}
	
	void initView() {

		// 头像
		ivhead2 = (CircularImage) getView().findViewById(R.id.ivhaed2);
		// 点击头像时检查登录
		ivhead2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The result is ignored: a logged-in user sees nothing happen, otherwise the login
				// screen opens.
				isLogin();
			}
		});

		// 年龄
		myage = (TextView) getView().findViewById(R.id.myage);

		tvUsername = (TextView) getView().findViewById(R.id.tvUsername);
		// 是否实名
		renzheng = (TextView) getView().findViewById(R.id.renzheng);
		// 性别
		ivGen = (ImageView) getView().findViewById(R.id.ivGenww);
		// 积分
		tVscore = (TextView) getView().findViewById(R.id.tVscore);
		// 余币
		yb7 = (Button) getView().findViewById(R.id.live);
		// 关注
		btguanzhu = (Button) getView().findViewById(R.id.bt_guanzhu);
		// 粉丝
		btfans = (Button) getView().findViewById(R.id.btfans);
		// 所做技能
		button2 = (Button) getView().findViewById(R.id.button2);
		button3 = (Button) getView().findViewById(R.id.button3);
		button4 = (Button) getView().findViewById(R.id.button4);
		button5 = (Button) getView().findViewById(R.id.button5);
		button6 = (Button) getView().findViewById(R.id.button6);

		// 我的账户
		myzhuangh = (RelativeLayout) getView().findViewById(R.id.myzhanghu);
		myzhuangh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(),MybankActivity.class));
			}
		});

		// 设置弹渲信息
		tb_toast = (RelativeLayout) getView().findViewById(R.id.my_TOST);
		tb_toast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SetToastActivity.class));
			}
		});
		// 我的约钓
		tv_wodediaodiao = (TextView) getView().findViewById(R.id.tv_wodediaodiao);
		tv_wodediaodiao.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyYueDiaoFragment.class);
				intent.putExtra("url_source", "me");
				startActivity(intent);
			}
		});
		// 是否实名
		tb_name = (RelativeLayout) getView().findViewById(R.id.real_name1);
		tb_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the literal texts false and true act; any other value, including null
				// before the first profile loads, makes the tap do nothing.
				if ("false".equals(is_cert)) {
					startActivity(new Intent(getActivity(),RealNameActivity.class));
				} else if ("true".equals(is_cert)) {
					Toast.makeText(getActivity(), "已通过认证", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// 点击 基本信息
		img_MyMessage = (TextView) getView().findViewById(R.id.tv_jibenxinxi);
		img_MyMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),MyMessageActivity.class));
			}
		});
		// 修改密碼
		changePsd = (RelativeLayout) getView().findViewById(R.id.changePsd);
		changePsd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),PassWorldActivity.class));
			}
		});

		
		// 我的鱼吧
		img_myyuba = (TextView) getView().findViewById(R.id.tv_wodeyuba);
		img_myyuba.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyYuBaActivity.class);
				intent.putExtra("url_source", "me");
				startActivity(intent);
			}
		});
		// 设置
		me_set = (RelativeLayout) getView().findViewById(R.id.me_set);
		me_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SettingActivity.class));
			}
		});

	}

	/**
	 * Returns true with no side effect when logged in; otherwise starts LoginActivity for a result
	 * with request code 1111 and returns false, so one call gives callers both the check and the
	 * redirect.
	 */
	public boolean isLogin(){
		boolean loggedIn = true;
		if(!DemoHelper.getInstance().isLoggedIn()){
			loggedIn= false;
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivityForResult(intent, 1111);
		}
		return loggedIn;
	}
	
	
	/**
	 * 初始化试图内容
	 */
	void initViewValues() {

		// Age, gender and all five skill buttons are hidden here so that setViewValues only has to
		// show the ones the profile calls for.
		ivGen.clearAnimation();
		ivGen.setVisibility(View.GONE);
		myage.clearAnimation();
		myage.setVisibility(View.GONE);
		button2.clearAnimation();
		button3.clearAnimation();
		button4.clearAnimation();
		button5.clearAnimation();
		button6.clearAnimation();
		button2.setVisibility(View.GONE);
		button3.setVisibility(View.GONE);
		button4.setVisibility(View.GONE);
		button5.setVisibility(View.GONE);
		button6.setVisibility(View.GONE);
		btguanzhu.setText("关注 " + "0");
		btfans.setText("粉丝 " + "0");
		renzheng.setText("未认证");
		tvUsername.setText("登录更多精彩");
		tVscore.setText("积分 " +"0");
		yb7.setText("     "+"0");

		// Clears both a bitmap and a resource so the previous picture is gone whichever way it was
		// set; resource 0 sets no drawable.
		ivhead2.setImageBitmap(null);
		ivhead2.setImageResource(0);
	}

	/**
	 * 显示试图的值
	 * 
	 * @param jsonObjectRet
	 *            用户信息
	 */
	void setViewValues(JSONObject jsonObjectRet) {
		// A null profile leaves the views exactly as initViewValues left them.
		if (jsonObjectRet == null) {
			return;
		}
		// Fields are read one after another, so a missing key throws JSONException and stops the
		// method there: views already written keep their new values and the rest keep their reset
		// defaults.
		try {
			JSONObject jsonObject = jsonObjectRet;

			is_cert = jsonObject.getString("is_cert");

			// Only the literal texts false and true change the label; any other value keeps the
			// text initViewValues wrote.
			if (is_cert.equals("false")) {
				renzheng.setText("未认证");
			} else if (is_cert.equals("true")) {
				renzheng.setText("已认证");
			}

			// 关注
			btguanzhu.setText("关注 " + jsonObject.getString("my_focus"));
			// 粉丝
			btfans.setText("粉丝 " + jsonObject.getString("my_fans"));

			// 用户名
			tvUsername.setText(jsonObject.getString("nickname"));

			// 能做的技能
			strSkills = jsonObject.getString("skills");

			String Strbirday = jsonObject.getString("birthday");
			// A JSON null birthday reads back through getString as the text null and keeps the age
			// hidden. Any other text must match yyyy-MM-dd, or parse throws ParseException and the
			// picture, skills, gender, score and level are not filled.
			if (!Strbirday.equals("null"))// 如果不是空值,就设置出生日,算出年龄
			{

				// 用SimpleDateFormat类,以yyyy-MM-dd 的格式保存日期
				SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
				// new 一个date
				Date date = new Date();
				// 把日期格式化
				Date mydate = myFormatter.parse(Strbirday);
				// 根据出生日期算出年龄
				int age = getAgeByBirthday(mydate);

				// 设置年龄
				myage.setText("" + age);
				myage.clearAnimation();
				myage.setVisibility(View.VISIBLE);
			}else {
				myage.clearAnimation();
				myage.setVisibility(View.GONE);
			}
			
			String strUrl = jsonObject.getString("top_pic");
			
			asyImage.LoadImage(strUrl, ivhead2);


			// 把String 按","截取的值存到数组skillCodes
			skillCodes = strSkills.split(",");

			for (int i = 0; i < skillCodes.length; i++) {

				if (skillCodes[i].equals("0")) {
					button2.clearAnimation();
					button2.setVisibility(View.VISIBLE);
				}

				if (skillCodes[i].equals("1")) {
					button3.clearAnimation();
					button3.setVisibility(View.VISIBLE);
				}

				if (skillCodes[i].equals("2")) {
					button4.clearAnimation();
					button4.setVisibility(View.VISIBLE);
				}

				if (skillCodes[i].equals("3")) {
					button5.clearAnimation();
					button5.setVisibility(View.VISIBLE);
				}

				if (skillCodes[i].equals("4")) {
					button6.clearAnimation();
					button6.setVisibility(View.VISIBLE);
				}

			}

			// 性别

			if (jsonObject.getString("sex").equals("男")) {
				// Male: icon sy_29 and a blue age label.
				ivGen.clearAnimation();
				ivGen.setVisibility(View.VISIBLE);
				// 年龄的颜色为蓝色
				myage.setTextColor(Color.rgb(17, 152, 237));
				ivGen.setImageResource(R.drawable.sy_29);

			} else if (jsonObject.getString("sex").equals("女")) {
				ivGen.clearAnimation();
				ivGen.setVisibility(View.VISIBLE);
				ivGen.setImageResource(R.drawable.sy_18);
				// 年龄的颜色为粉色
				myage.setTextColor(Color.rgb(254, 110, 160));
			}else {
				// Values other than 男 and 女 never touch the age colour, so it keeps the colour
				// from the last profile that had one of them; a value that is neither null nor a
				// known sex leaves the icon hidden from the reset.
				if (jsonObject.getString("sex").equals("null")) {
					ivGen.clearAnimation();
					ivGen.setVisibility(View.GONE);
				}
			}
			// 积分
			tVscore.setText(jsonObject.getString("score") + "积分");

			// 余币
			yb7.setText("     "+jsonObject.getString("level"));

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Delegates to query; onResume calls it only after isLogin has returned true.
	 */
	private void MessageME() {

		query();
	}

	/**
	 * 查询用户信息
	 */
	private void query() {
		// The chat client's current user name is sent as user_id, and action 1008 selects the
		// profile query; execute sends it and the answer arrives in onComplete.
		String user_id = EMClient.getInstance().getCurrentUser();
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "1008");
		map.put("user_id", user_id);

		RequestData req = new RequestData(new RequestData.AsyncCallback() {
			@Override
			public void onComplete(JSONObject jsonObjectReturn) {

				if (jsonObjectReturn != null) {

					try {

						// The user record is the first element of the data array; an empty array
						// makes get(0) throw JSONException, which is caught and leaves the views
						// reset.
						JSONArray jsonArrayData = jsonObjectReturn.getJSONArray("data");
						JSONObject jsonObjectUser = (JSONObject) jsonArrayData.get(0);

						// The record is also kept on the application object with loginStatus 1, so
						// it outlives this fragment.
						DemoApplication.getInstance().loginStatus = 1;
						DemoApplication.getInstance().userJson = jsonObjectUser;

						setViewValues(jsonObjectUser);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, map);
		req.execute();
	}

	/**
	 * Counts whole years between the birthday and now: the difference of calendar years, minus one
	 * when this year's birthday has not yet been reached.
	 */
	public static int getAgeByBirthday(Date birthday) {

		Calendar cal = Calendar.getInstance();
		if (cal.before(birthday)) { // 出生日期晚于当前时间, 无法计算
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
		}

		int yearNow = cal.get(Calendar.YEAR); // 当前年份
		int monthNow = cal.get(Calendar.MONTH); // 当前月份
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期
		// The same Calendar is reused for the birthday, so the current year, month and day must be
		// read before this line.
		cal.setTime(birthday);

		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH);
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth; // 计算整岁数
		
		// Example: 30 calendar years apart, birthday on the 15th of the current month and today
		// the 10th: months are equal, the day is earlier, so age drops to 29; on the 15th itself
		// the day test fails and age stays 30.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) // 如果生日在当前月份的未来日期, 则减一
					age--;
			} else {
				age--; // 如果生日在当前月份之后, 则减一
			}
		}

		return age;
	}

}
