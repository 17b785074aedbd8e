/*
 * Shows a login form that checks the account and password, posts them to the backend from a
 * background task, and on success stores profile data and logs into the EMClient chat server
 * before opening the main activity. A user who is already logged in is forwarded to the main
 * activity at once. A registration flow chains five dialogs: phone and password entry, a code
 * request from a worker thread that reports back through the handler, code verification, nickname
 * submission, and a closing step that logs in with the new phone and password through
 * zhuce(String, String). The dialogs pass the phone, password, code, send id and nickname to each
 * other through instance fields, so each later request depends on the earlier dialogs having set
 * them.
 */
package com.syvevex.yuediao.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.DemoHelper;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.activity.PassWorldActivity;
import com.syvevex.yuediao.activity.YueDiaoMainActivity;
import com.syvevex.yuediao.db.DemoDBManager;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.util.LoadingDialog;
import com.syvevex.yuediao.util.TimeButton;
import com.syvevex.yuediao.utils.MLSPUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 * 
 */
public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	public static final int REQUEST_CODE_SETNICK = 1;
	private EditText usernameEditText;
	private EditText passwordEditText;

	private Button misspsd;
	private ProgressDialog pg;

	/**
	 * Set to true just before a chat login starts and set to false when the registration login's
	 * progress dialog is cancelled; both onError callbacks return early while it is false.
	 */
	private boolean progressShow;
	/**
	 * True only when onCreate forwarded an already logged-in user; onResume then returns at once.
	 */
	private boolean autoLogin = false;

	private String currentUsername;
	private String currentPassword;
	/**
	 * StrUserNum and passWorld hold the trimmed account and password read by login(); denglu()
	 * sends them from the background task.
	 */
	private String StrUserNum;
	/**
	 * Set by the first registration dialog's watcher when the phone text is 11 characters long;
	 * sendyzm, zhuce and the final login send it, and the later dialogs display it.
	 */
	private String StrPhone1;
	/**
	 * Password from the first registration dialog, stored by its watcher once it has at least 6
	 * characters.
	 */
	private String Strpsd1;
	private String passWorld;
	/**
	 * The msg value from the code-request reply, sent back as send_id by getyzm().
	 */
	private String sendId;
	/**
	 * Written by the worker thread before it posts message 1 or 3, and read by the handler on the
	 * main thread.
	 */
	private String str_succse;

	/* 下一步 */
	private Button bt_next;

	private EditText Edit_phone;
	private EditText edit_psd;

	/* 返回按钮 */
	private Button bt_back;
	private Button bn_yzm;
	private Button bn_yzw;
	private Button bn_ok4;

	/* 显示手机号 */
	private TextView text_phone;
	private TextView text_phone3;

	// 计时器
	private TimeButton text_second;

	private EditText yzm3, username4;
	/**
	 * strYZM3 is stored once the code has exactly 6 characters; Str_username4 is stored for any
	 * non-empty nickname.
	 */
	private String strYZM3, Str_username4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 如果用户名密码都有，直接进入主页面
		if (DemoHelper.getInstance().isLoggedIn()) {
			// Already logged in: the form is skipped, and autoLogin makes onResume return early.
			autoLogin = true;
			startActivity(new Intent(LoginActivity.this,
					YueDiaoMainActivity.class));
			finish();

		} else {

			// The form is built only for users who are not logged in yet.
			setContentView(R.layout.yuediao_login);

			usernameEditText = (EditText) findViewById(R.id.username);
			passwordEditText = (EditText) findViewById(R.id.password);
			// IME_ACTION_GO gives the keyboard a go key; the listener below treats that key like
			// the login button.
			passwordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			// 添加密码输入框的actionlistener
			passwordEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_GO) {
								try {
									// login ignores its view argument, so null is passed; any
									// exception it throws is only printed.
									login(null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Returning false leaves the default handling of the action to the
							// system.
							return false;
						}
					});
			misspsd = (Button) findViewById(R.id.misspwd);
			misspsd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(LoginActivity.this,
							PassWorldActivity.class));
				}
			});
			usernameEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any edit to the account clears the password, so a changed account needs its
					// password typed again.
					passwordEditText.setText(null);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			if (DemoHelper.getInstance().getCurrentUsernName() != null) {
			}

			final TextView back = (TextView) findViewById(R.id.login_back);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// onKeyDown sets the same result code 200, so the caller gets the same code
					// from both exits.
					setResult(200);
					finish();
				}
			});

		}

	}

	/**
	 * 登录
	 * 
	 * @param view
	 * @throws Exception
	 */
	public void login(View view) throws Exception {
		// Each check below focuses the field, shows a toast and returns before any request is
		// sent.
		StrUserNum = usernameEditText.getText().toString().trim();

		if (!(StrUserNum.length() != 0 && StrUserNum != null)) {
			usernameEditText.requestFocus();
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}

		passWorld = passwordEditText.getText().toString().trim();

		if (!(passWorld.length() != 0 && passWorld != null)) {
			passwordEditText.requestFocus();
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: a 5-character password such as abcde stops here; a password of 6 or more
		// characters passes.
		if (passWorld.length() < 6) {
			passwordEditText.requestFocus();
			Toast.makeText(this, "密码至少为6位数", Toast.LENGTH_SHORT).show();
			return;
		}
		// The loading dialog stays up until LoginTask.onPostExecute or the chat login callbacks
		// dismiss it.
		LoadingDialog.show(this, getString(R.string.Is_landing));
		// denglu runs in doInBackground, which keeps the network call off the main thread.
		LoginActivity.LoginTask task = new LoginTask();
		task.execute();
		return;

	}

	/**
	 * First registration dialog. Its Next button starts disabled and is enabled only while the
	 * password field has 6 or more characters.
	 */
	public void register(View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view1 = getLayoutInflater().inflate(R.layout.yuediao_register1,
				null);
		Edit_phone = (EditText) view1.findViewById(R.id.phone_1);
		edit_psd = (EditText) view1.findViewById(R.id.passwd_1);
		bt_next = (Button) view1.findViewById(R.id.bn_next);

		bt_next.setEnabled(false);

		builder.setView(view1);
		// show() builds and displays the dialog; the returned Dialog is kept so the Next handler
		// can dismiss it.
		final Dialog Dialog1 = builder.show();

		Dialog1.setCanceledOnTouchOutside(false);

		builder.create();

		Edit_phone.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				// StrPhone1 changes only when the text is exactly 11 characters long; at any other
				// length it keeps the last 11-character value, or null if none was ever typed.
				if (temp.length() == 11) {
					StrPhone1 = Edit_phone.getText().toString().trim();
				}

			}
		});

		edit_psd.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: at five characters Next stays disabled; the sixth character enables it
				// and stores the password.
				if (temp.length() < 6) {
					bt_next.setEnabled(false);
				} else {
					bt_next.setEnabled(true);
					Strpsd1 = edit_psd.getText().toString().trim();
				}

			}
		});

		// Reads whatever the field holds when the dialog opens; the watcher above overwrites it as
		// the user types.
		Strpsd1 = edit_psd.getText().toString().trim();

		bt_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// pg is a shared field because the handler dismisses it once the reply arrives.
				pg = new ProgressDialog(LoginActivity.this);
				pg.setMessage("请等待信息到来");
				pg.setCanceledOnTouchOutside(false);
				pg.cancel();
				pg.show();
				// The request runs on a worker thread and passes its results back through
				// str_succse, sendId and message 1; if the request throws, no message is sent and
				// pg stays on screen.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject jsonObject = sendyzm();

							str_succse = jsonObject.getString("success");
							sendId = jsonObject.getString("msg");
							handler.sendEmptyMessage(1);
							Log.e("eeeeeeeeeee", jsonObject.getString("success"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				// The first dialog closes at once, without waiting for the reply.
				Dialog1.dismiss();

			}
		});

	}

	/**
	 * The handler is created while the activity is being built, so handleMessage runs on that
	 * thread and may touch views. Message 1 comes from the first dialog and opens Dialog2 on
	 * success; message 3 comes from a resend and only reports the result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// The success value is compared as the string 1.
				if (str_succse.equals("1")) {

					Toast.makeText(LoginActivity.this, "信息发送成功",
							Toast.LENGTH_SHORT).show();
					pg.dismiss();
					Dialog2();

				} else {

					Toast.makeText(LoginActivity.this, "信息发送失败",
							Toast.LENGTH_SHORT).show();
					pg.dismiss();

				}

				break;

			case 3:

				if (str_succse.equals("1")) {

					Toast.makeText(LoginActivity.this, "信息发送成功",
							Toast.LENGTH_SHORT).show();
					pg.dismiss();

				} else {

					Toast.makeText(LoginActivity.this, "信息发送失败",
							Toast.LENGTH_SHORT).show();
					pg.dismiss();
				}
				break;

			}
		}

	};

	/* 设置第二个dialog */
	private void Dialog2() {

		final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

		View view2 = getLayoutInflater().inflate(R.layout.yuediao_register2,
				null);

		text_phone = (TextView) view2.findViewById(R.id.phone2);
		text_phone.setText(StrPhone1);
		bn_yzm = (Button) view2.findViewById(R.id.bn_yzm);
		bt_back = (Button) view2.findViewById(R.id.bn__back);

		/* 计时器以及计时器的监听 */
		text_second = (TimeButton) view2.findViewById(R.id.second);
		// The timer length is given in milliseconds: 1 * 60 * 1000 = 60000.
		text_second.onCreate();
		text_second.setTextAfter("S").setTextBefore("重发")
				.setLenght(1 * 60 * 1000);
		// A resend makes the same request as the Next button but posts message 3, so the current
		// dialog stays open.
		text_second.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pg = new ProgressDialog(LoginActivity.this);
				pg.setMessage("请等待信息到来");
				pg.setCanceledOnTouchOutside(false);
				pg.cancel();
				pg.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject jsonObject = sendyzm();
							str_succse = jsonObject.getString("success");
							sendId = jsonObject.getString("msg");

							handler.sendEmptyMessage(3);
							Log.e("eeeeeeeeeee", jsonObject.getString("success"));

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		});
		/* 初始化显示 */
		builder2.setView(view2);
		final Dialog Dialog2 = builder2.show();
		Dialog2.setCanceledOnTouchOutside(false);

		builder2.create();
		/* 返回第一个按钮 */
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// register inflates a new view and replaces Edit_phone, edit_psd and bt_next,
				// while StrPhone1 and Strpsd1 keep their last values.
				register(null);
				Dialog2.dismiss();
			}
		});
		/* 短信验证按钮 */
		bn_yzm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code-entry dialog is built before this one is dismissed.
				dialog3();
				Dialog2.dismiss();
			}
		});

	}

	/* 进入第三个dialog */
	private void dialog3() {
		final AlertDialog.Builder builder3 = new AlertDialog.Builder(this);

		View view3 = getLayoutInflater().inflate(R.layout.yuediao_register3,
				null);

		text_phone3 = (TextView) view3.findViewById(R.id.phone3);
		text_phone3.setText(StrPhone1);
		bn_yzw = (Button) view3.findViewById(R.id.bn_yzw);
		// Stays disabled until the code field has exactly 6 characters.
		bn_yzw.setEnabled(false);
		yzm3 = (EditText) view3.findViewById(R.id.yzm3);
		yzm3.addTextChangedListener(new TextWatcher() {
			private CharSequence temp1;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp1 = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: a 5-character code keeps the button off; exactly 6 characters enables
				// it and stores strYZM3; a seventh character disables it again, and strYZM3 keeps
				// its earlier value.
				if (temp1.length() == 6) {
					bn_yzw.setEnabled(true);
					strYZM3 = yzm3.getText().toString().trim();

				} else {
					bn_yzw.setEnabled(false);

				}

			}
		});

		builder3.setView(view3);
		final Dialog Dialog3 = builder3.show();
		Dialog3.setCanceledOnTouchOutside(false);

		builder3.create();

		bn_yzw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// strYZM3 is sent together with the sendId from the earlier code request. On
					// success 1 the server's msg is shown and the nickname dialog replaces this
					// one; otherwise this dialog stays open for another try.
					JSONObject jsonObject = getyzm();
					String msg = jsonObject.getString("msg");

					if (jsonObject.getString("success").equals("1")) {
						Toast.makeText(LoginActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						dialog4();
						Dialog3.dismiss();

					} else {
						Toast.makeText(LoginActivity.this, msg,

						Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/* 进入第四个dialog */
	private void dialog4() {

		final AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
		View view4 = getLayoutInflater().inflate(R.layout.yuediao_register4,
				null);

		username4 = (EditText) view4.findViewById(R.id.username4);
		bn_ok4 = (Button) view4.findViewById(R.id.bn_ok4);

		builder4.setView(view4);

		final Dialog Dialog4 = builder4.show();
		Dialog4.setCanceledOnTouchOutside(false);

		builder4.create();

		bn_ok4.setEnabled(false);

		username4.addTextChangedListener(new TextWatcher() {
			private CharSequence temp2;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp2 = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty nickname enables OK; the nickname is stored without trimming.
				if (temp2.length() > 0) {
					bn_ok4.setEnabled(true);
					Str_username4 = username4.getText().toString();
				} else {
					bn_ok4.setEnabled(false);
				}

			}
		});

		bn_ok4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// zhuce() sends the phone, password and nickname collected by the earlier
					// dialogs. If the reply is not 1, this dialog closes after a retry prompt, so
					// the user has to start registration again.
					JSONObject jsonObject = zhuce();

					Toast.makeText(LoginActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();

					if (jsonObject.getString("success").equals("1")) {
						dialog5();
						Dialog4.dismiss();

					} else {
						Toast.makeText(LoginActivity.this, "请重新注册",
								Toast.LENGTH_SHORT).show();
						Dialog4.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/* 进入第五个dialog */
	private void dialog5() {

		AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
		View view5 = getLayoutInflater().inflate(R.layout.yuediao_register5,
				null);

		Button bn_ok5 = (Button) view5.findViewById(R.id.bn_ok5);

		builder5.setView(view5);
		final Dialog Dialog5 = builder5.show();
		Dialog5.setCanceledOnTouchOutside(false);

		builder5.create();

		bn_ok5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before zhuce(StrPhone1, Strpsd1) logs in with the phone and
				// password that were just registered.
				Dialog5.dismiss();
				try {
					zhuce(StrPhone1, Strpsd1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (autoLogin) {
			return;
		}

	}

	/**
	 * Every request in this class posts to the same endpoint; only the action field and its
	 * parameters differ. new JSONObject throws if the reply is not a JSON object.
	 */
	private JSONObject sendyzm() throws Exception {

		Map<String, String> map = new HashMap<>();

		map.put("action", "1001");
		map.put("mobile", StrPhone1);

		Log.e(StrPhone1, "2222222222222");
		String result = HttpUtil.postRequest("http://service.example/api/loader", map);
		// 返回Json
		return new JSONObject(result);

	}

	private JSONObject getyzm() throws Exception {

		Map<String, String> map = new HashMap<>();

		map.put("action", "1002");
		map.put("verfiy_code", strYZM3);
		map.put("send_id", sendId);
		Log.i("luo", "------------verfiy_code;" + strYZM3 + ",send_id:" + sendId);
		String result = HttpUtil.postRequest("http://service.example/api/loader", map);
		// 返回Json
		return new JSONObject(result);

	}

	/**
	 * Sends the phone and password from the first dialog and the nickname from the fourth dialog.
	 */
	private JSONObject zhuce() throws Exception {
		Map<String, String> map = new HashMap<>();

		map.put("action", "1003");
		map.put("mobile", StrPhone1);

		Log.e(strYZM3, "hhhhhhh");
		map.put("login_pass", Strpsd1);

		map.put("nickname", Str_username4);

		String string = HttpUtil.postRequest("http://service.example/api/loader", map);
		return new JSONObject(string);
	}

	/**
	 * Reads the fields that login() set; denglu1 builds the same request from its arguments.
	 */
	private JSONObject denglu() throws Exception {
		Map<String, String> map = new HashMap<>();

		map.put("action", "1004");
		map.put("mobile", StrUserNum);

		Log.e(StrUserNum, "hhhhhhh");
		map.put("login_pass", passWorld);
		String string = HttpUtil.postRequest("http://service.example/api/loader", map);
		return new JSONObject(string);
	}

	/**注册调用登陆*/
	public void zhuce(String StrUserNum1, String passWorld1) throws Exception {
		// The reply's msg is always shown as a toast, whatever the success value is.
		JSONObject JsonObject = denglu1(StrUserNum1, passWorld1);
		String success = JsonObject.getString("success");
		Toast.makeText(LoginActivity.this, JsonObject.getString("msg"), Toast.LENGTH_SHORT)
				.show();
		if (success.equals("1")) {
			// Only the first entry of data is used; user_id, nickname and top_pic must all be
			// present, or getString throws to the caller.
			JSONObject data = JsonObject.getJSONArray("data").getJSONObject(0);
			String m_user_id = data.getString("user_id");
			String m_nickname = data.getString("nickname");
			String m_top_pic = data.getString("top_pic");

			if (!EaseCommonUtils.isNetWorkConnected(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this,
						R.string.network_isnot_available, Toast.LENGTH_SHORT)
						.show();
			} else {
				currentUsername = m_user_id;
				// The chat login uses the backend user_id as the user name and a fixed password,
				// not the one the user typed.
				currentPassword = "YOUR_CHAT_PASSWORD";
				// Because the password is a non-empty constant, only the user name check can fail
				// here in practice.
				if (TextUtils.isEmpty(currentUsername)) {
					Toast.makeText(LoginActivity.this,
							R.string.User_name_cannot_be_empty,
							Toast.LENGTH_SHORT).show();

				} else if (TextUtils.isEmpty(currentPassword)) {
					Toast.makeText(LoginActivity.this,
							R.string.Password_cannot_be_empty,
							Toast.LENGTH_SHORT).show();

				} else {

					progressShow = true;
					final ProgressDialog pd = new ProgressDialog(
							LoginActivity.this);
					pd.setCanceledOnTouchOutside(false);
					// Cancelling clears progressShow, so a later onError neither touches the
					// dialog nor shows a toast.
					pd.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Log.d(TAG, "EMClient.getInstance().onCancel");
							progressShow = false;
						}
					});
					pd.setMessage(getString(R.string.Is_landing));
					pd.show();

					// The nickname and picture are saved through MLSPUtil before the chat profile
					// is updated with the same values.
					MLSPUtil.put(mActivity, "m_nickname", m_nickname);
					MLSPUtil.put(mActivity, "m_top_pic", m_top_pic);
					DemoDBManager.getInstance().closeDB();

					// 设置当前用户环信id
					DemoHelper.getInstance().setCurrentUserName(currentUsername);
					// 设置当前用户昵称
					DemoHelper.getInstance().getUserProfileManager()
							.updateCurrentUserNickName(m_nickname);
					// 设置当前用户头像
					DemoHelper.getInstance().getUserProfileManager()
							.setCurrentUserAvatar(m_top_pic);
					long start = System.currentTimeMillis();
					Log.d("luo", "EMClient.getInstance().login");
					// 调用sdk登陆方法登陆聊天服务器
					EMClient.getInstance().login(currentUsername,
							currentPassword, new EMCallBack() {

								@Override
								public void onSuccess() {
									Log.d("luo", "login: onSuccess");
									// The dialog is dismissed only while the activity is not
									// finishing and the dialog is still showing.
									if (!LoginActivity.this.isFinishing()
											&& pd.isShowing()) {
										pd.dismiss();
									}
									EMClient.getInstance().groupManager()
											.loadAllGroups();
									EMClient.getInstance().chatManager()
											.loadAllConversations();
									// 更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
									boolean updatenick = EMClient
											.getInstance()
											.updateCurrentUserNick(DemoApplication.currentUserNick.trim());
									if (!updatenick) {
										Log.e("LoginActivity",
												"update current user nick fail");
									}
									// The registration path ends with result 1 and finish(), which
									// returns to the caller; LoginTask instead opens the main
									// activity.
									LoginActivity.this.setResult(1);
									LoginActivity.this.finish();
								}

								@Override
								public void onProgress(int progress,
										String status) {
									Log.d("LoginActivity",
											"login: onProgress");
								}

								@Override
								public void onError(final int code,
										final String message) {

									Log.d("luo", "login: onError: " + code
											+ ",message:" + message);
									if (!progressShow) {
										return;
									}
									// The error toast and dismiss are posted to the UI thread,
									// because onError is a callback from the chat SDK.
									runOnUiThread(new Runnable() {
										public void run() {
											pd.dismiss();
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.Login_failed)
															+ message,
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
				}
			}
		} else {
			Toast.makeText(LoginActivity.this, "登陆失败请重试", Toast.LENGTH_SHORT).show();
		}
	}

	private JSONObject denglu1(String StrUserNum1, String passWorld1)
			throws Exception {
		Map<String, String> map = new HashMap<>();

		map.put("action", "1004");
		map.put("mobile", StrUserNum1);

		map.put("login_pass", passWorld1);
		String string = HttpUtil.postRequest("http://service.example/api/loader", map);
		return new JSONObject(string);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event of a back press (repeat count 0) sets result 200 and finishes;
		// super.onKeyDown still runs for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(200);
			LoginActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs denglu on a background thread, then handles the reply in onPostExecute on the main
	 * thread: it saves the user data, logs into chat and opens the main activity.
	 */
	class LoginTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(
				String... strings) {
			JSONObject JsonObject = null;
			try {
				JsonObject = denglu();
			} catch (Exception e) {
			}
			return JsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject JsonObject) {
			super.onPostExecute(JsonObject);
			// 请求失败时没有返回数据
			if (JsonObject == null) {
				// Without a reply, the loading dialog is closed and no message is shown.
				LoadingDialog.dismiss();
				return;
			}
			try {

				String success = JsonObject.getString("success");

				if (success.equals("1")) {

					JSONArray data = JsonObject.getJSONArray("data");
					JSONObject user = (JSONObject) data.get(0);

					// The balance from the first user entry is saved under
					// DemoApplication.balance2; commit() writes it synchronously.
					DemoApplication
							.getSpUser()
							.edit()
							.putString(DemoApplication.balance2,
									user.getString("balance")).commit();
					String m_user_id = user.getString("user_id");

					// loginStatus and userJson are set only for a non-blank user_id; for example,
					// a value of two spaces trims to length 0 and leaves them unchanged.
					if (m_user_id != null && m_user_id.trim().length() > 0) {
						DemoApplication.getInstance().loginStatus = 1;
						DemoApplication.getInstance().userJson = user;
					}

					String m_nickname = user.getString("nickname");
					String m_top_pic = user.getString("top_pic");
					Toast.makeText(LoginActivity.this,
							JsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

					if (success.equals("1")) {

						if (!EaseCommonUtils
								.isNetWorkConnected(LoginActivity.this)) {
							Toast.makeText(LoginActivity.this,
									R.string.network_isnot_available,
									Toast.LENGTH_SHORT).show();
						} else {
							currentUsername = m_user_id;
							// Same fixed chat password and user_id name as the registration login.
							currentPassword = "YOUR_CHAT_PASSWORD";
							if (TextUtils.isEmpty(currentUsername)) {
								Toast.makeText(LoginActivity.this,
										R.string.User_name_cannot_be_empty,
										Toast.LENGTH_SHORT).show();

							} else if (TextUtils.isEmpty(currentPassword)) {
								Toast.makeText(LoginActivity.this,
										R.string.Password_cannot_be_empty,
										Toast.LENGTH_SHORT).show();

							} else {
								// No progress dialog is used on this path; LoadingDialog from
								// login() stands in for it, so progressShow stays true for the
								// onError check.
								progressShow = true;

								MLSPUtil.put(mActivity, "m_nickname",
										m_nickname);
								MLSPUtil.put(mActivity, "m_top_pic", m_top_pic);
								DemoDBManager.getInstance().closeDB();

								// 设置当前用户环信id
								DemoHelper.getInstance().setCurrentUserName(
										currentUsername);
								// 设置当前用户昵称
								DemoHelper.getInstance()
										.getUserProfileManager()
										.updateCurrentUserNickName(m_nickname);
								// 设置当前用户头像
								DemoHelper.getInstance()
										.getUserProfileManager()
										.setCurrentUserAvatar(m_top_pic);
								long start = System.currentTimeMillis();
								Log.d(TAG, "EMClient.getInstance().login");
								// 调用sdk登陆方法登陆聊天服务器
								EMClient.getInstance().login(currentUsername,
										currentPassword, new EMCallBack() {

											@Override
											public void onSuccess() {
												Log.d("luo", "login: onSuccess");
												if (!LoginActivity.this
														.isFinishing()) {
													// Closes the LoadingDialog that login() opened,
													// unless the activity is already finishing.
													LoadingDialog.dismiss();
												}
												// ** manually load all local
												// groups and
												// conversations
												EMClient.getInstance()
														.groupManager()
														.loadAllGroups();
												EMClient.getInstance()
														.chatManager()
														.loadAllConversations();
												// 更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
												boolean updatenick = EMClient
														.getInstance()
														.updateCurrentUserNick(
																DemoApplication.currentUserNick
																		.trim());
												if (!updatenick) {
													Log.e("LoginActivity",
															"update current user nick fail");
												}
												// A successful login opens the main activity and
												// closes this one without setting a result.
												Intent intent = new Intent(
														LoginActivity.this,
														YueDiaoMainActivity.class);
												startActivity(intent);
												LoginActivity.this.finish();
											}

											@Override
											public void onProgress(
													int progress, String status) {
												Log.d("luo", "login: onProgress");
											}

											@Override
											public void onError(final int code,
													final String message) {
												Log.d("luo", "login: onError: "
														+ code);
												if (!progressShow) {
													return;
												}
												// Posted to the UI thread because this SDK callback
												// can arrive off the main thread.
												runOnUiThread(new Runnable() {
													public void run() {
														LoadingDialog.dismiss();
														Toast.makeText(
																getApplicationContext(),
																getString(R.string.Login_failed)
																		+ message,
																Toast.LENGTH_SHORT)
																.show();
													}
												});
											}
										});
							}
						}

					} else {
						Toast.makeText(LoginActivity.this, "登陆失败请重试", Toast.LENGTH_SHORT).show();
					}

				} else {
					// getString throws if msg is absent, so the null check never sees null; the
					// exception is handled by the JSONException branch below.
					String msg = JsonObject.getString("msg");
					if (msg != null) {
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					LoadingDialog.dismiss();
				}
			} catch (JSONException e) {
				// A missing or malformed field anywhere above ends here, with only the loading
				// dialog dismissed and no message shown.
				LoadingDialog.dismiss();
			}

		}
	}
}
