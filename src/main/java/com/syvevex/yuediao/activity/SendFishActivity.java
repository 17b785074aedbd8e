/*
 * Reads the trip type from preferences and uses it to pick the screen title. The two time fields
 * open a date dialog and then a time dialog, and the amount field is enabled only while "统收" is
 * checked. On send, sendFish reads every field and checks them in a fixed order, stopping at the
 * first problem with a toast. Only when all checks pass does it build the 2001 parameters and post
 * them. The send button stays disabled until the reply arrives, and the screen closes only when
 * success is 1.
 */
package com.syvevex.yuediao.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.task.RequestData;
import com.syvevex.yuediao.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Publish a trip (发布约钓). The trip type is the one IndexFragment stored under
 * "mainfayuediaoIndex"/"fayuediaokey" before starting this screen; the city is
 * IndexFragment.cityStr. Every required field is checked before anything is sent; the form goes
 * out as action 2001 and on success the screen shows the server's msg and closes.
 */
public class SendFishActivity extends BaseActivity {

	private EditText chufadian;// 出发点
	private EditText mudidi;// 目的地 (the trip's title)
	private TextView startTime;
	private TextView endTime;
	private EditText connet;// 详情
	/**
	 * A box's index in this array is the code sent, e.g. checking checkbox1 and checkbox3 gives
	 * fish_mode "1,3".
	 */
	private CheckBox[] fishModes;// 钓法 codes "0".."4"
	private RadioButton radiobutton2;// 费用AA, cope_mode "1"
	private RadioButton tongshou;// 费用统收, cope_mode "0"
	private EditText ed_qian;
	private Button send;
	/**
	 * "xiuxian" when nothing is stored; the title treats any value other than "liangan" or
	 * "jingji" as 野钓.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuediao_8fayuediao);
		type = getSharedPreferences("mainfayuediaoIndex", Context.MODE_PRIVATE)
				.getString("fayuediaokey", "xiuxian");

		TextView back = (TextView) findViewById(R.id.ibBack);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.txtTitle);
		if (type.equals("liangan")) {
			title.setText("发布约钓(练杆)");
		} else if (type.equals("jingji")) {
			title.setText("发布约钓(竞技)");
		} else {
			title.setText("发布约钓(野钓)");
		}

		chufadian = (EditText) findViewById(R.id.chufadian);
		mudidi = (EditText) findViewById(R.id.mudidi);
		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		connet = (EditText) findViewById(R.id.connet);
		fishModes = new CheckBox[] { (CheckBox) findViewById(R.id.checkbox0),
				(CheckBox) findViewById(R.id.checkbox1), (CheckBox) findViewById(R.id.checkbox2),
				(CheckBox) findViewById(R.id.checkbox3), (CheckBox) findViewById(R.id.checkbox4) };
		radiobutton2 = (RadioButton) findViewById(R.id.radiobutton2);
		tongshou = (RadioButton) findViewById(R.id.tongshou);
		ed_qian = (EditText) findViewById(R.id.ed_qian);
		send = (Button) findViewById(R.id.send);

		startTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDateTime(startTime);
			}
		});
		endTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDateTime(endTime);
			}
		});
		// The amount is only asked for when the fee is collected by the starter.
		ed_qian.setEnabled(tongshou.isChecked());
		tongshou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ed_qian.setEnabled(isChecked);
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFish();
			}
		});
	}

	/** A date dialog, then a time dialog; writes "yyyy-MM-dd HH:mm:ss" into the view. */
	private void pickDateTime(final TextView target) {
		// A single snapshot supplies the initial date and the initial time.
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month,
					final int dayOfMonth) {
				new TimePickerDialog(SendFishActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// DatePicker months count from 0, so month 0 is written as "01"; seconds
						// are always 00. With the fixed widths, time order equals text order,
						// which sendFish relies on.
						target.setText(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d:00",
								year, month + 1, dayOfMonth, hourOfDay, minute));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void sendFish() {
		// Login is checked first, so a logged-out user sees only the login message whatever else
		// is missing.
		String userId = EMClient.getInstance().getCurrentUser();
		String place = mudidi.getText().toString().trim();
		String from = chufadian.getText().toString().trim();
		String start = startTime.getText().toString().trim();
		String end = endTime.getText().toString().trim();
		String body = connet.getText().toString().trim();
		String cope = ed_qian.getText().toString().trim();
		StringBuilder fishMode = new StringBuilder();
		for (int i = 0; i < fishModes.length; i++) {
			if (fishModes[i].isChecked()) {
				// A comma goes before each code after the first, giving "0,2,4" rather than a
				// trailing comma.
				if (fishMode.length() > 0) {
					fishMode.append(",");
				}
				fishMode.append(i);
			}
		}

		if (TextUtils.isEmpty(userId)) {
			toast("请登录再试!");
			return;
		}
		if (place.length() == 0) {
			toast("请填写目的地");
			return;
		}
		if (start.length() == 0) {
			toast("请选择开始时间");
			return;
		}
		if (end.length() == 0) {
			toast("请选择结束时间");
			return;
		}
		// Same fixed-width format, so text order is time order.
		if (end.compareTo(start) < 0) {
			// Only an end strictly before the start is rejected; equal times pass.
			toast("结束时间不能早于开始时间");
			return;
		}
		if (body.length() == 0) {
			toast("请填写约钓详情");
			return;
		}
		if (fishMode.length() == 0) {
			toast("请选择钓法");
			return;
		}
		// Neither fee radio is checked by default, so this catches no choice at all.
		if (!tongshou.isChecked() && !radiobutton2.isChecked()) {
			toast("请选择费用方式");
			return;
		}
		if (tongshou.isChecked()) {
			if (cope.length() == 0) {
				toast("请填写费用");
				return;
			}
			// "abc" throws and "0" or "-5" fail the test, and both show the same message. AA mode
			// skips the amount entirely.
			try {
				if (Double.parseDouble(cope) <= 0) {
					toast("请填写正确的费用");
					return;
				}
			} catch (NumberFormatException e) {
				toast("请填写正确的费用");
				return;
			}
		}
		if (from.length() > 0) {
			// There is no separate starting-point parameter, so a filled one is put before the
			// details, e.g. "出发点：X\n" plus the details.
			body = "出发点：" + from + "\n" + body;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "2001");
		map.put("user_id", userId);
		map.put("type", type);
		map.put("title", place);
		map.put("body", body);
		map.put("start_time", start);
		map.put("end_time", end);
		map.put("fish_mode", fishMode.toString());
		map.put("cope_mode", tongshou.isChecked() ? "0" : "1");
		// In AA mode the amount box may hold anything, so "0" is sent instead.
		map.put("cope", tongshou.isChecked() ? cope : "0");
		// cityStr may still be null if no city has been found yet; it is then sent as "".
		map.put("city_name", IndexFragment.cityStr == null ? "" : IndexFragment.cityStr);

		// Disabled so repeated taps do not post twice; the callback re-enables it on every
		// outcome.
		send.setEnabled(false);
		new RequestData(new RequestData.AsyncCallback() {
			@Override
			public void onComplete(JSONObject jsonObject) {
				send.setEnabled(true);
				if (jsonObject == null) {
					toast("服务器响应异常，请稍后再试！");
					return;
				}
				try {
					// A missing or non-numeric success throws and lands in the catch; otherwise
					// the server's msg is shown, with a local fallback.
					if (jsonObject.getLong("success") == 1) {
						toast(jsonObject.optString("msg", "发布成功"));
						finish();
					} else {
						toast(jsonObject.optString("msg", "发布失败，请稍后再试"));
					}
				} catch (JSONException e) {
					toast("服务器响应异常，请稍后再试！");
				}
			}
		}, map).execute();
	}
}
