/*
 * Lets the user pick a bank from a spinner, enter a card number and send both with the account
 * name to the server as action 5005. onCreate first sends action 1008 through initView, and the
 * reply fills the account-name box. FindId then binds the views, and Event wires the spinner and
 * the confirm button. The spinner listener keeps card_type in step with the selected row, and the
 * confirm handler reads card_type and both text boxes. A successful submit returns result code 1
 * to the caller and closes the screen.
 */
package com.syvevex.yuediao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.task.RequestData;
import com.syvevex.yuediao.ui.BaseActivity;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankaddCardActivity extends BaseActivity {

	private Button act_bank_card_confirm_btn;
	private ImageButton back;
	private TextView title;
	private TextView operate;
	private Spinner cardspinner;
	private String[] card_list;
	private ArrayAdapter<String> arr_adapter;
	private EditText act_bank_card_sure_sname;// 确认户名
	private EditText act_bank_card_card_edit;// 银行卡号
	/**
	 * Starts at the name that position 0 maps to, so a submit without touching the spinner still
	 * sends a bank type.
	 */
	private String card_type = "中国银行";// 银行类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_act);
		// The 1008 callback writes into act_bank_card_sure_sname, which FindId assigns later in
		// this same onCreate.
		initView();
		FindId();
		Event();
	}

	private void Event() {
		cardspinner();
		act_bank_card_confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String cardID = act_bank_card_card_edit.getText().toString()
						.trim();
				String sname = act_bank_card_sure_sname.getText().toString()
						.trim();
				// Both fields are trimmed before this check, so input of only spaces counts as
				// empty. The name box is filled from the 1008 reply, so an empty name means that
				// reply gave no user name.
				if (cardID.length() == 0) {
					Toast.makeText(BankaddCardActivity.this, "选择添加账号",
							Toast.LENGTH_SHORT).show();
				} else if (sname.length() == 0) {
					Toast.makeText(BankaddCardActivity.this, "未认证，请先实名认证",
							Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", "5005");
					params.put("bank_type", card_type);

					// bank_info carries the trimmed card number as typed; no format check is done
					// on it here.
					params.put("bank_info", cardID);
					params.put("user_id",
							EMClient.getInstance().getCurrentUser());
					Log.v("jsonStr_error", "------bank_type:" + card_type
							+ ",action:5005");
					RequestData data = new RequestData(
							new RequestData.AsyncCallback() {
								@Override
								public void onComplete(JSONObject obj) {
									try {
										if (obj != null && obj.getString("success").equals("1")) {
											Toast.makeText(
													BankaddCardActivity.this,
													"添加成功", Toast.LENGTH_SHORT)
													.show();
											// Result code 1 tells the opening screen that a card
											// was added; a failed reply is only logged and leaves
											// the screen open.
											setResult(1);
											finish();
										} else {
											if (obj != null) {
												Log.v("jsonStr_error",
														obj.toString());
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, params);
					data.execute();
				}
			}
		});
	}

	private void cardspinner() {
		// The labels come from R.array.card, while the card_type values come from the switch
		// below, so the array order must match cases 0 to 7.
		card_list = getResources().getStringArray(R.array.card);
		// 设置一个数组适配器
		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, card_list);
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardspinner.setAdapter(arr_adapter);
		cardspinner.setSelection(0, true); // 设置默认值
		cardspinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// position 为选择项的索引
						Toast.makeText(BankaddCardActivity.this,
								position + "--position--", Toast.LENGTH_SHORT)
								.show();
						// Position 3, the fourth label, sets card_type to 工商银行; any position past
						// 7 keeps the previous card_type.
						switch (position) {
						case 0:
							card_type = "中国银行";
							break;

						case 1:
							card_type = "建设银行";
							break;
						case 2:
							card_type = "农业银行";
							break;
						case 3:
							card_type = "工商银行";
							break;
						case 4:
							card_type = "交通银行";
							break;
						case 5:
							card_type = "民生银行";
							break;
						case 6:
							card_type = "广发银行";
							break;

						case 7:
							card_type = "招商银行";
							break;
						default:
							break;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	private void FindId() {
		act_bank_card_confirm_btn = (Button) findViewById(R.id.act_bank_card_confirm_btn);
		back = (ImageButton) findViewById(R.id.head_back);
		title = (TextView) findViewById(R.id.head_title);
		operate = (TextView) findViewById(R.id.head_right);
		cardspinner = (Spinner) findViewById(R.id.cardspinner);
		act_bank_card_sure_sname = (EditText) findViewById(R.id.act_bank_card_sure_sname);
		act_bank_card_card_edit = (EditText) findViewById(R.id.act_bank_card_card_edit);// 银行卡号
		title.setText("添加银行卡");
		operate.setText("");
		back.setOnClickListener(new MyOnclickListener());
	}

	void initView() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "1008");
		params.put("user_id", EMClient.getInstance().getCurrentUser());
		RequestData data = new RequestData(new RequestData.AsyncCallback() {
			@Override
			public void onComplete(JSONObject obj) {
				try {
					// data arrives as a string holding a JSON array, and only the first element's
					// user_name is used; an empty array throws JSONException, which is only
					// printed.
					if (obj.getString("success").equals("1")) {
						// 拿到data数据
						JSONArray array = new JSONArray(obj.getString("data"));
						JSONObject user = array.getJSONObject(0);
						act_bank_card_sure_sname.setText(user
								.getString("user_name"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, params);
		data.execute();
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;

			default:
				break;
			}
		}

	}
}
