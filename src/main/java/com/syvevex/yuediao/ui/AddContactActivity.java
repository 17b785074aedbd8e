package com.syvevex.yuediao.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevex.yuediao.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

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
	}
	
	public void searchContact(View v) {
	}
	
	/**
	 * Sends action 6002 with the search text as "key". editText must be set before this runs.
	 */
	private JSONObject query() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("action", "6002");
		p.put("key", editText.getText().toString());
		String resultString = HttpUtil.postRequest("http://server.example/api/loader", p);
		// Throws if the response is not a JSON object. Network errors from postRequest also
		// propagate to the caller.
		JSONObject result = new JSONObject(resultString);
		return result;
	}
	
	public void addContact(View view){
	}

	public void back(View v) {
		finish();
	}
	
}
