/*
 * Runs the second step of password recovery: it reads the user id passed in the "userid" extra,
 * lets the user type a new password twice, and posts the new password to the server. Each field
 * has its own show/hide button, whose counter changes parity on each click; showPWD or showPWD2
 * then picks the icon and the text masking from that parity. The finish button checks length and
 * match locally before calling changepsd. On a reply whose success is "1", it opens LoginActivity
 * and closes this screen.
 */
package com.syvevex.yuediao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.ui.BaseActivity;
import com.syvevex.yuediao.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Passworld2Activity extends BaseActivity {
    private EditText change2_newPwd;
    private EditText chang2_world;
    private Button chang2_filsh;
    private ImageButton chane2_imgback;
    private ImageButton openpsd;
    private ImageButton closepsd;
    /**
     * Click counters for the two show/hide buttons: an even value shows the text and an odd value
     * masks it.
     */
    private int on_off;
    private int on_off2;
    private String user_id;
    private String str_newPwd;
    private String str_RnewPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_changepwd2);
        // The id that PassWorldActivity puts under the "userid" extra; it is posted as user_id
        // when the new password is submitted.
        user_id=getIntent().getExtras().getString("userid");

        // Both counters start at 1 (odd), so the first click makes them 2 and shows the text.
        on_off = 1;
        on_off2 = 1;
        chane2_imgback = (ImageButton) findViewById(R.id.chang2_imgBack);
        change2_newPwd = (EditText) findViewById(R.id.change2_phone);
        chang2_filsh = (Button) findViewById(R.id.change2_filsh);
        chang2_world = (EditText) findViewById(R.id.chang2_world);
        openpsd = (ImageButton) findViewById(R.id.openpsd);
        closepsd = (ImageButton) findViewById(R.id.closepsd);
        chane2_imgback.setOnClickListener(new mylicklistener());
        chang2_filsh.setOnClickListener(new mylicklistener());
        openpsd.setOnClickListener(new mylicklistener());
        closepsd.setOnClickListener(new mylicklistener());
        chang2_world.addTextChangedListener(new TextWatcher() {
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
                // The confirm field's show/hide button is clickable only while that field has
                // text.
                closepsd.setEnabled(temp.length() != 0);

            }
        });
        change2_newPwd.addTextChangedListener(new TextWatcher() {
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
                // The new-password field's show/hide button is clickable only while that field has
                // text.
                openpsd.setEnabled(temp.length() != 0);
            }
        });
    }

    private void showPWD2() {
        // Example: on_off2 goes 1→2 on a click, showing plain text with the xg_2 icon; another
        // click makes it 3, masking the text again with xg_1.
        if (on_off2 % 2 == 0) {
            closepsd.setBackgroundResource(R.drawable.xg_2);
            chang2_world.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            closepsd.setBackgroundResource(R.drawable.xg_1);
            chang2_world.setTransformationMethod(PasswordTransformationMethod.getInstance());

        }
    }

    private void showPWD() {
        // Same parity rule as showPWD2, applied to the new-password field and its button.
        if (on_off % 2 == 0) {
            openpsd.setBackgroundResource(R.drawable.xg_2);
            change2_newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            openpsd.setBackgroundResource(R.drawable.xg_1);
            change2_newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    //提交新密码的服务器数据
    private JSONObject changepsd() throws Exception {

        // Posts an action code with user_id and str_newPwd; str_newPwd is set by the finish click
        // just before this call.
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1005");
        map.put("user_id", user_id);
        map.put("new_pass", str_newPwd);
        Log.e("Passworld2Activity","33333333333333");
        String jsonStr = HttpUtil.postRequest("http://api.example/api/loader", map);
        return new JSONObject(jsonStr);
    }

    class mylicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chang2_imgBack:
                    Passworld2Activity.this.finish();
                    break;

                case R.id.openpsd:
                    on_off = on_off + 1;
                    showPWD();
                    break;
                case R.id.closepsd:
                    on_off2 = on_off2 + 1;
                    showPWD2();
                    break;
                case R.id.change2_filsh:
                    str_newPwd = change2_newPwd.getText().toString().trim();
                    str_RnewPwd = chang2_world.getText().toString().trim();
                    // Only the trimmed new password is checked for length: "abc12" (5 characters)
                    // is rejected. The repeat must then equal it exactly after trimming.
                    if (str_newPwd.length() < 6) {
                        Toast.makeText(Passworld2Activity.this, "密码至少为6位数", Toast.LENGTH_SHORT).show();
                    } else {
                        if (str_RnewPwd.equals(str_newPwd)) {
                            try {
                                JSONObject jsonObject = changepsd();
                                // Any success value other than "1" shows the failure toast; a
                                // network, parse or missing-field exception lands in the catch
                                // below and shows the same toast.
                                if (jsonObject.getString("success").equals("1")) {
                                    Toast.makeText(Passworld2Activity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    intent.setClass(Passworld2Activity.this, LoginActivity.class);
                                    startActivity(intent);

                                    // Closes this screen after starting LoginActivity, so going
                                    // back does not return to the password form.
                                    finish();
                                } else {
                                    Toast.makeText(Passworld2Activity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                }
                                Log.e(jsonObject.getString("msg"),"222222222");

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(Passworld2Activity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.e("Passworld2Activity", "passwords differ");
                            Toast.makeText(Passworld2Activity.this, "两次输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }
}
