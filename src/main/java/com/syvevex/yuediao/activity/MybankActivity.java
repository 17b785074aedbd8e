/*
 * Shows the logged-in user's balance and leads to withdrawal, top-up and spending-history screens.
 * Each onResume calls initViewValue, which fetches the user record through QueryMyInfo. It stores
 * balance in DemoApplication's field, in its shared preferences under balance2, and in textMoney,
 * so the figure is current again whenever a screen opened here closes. The top-up dialog collects
 * an amount and hands it to PayActivity with the logged-in user as both payer and payee.
 */
package com.syvevex.yuediao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.ui.BaseActivity;
import com.syvevex.yuediao.util.QueryMyInfo;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;

/**
 * 我的账户
 */
public class MybankActivity extends BaseActivity {

    private TextView textMoney;
    private Button btn_tixian,chongzhi;
    private ImageButton ib_back;
    private  TextView account_consumer_itemized_tv;
    /**
     * Request code for BankChongZhiActivity. The balance refresh after it returns comes from
     * onResume.
     */
    public static final int PAY_CODE = 1212;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_back1);
        FindId();
        Event();
    }
    private void Event() {
        btn_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the displayed balance text as money, so BankChongZhiActivity receives
                // whatever initViewValue last wrote, as a string.
                startActivityForResult(new Intent(MybankActivity.this,BankChongZhiActivity.class)
                        .putExtra("money",textMoney.getText().toString())
                        ,PAY_CODE);

            }
        });
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topUp();
            }
        });
        account_consumer_itemized_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MybankActivity.this,ConsumerItemizedAct.class));
                //点击消费明细，跳转到新界面
            }
        });
    }
    /**
     * Builds the dialog from pop_top_up_money and reuses its body field and send button for the
     * amount.
     */
    void topUp(){
        final View view = getLayoutInflater().inflate(R.layout.pop_top_up_money, null);
        final EditText amountEt = (EditText) view.findViewById(R.id.body);
        amountEt.setSingleLine();
        amountEt.setHint("请输入充值金额");
        final Button btnsend = (Button) view.findViewById(R.id.send_btn);
        btnsend.setText("确认");
        AlertDialog.Builder builder = new AlertDialog.Builder(MybankActivity.this).setView(view);
        // show() both creates and displays the dialog, and its returned handle is the one the send
        // button dismisses.
        final Dialog dialog=builder.show();
        AlertDialog dialog2 = builder.create();
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountEt.getText().toString().trim();
                // An empty or all-space amount only toasts and keeps the dialog open. Otherwise
                // PayActivity receives commodity_id "0", the cached balance and the raw amount
                // text, and the dialog closes.
                if(!amount.equals("")) {
                    Intent intent=new Intent(MybankActivity.this, PayActivity.class);
                    intent.putExtra("title","充值");
                    intent.putExtra("commodity_id","0");
                    intent.putExtra("balance",""+DemoApplication.getInstance().balance);
                    intent.putExtra("payeeUerId",EMClient.getInstance().getCurrentUser());
                    intent.putExtra("payUerId",EMClient.getInstance().getCurrentUser());
                    intent.putExtra("money",amount);
                    startActivity(intent);
                    view.setVisibility(View.GONE);
                    dialog.dismiss();
                } else {
                    Toast.makeText(MybankActivity.this, "金额能让不能为空！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViewValue();
    }

    private void FindId() {
        btn_tixian=(Button)findViewById(R.id.tixian);
        chongzhi=(Button)findViewById(R.id.chongzhi);
        textMoney=(TextView)findViewById(R.id.textMoney);
        ib_back=(ImageButton)findViewById(R.id.ib_back);
        account_consumer_itemized_tv=(TextView)findViewById(R.id.account_consumer_itemized_tv);
    }
    /**
     * Runs on each resume. If balance is missing or not numeric, parseDouble throws before any of
     * the three writes, so the old balance stays everywhere.
     */
    private void initViewValue(){
        QueryMyInfo.query(this,new  QueryMyInfo.QueryMyInfoCallback() {
            @Override
            public void onComplete(JSONObject jsonObjectUser) {
                try {
                    DemoApplication.getInstance().balance=Double.parseDouble(jsonObjectUser.getString("balance"));
                    DemoApplication.getSpUser().edit().putString(DemoApplication.balance2, jsonObjectUser.getString("balance")).commit();
                    // Shows the double's string form, for example "12.5" or "0.0", not the
                    // server's original text.
                    textMoney.setText(""+DemoApplication.getInstance().balance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
