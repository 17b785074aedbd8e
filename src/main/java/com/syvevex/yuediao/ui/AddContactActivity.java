/*
 * Lets the user look up another user by a typed key on the loader endpoint and send a chat contact
 * request to the match. searchContact runs the query, shows the first result's nickname and
 * avatar, and records its user_id in toAddUsername. addContact reads that field, so it acts only
 * after a successful search. back closes the screen.
 */
package com.syvevex.yuediao.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddContactActivity extends BaseActivity{

	private EditText editText;
	private LinearLayout searchedUserLayout;
	private TextView mTextView;
	private Button searchBtn;
	private ImageView avatar;
	private TextView nameText;
	private InputMethodManager inputMethodManager;
	private ProgressDialog progressDialog;
	private String toAddUsername;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_add_contact);
		editText = (EditText) findViewById(R.id.edit_note);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		avatar = (ImageView) findViewById(R.id.avatar);
		nameText = (TextView) findViewById(R.id.name);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void searchContact(View v) {
		searchedUserLayout.setVisibility(View.INVISIBLE);
		// Cleared and hidden first, so a failed search cannot leave an earlier user selectable by
		// addContact.
		toAddUsername = null;
		// Whitespace-only input counts as empty, but query sends the untrimmed text.
		if (editText.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		try {
			JSONObject result = query();
			JSONArray data = result.optJSONArray("data");
			// Treated as not found: success is not 1, or data is missing or empty. A missing
			// success key throws instead and lands in the catch.
			if (result.getInt("success") != 1 || data == null || data.length() == 0) {
				Toast.makeText(this, "没有找到该用户", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the first match is shown, even when data holds several.
			JSONObject user = data.getJSONObject(0);
			toAddUsername = user.getString("user_id");
			nameText.setText(user.getString("nickname"));
			// A missing top_pic gives the image loader an empty URI.
			ImageLoader.getInstance().displayImage(user.optString("top_pic", ""), avatar);
			searchedUserLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// Network, parse and missing-field errors from the steps above all end here.
			Toast.makeText(this, "搜索失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Waits for HttpUtil.postRequest to return a string; a body that is not JSON makes the
	 * JSONObject constructor throw to the caller.
	 */
	private JSONObject query() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "6002");
		params.put("key", editText.getText().toString());
		String resultString = HttpUtil.postRequest("http://server.example/api/loader", params);
		return new JSONObject(resultString);
	}
	
	public void addContact(View view){
		if (toAddUsername == null) {
			return;
		}
		// Compared with the logged-in chat user, so users cannot send a request to themselves.
		if (toAddUsername.equals(EMClient.getInstance().getCurrentUser())) {
			Toast.makeText(this, "不能添加自己", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Fetches the contact list from the server on every tap, to skip users already added.
			if (EMClient.getInstance().contactManager().getAllContactsFromServer().contains(toAddUsername)) {
				Toast.makeText(this, "此用户已是你的好友", Toast.LENGTH_SHORT).show();
				return;
			}
			EMClient.getInstance().contactManager().addContact(toAddUsername, "加个好友呗");
			Toast.makeText(this, "发送请求成功", Toast.LENGTH_SHORT).show();
		} catch (HyphenateException e) {
			Toast.makeText(this, "请求添加好友失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void back(View v) {
		finish();
	}
	
}
