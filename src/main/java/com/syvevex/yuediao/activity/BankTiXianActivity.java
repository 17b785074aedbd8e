/*
 * Lets the user fill in an amount to withdraw, either by typing it or by tapping one of six preset
 * buttons (100 to 2000) that write their value into the input field; a back label closes the
 * screen. One shared listener handles all seven views by switching on the view id.
 */
package com.syvevex.yuediao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.ui.BaseActivity;

/*
提现

 */
public class BankTiXianActivity extends BaseActivity {

    Button btn_100, btn_200, btn_500, btn_1000, btn_1500, btn_2000;
    EditText en_qian;
    TextView setting_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_back2);
        // The launching intent must carry extras, or reading "money" from the null bundle throws.
        Bundle bundle = getIntent().getExtras();
        bundle.getString("money");

        btn_100 = (Button) findViewById(R.id.qian100);
        btn_200 = (Button) findViewById(R.id.qian200);
        btn_500 = (Button) findViewById(R.id.qian500);
        btn_1000 = (Button) findViewById(R.id.qian1000);
        btn_1500 = (Button) findViewById(R.id.qian1500);
        btn_2000 = (Button) findViewById(R.id.qian2000);
        en_qian = (EditText) findViewById(R.id.ed_shuruqian);
        setting_Back = (TextView) findViewById(R.id.setting_Back);

        setting_Back.setOnClickListener(lisenner);
        btn_100.setOnClickListener(lisenner);
        btn_200.setOnClickListener(lisenner);
        btn_500.setOnClickListener(lisenner);
        btn_1000.setOnClickListener(lisenner);
        btn_1500.setOnClickListener(lisenner);
        btn_2000.setOnClickListener(lisenner);


    }

    /**
     * Shared by the back label and all six preset buttons, told apart by view id.
     */
    private View.OnClickListener lisenner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cursor is hidden on every tap, including the back label, before the switch runs.
            en_qian.setCursorVisible(false);
            switch (v.getId()) {
                case R.id.setting_Back:
                    BankTiXianActivity.this.finish();
                    break;
                case R.id.qian100:
                    // A preset replaces any text already in the field rather than adding to it.
                    en_qian.setText("100");
                    break;
                case R.id.qian200:
                    en_qian.setText("200");
                    break;
                case R.id.qian500:
                    en_qian.setText("500");
                    break;
                case R.id.qian1000:
                    en_qian.setText("1000");
                    break;
                case R.id.qian1500:
                    en_qian.setText("1500");
                    break;
                case R.id.qian2000:
                    en_qian.setText("2000");
                    break;

            }
        }
    };
}
