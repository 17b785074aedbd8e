/*
 * Lets the user withdraw money to a bank card. onCreate binds the views and shows the balance
 * passed in the "money" extra, then asks the server for the user's real name (action 1008) and
 * card list (action 5004); both replies arrive through RequestData callbacks that fill the fields
 * name and cardID. Tapping the card label either opens the add-card screen, when no card exists
 * and a name is known, or the card chooser, whose result replaces cardID. The withdraw button
 * checks card, amount and balance, then sends action 5003 and on success returns result 1 to the
 * caller.
 */
package com.syvevex.yuediao.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.task.RequestData;
import com.syvevex.yuediao.ui.BaseActivity;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
提现到银行卡

 */

public class BankChongZhiActivity extends BaseActivity {
    /**
     * Real name from the action 1008 reply; it stays null until that reply arrives, and while it
     * is null, empty or the text "null", adding a card is refused.
     */
    private String name;
    private TextView getall, bank_type, bank_number, tixian_back, bank_tianjia,my_yue;
    private EditText Edit_getMoney;
    int payType = 1;
    Button buttonchongzhi;
    /**
     * Server id of the card that withdrawals go to; it is set from the card list or from the
     * chooser's result, and while it is null or empty the withdraw button only shows a prompt.
     */
    private String cardID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_back3);
        // FindId has to run first, since every later step and every callback writes to the views
        // it binds.
        FindId();
        initView();
        Event();
        bankmassage();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the user's cards with action 5004 and decides what tapping the card label does: with
     * no cards it leads to adding one, otherwise to choosing one.
     */
    private void bankmassage() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "5004");                                                              //判断操作
        map.put("user_id", EMClient.getInstance().getCurrentUser());

        RequestData requestData = new RequestData(new RequestData.AsyncCallback() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    String data = jsonObject.getString("data");
                    // This is an exact text match on the "data" field, so only the literal "[]"
                    // counts as having no cards.
                    if (data.equals("[]")) {
                        bank_type.setText("请添加银行卡");
                        bank_number.setText("");

                        bank_type.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text "null" is tested as well because a JSON null read
                                // through getString comes back as that string.
                                if (name == null || name.equals("null") || TextUtils.isEmpty(name)) {
                                    Toast.makeText(BankChongZhiActivity.this, "请先实名认证", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Request code 1 makes onActivityResult reload the card list
                                    // once the add-card screen returns result 1.
                                    startActivityForResult(new Intent(BankChongZhiActivity.this, BankaddCardActivity.class), 1);
                                }
                            }
                        });
                    } else {
                        JSONArray jsonArray = new JSONArray(data);
                        // Every pass overwrites the label, the number and cardID, so with two
                        // cards the second one ends up shown and selected for withdrawal.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            bank_type.setText(jsonObj.getString("bank_type"));
                            //卡号隐藏
                            String bankInfo = jsonObj.getString("bank_info");
                            // Assumes bank_info has at least four characters; for "1234567890" the
                            // label becomes "(7890)".
                            String lastFour = bankInfo.substring(bankInfo.length() - 4);
                            bank_number.setText("(" + lastFour + ")");
                            cardID = jsonObj.getString("id");
                        }
                        bank_type.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Request code 0 lets onActivityResult take the chosen card from
                                // the returned "bundle2" extra.
                                startActivityForResult(new Intent(BankChongZhiActivity.this, BankChooseCardActivity.class), 0);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, map);
        requestData.execute();
    }

    private void Event() {
        tixian_back.setOnClickListener(new myOnCilckListener());
        getall.setOnClickListener(new myOnCilckListener());
        bank_tianjia.setOnClickListener(new myOnCilckListener());
        buttonchongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = Edit_getMoney.getText().toString().trim();
                // Checks run in order card, amount, balance, and only the first failing one shows
                // its toast.
                if (cardID == null || cardID.length() == 0) {
                    Toast.makeText(BankChongZhiActivity.this, "选择收款账号", Toast.LENGTH_SHORT).show();
                } else if (money.length() == 0 || money.equals(".")) {
                    Toast.makeText(BankChongZhiActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                } else {
                    // The amount is compared with the balance held by DemoApplication, not with
                    // the "money" extra; with a balance of 50.0 and input "80" the request is
                    // refused.
                    double balance = DemoApplication.getInstance().balance;
                    if (balance < Double.parseDouble(money)) {
                        Toast.makeText(BankChongZhiActivity.this, "提现金额超出您的余额！", Toast.LENGTH_SHORT).show();
                    } else {
                        //发送提现数据
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("action", "5003");                                                              //判断操作
                        map.put("user_id", EMClient.getInstance().getCurrentUser());
                        if (payType == 1) {

                        }
                        if (payType == 2) {

                        }
                        if (payType == 3) {

                        }
                        // The amount is sent as the trimmed text the user typed, not as the parsed
                        // double.
                        map.put("bank_id", cardID);
                        map.put("money", "" + money);
                        final RequestData requestData = new RequestData(new RequestData.AsyncCallback() {
                            @Override
                            public void onComplete(JSONObject jsonObject) {
                                try {
                                    // Only a "success" value of "1" closes the screen with result
                                    // 1; any other reply is logged and the user stays here to try
                                    // again.
                                    if (jsonObject.getString("success").equals("1")) {
                                        Toast.makeText(BankChongZhiActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
                                        BankChongZhiActivity.this.setResult(1);
                                        BankChongZhiActivity.this.finish();
                                    } else {
                                        if (jsonObject != null) {
                                            Log.v("jsonStr_error", jsonObject.toString());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, map);
                        requestData.execute();
                    }
                }

            }
        });

    }

    private class myOnCilckListener implements View.OnClickListener {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tixian_back:
                    BankChongZhiActivity.this.finish();
                    break;
                case R.id.getall:
                    // Fills the amount with the "money" extra, the same figure shown in the
                    // balance label, to withdraw everything.
                    Bundle bundle = getIntent().getExtras();
                    String GetMoney = bundle.getString("money");
                    Edit_getMoney.setText(GetMoney);
                    break;
                case R.id.bank_tianjia:
                    if ((name == null || name.equals("null")) || TextUtils.isEmpty(name)) {
                        Toast.makeText(BankChongZhiActivity.this, "请先实名认证", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(new Intent(BankChongZhiActivity.this, BankaddCardActivity.class), 1);
                    }
                    break;
            }
        }
    }

    private void FindId() {
        getall = (TextView) findViewById(R.id.getall);
        bank_type = (TextView) findViewById(R.id.bank_type);
        bank_number = (TextView) findViewById(R.id.bank_number);
        buttonchongzhi = (Button) findViewById(R.id.buttonchongzhi);
        tixian_back = (TextView) findViewById(R.id.tixian_back);
        bank_tianjia = (TextView) findViewById(R.id.bank_tianjia);
        my_yue = (TextView) findViewById(R.id.my_yue);
        Edit_getMoney = (EditText) findViewById(R.id.Edit_getMoney);

        // The launching intent must carry extras; if "money" is absent, string concatenation puts
        // the text "null" into the label.
        Bundle bundle = getIntent().getExtras();
        String GetMoney = bundle.getString("money");
        my_yue.setText("当前余额"+GetMoney+"元，");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 from the chooser must carry a "bundle2" extra holding bank_type, bank_info and
        // id, which BankChooseCardActivity supplies.
        if (requestCode == 0 && 1 == resultCode) {
            Bundle bundle2 = data.getBundleExtra("bundle2");
            String str_bank_type = bundle2.getString("bank_type");
            String str_bank_info = bundle2.getString("bank_info");

            bank_type.setText(str_bank_type);
            //处理卡号
            String lastFour = str_bank_info.substring(str_bank_info.length() - 4);
            bank_number.setText("(" + lastFour + ")");

            cardID = bundle2.getString("id");

        } else if (requestCode == 1 && 1 == resultCode) {
            // A new card was added, so the list is fetched again and the last card in it becomes
            // the selected one.
            bankmassage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server for the user's profile with action 1008 and keeps user_name from the first
     * element of the "data" array; replies without "success" equal to "1" leave name unchanged.
     */
    void initView() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1008");                                                              //判断操作
        map.put("user_id", EMClient.getInstance().getCurrentUser());
        RequestData requestData = new RequestData(new RequestData.AsyncCallback() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("success").equals("1")) {
                        JSONArray data = new JSONArray(jsonObject.getString("data"));
                        JSONObject jsonObj = data.getJSONObject(0);
                        name = jsonObj.getString("user_name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
        requestData.execute();


    }


}
