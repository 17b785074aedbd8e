/*
 * Runs the first step of password recovery: the user types an 11-character phone number, asks the
 * server to text a 6-character code, then submits that code for checking. Text watchers unlock the
 * send and next buttons when those lengths are reached, and each button's network call runs on a
 * new thread. Those threads keep the server's send id and user id in fields and report outcomes to
 * the handler by message code. The handler updates the dialog, toasts and button, or opens
 * Passworld2Activity with the user id. The check posts the send id kept from the last send, so a
 * send has to finish before next is pressed.
 */
package com.syvevex.yuediao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassWorldActivity extends BaseActivity {
    private EditText change_phone;
    private EditText change_Yzm;
    private Button cheng_send;
    private Button change_next;
    private ImageButton changeback;
    private String phoneNum;
    private String phoneyzm;
    private ProgressDialog pg;
    /**
     * Countdown for the send button, created on the first send click and reused by later sends.
     */
    private MyCount mc;
    private String StrSendYzm;
    /**
     * Holds the send response's success field; the handler reads it again when handling message 1.
     */
    private String sendSuccess;
    /**
     * Taken from the send response's msg field and posted back as send_id when the code is
     * checked.
     */
    String sendId;
    /**
     * Taken from the send response's data field and handed to Passworld2Activity under the
     * "userid" extra.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_changepwd);
        change_next = (Button) findViewById(R.id.change_next);
        change_phone = (EditText) findViewById(R.id.change_phone);
        change_Yzm = (EditText) findViewById(R.id.change_yzm);
        cheng_send = (Button) findViewById(R.id.change_sendyzm);
        changeback = (ImageButton) findViewById(R.id.change_Back);
        cheng_send.setOnClickListener(new mylicklistener());
        changeback.setOnClickListener(new mylicklistener());
        change_next.setOnClickListener(new mylicklistener());

        // Both buttons start disabled; the text watchers below are what enable them.
        cheng_send.setEnabled(false);//对按钮进行初始化
        change_next.setEnabled(false);

        // temp is the sequence handed to beforeTextChanged, and afterTextChanged reads its length
        // once the edit is done.
        change_Yzm.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At exactly 6 characters, next is enabled and the trimmed code is stored in
                // phoneyzm; other lengths change nothing, so an already enabled button stays
                // enabled and phoneyzm keeps its last value.
                if (temp.length() == 6) {
                    Toast.makeText(PassWorldActivity.this, "请点击下一步！", Toast.LENGTH_SHORT).show();
                    change_next.setEnabled(true);
                    phoneyzm = change_Yzm.getText().toString().trim();
                }
            }
        });
        change_phone.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // At exactly 11 characters, send is enabled with its normal background and the
                // trimmed number is stored in phoneNum for sendyzm.
                if (temp.length() == 11) {
                    Toast.makeText(PassWorldActivity.this, "请点击发送！", Toast.LENGTH_SHORT).show();
                    cheng_send.setEnabled(true);
                    cheng_send.setBackgroundResource(R.color.btn_send_normal);
                    phoneNum = change_phone.getText().toString().trim();
                }

            }
        });
    }

    //校验验证码的服务器数据
    private JSONObject getyzm() throws Exception {
        // Posts an action code with the typed code and the stored send id through
        // HttpUtil.postRequest, then parses the reply as JSON; network or parse errors are thrown
        // to the calling thread, which catches them.
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1002");
        map.put("verfiy_code", phoneyzm);
        map.put("send_id",sendId);
        String jsonStr = HttpUtil.postRequest("http://api.example/api/loader", map);
        return new JSONObject(jsonStr);
    }

    //发送验证码的服务器数据
    private JSONObject sendyzm() throws Exception {
        // Posts an action code with phoneNum and parses the reply as JSON; like getyzm, it throws
        // on failure and leaves the handling to the caller.
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1018");
        map.put("mobile", phoneNum);
        Log.e(phoneNum, "2222222222222");
        String jsonStr = HttpUtil.postRequest("http://api.example/api/loader", map);
        return new JSONObject(jsonStr);
    }

    /**
     * One listener class serves the back, send and next buttons and dispatches on the clicked
     * view's id.
     */
    class mylicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.change_Back:
                    //返回上一页
                    PassWorldActivity.this.finish();
                    break;

                case R.id.change_sendyzm://发送verify获取短信
                    if (mc == null) {
                        mc = new MyCount(60000, 1000);
                    }
                    // A new progress dialog is made for each send, and the handler dismisses it on
                    // message 1 or 4.
                    pg = new ProgressDialog(PassWorldActivity.this);
                    pg.setCanceledOnTouchOutside(false);
                    pg.cancel();
                    pg.setMessage("请等待短信接收~~~");
                    pg.show();
                    // The request runs off the UI thread, and the results come back only through
                    // handler messages.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = sendyzm();
                                sendId = jsonObject.getString("msg");
                                userId=jsonObject.getString("data");

                                StrSendYzm = jsonObject.getString("success");
                                sendSuccess = jsonObject.getString("success");
                                // Only a success value of "1" reports message 1 and starts the
                                // 60-second countdown; any other value, or any exception, reports
                                // message 4.
                                if(sendSuccess.equals("1")){
                                    handler.sendEmptyMessage(1);
                                    mc.start();
                                }else{
                                    handler.sendEmptyMessage(4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }).start();
                    break;
                case R.id.change_next:
                            //下一步按钮成功，跳转修改密码界面
                    //验证是否正确
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonObject = getyzm();
                                                // A success of "1" sends message 2, which opens the
                                                // next screen, and "0" sends message 3 for a wrong
                                                // code; any other value sends nothing, and an
                                                // exception sends message 5.
                                                if (jsonObject.getString("success").equals("1")) {
                                                    //跳转下一页
                                                    handler.sendEmptyMessage(2);
                                                } else if (jsonObject.getString("success").equals("0")) {
                                                    handler.sendEmptyMessage(3);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                handler.sendEmptyMessage(5);
                                            }
                                        }
                                    }).start();
                                    break;
            }
        }
    }
    //给验证码设置计时器
    private class MyCount extends CountDownTimer {

        /**
         * Created with 60000 ms total and 1000 ms ticks, so the button is locked for about a
         * minute after each successful send.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, send is re-enabled with the resend label so a new code can
            // be requested.
            cheng_send.setEnabled(true);
            cheng_send.setText("重新发送");
            cheng_send.setBackgroundResource(R.color.btn_send_normal);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the button disabled and grey while showing the whole seconds left, for example
            // 59000 ms / 1000 gives "(59)秒".
            cheng_send.setEnabled(false);
            cheng_send.setBackgroundResource(R.color.btn_gray_normal);
            cheng_send.setText("(" + millisUntilFinished / 1000 + ")" + "秒");
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so messages posted by the worker
     * threads are handled there, where views can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Send succeeded: toast and dismiss the dialog.
                case 1:
                    Toast.makeText(PassWorldActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
                    if(sendSuccess.equals("1")){
                        pg.dismiss();
                    }else{
                        pg.dismiss();
                    }
                    break;
                case 2:
                    // Code verified: open the second step, passing the user id stored by the send
                    // thread.
                    startActivity(new Intent(PassWorldActivity.this,Passworld2Activity.class).putExtra("userid",userId));
                    break;
                case 3:
                    Toast.makeText(PassWorldActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    pg.dismiss();
                    // Send failed: dismiss the dialog and restore the send label so the user can
                    // try again.
                    cheng_send.setClickable(true);
                    cheng_send.setText("发送");
                    Toast.makeText(PassWorldActivity.this, "短信发送失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(PassWorldActivity.this, "验证失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
}
