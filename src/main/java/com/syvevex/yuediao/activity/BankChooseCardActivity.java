/*
 * Shows the user's bank cards with a radio button each and returns the chosen one to the caller.
 * onCreate binds the views and then fetches the card list (action 5004) by waiting directly for
 * HttpUtil.postRequest's reply, keeps the whole reply in jsonObj and feeds its "data" array to the
 * adapter. Tapping a radio button stores its row position in mPosition and unchecks the one tapped
 * before; the choose button reads that row from jsonObj and finishes with result 1 and a "bundle2"
 * extra holding bank_type, bank_info and id.
 */
package com.syvevex.yuediao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.ui.BaseActivity;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankChooseCardActivity extends BaseActivity {

    private ListView listview;
    private TextView choose_back;
    /**
     * The whole reply from query; it stays null if the request or parsing failed, which makes the
     * choose button do nothing.
     */
    private JSONObject jsonObj;
    private Button buttonChoose;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_choose_card);
        FindId();
        Event();
    }

    private void Event() {


        try {
            // The reply is awaited here before the adapter is set, so the list has no rows until
            // it comes back.
            jsonObj = query();
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            Log.e("jsinstring", jsonArray.toString());
            listview.setAdapter(new choosecardAdapter(jsonArray, this));
            //遍历listview的所有item
            int j = listview.getCount();
            for (int i = 0; i < j; i++) {
                View itemView = listview.getChildAt(i);//获得子item的layout
                RadioButton rb = (RadioButton) itemView.findViewById(R.id.rb_choosecard);
                if (rb.isChecked()) {
                    Log.e("eee", jsonArray.getJSONObject(i).toString());
                }
            }
        } catch (
                Exception e
                )

        {
            // Any failure, from the network or the JSON, is only printed and leaves the list
            // without an adapter.
            e.printStackTrace();
        }

    }

    private void FindId() {

        buttonChoose = (Button) findViewById(R.id.buttonChoose);
        listview = (ListView) findViewById(R.id.bank_choose_card_listView);
        choose_back = (TextView) findViewById(R.id.choose_back);
        choose_back.setOnClickListener(new myOnClickListener());
        buttonChoose.setOnClickListener(new myOnClickListener());
    }

    private class myOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_back:
                    BankChooseCardActivity.this.finish();
                    break;
                case R.id.buttonChoose:
                    // Without a loaded reply there is nothing to return, so the screen stays open.
                    if (jsonObj == null) {
                        break;
                    }
                    try {

                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        // This local jsonObj shadows the field for the rest of the block;
                        // mPosition starts at 0, so pressing the button without tapping a row
                        // returns the first card.
                        JSONObject jsonObj=jsonArray.getJSONObject(mPosition);

                        String str_bank_type = jsonObj.getString("bank_type");
                        String str_bank_info = jsonObj.getString("bank_info");
                        Bundle mybundle = new Bundle();
                        mybundle.putString("bank_type", str_bank_type);
                        mybundle.putString("bank_info", str_bank_info);
                        mybundle.putString("id", jsonObj.getString("id"));
                        Intent intent2 = new Intent();
                        intent2.putExtra("bundle2", mybundle);
                        // Result code 1 and the "bundle2" key are what the caller tests for before
                        // reading the card.
                        setResult(1, intent2);
                        BankChooseCardActivity.this.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    //查询账号信息
    private JSONObject query() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Same action as the withdrawal screen uses, so both list the same cards.
        map.put("action", "5004");                                                              //判断操作
        map.put("user_id", EMClient.getInstance().getCurrentUser());
        String json = HttpUtil.postRequest("http://server.example/api/loader", map);
        return new JSONObject(json);
    }

    /**
     * Builds one row per element of the "data" array, showing the bank type and the last four
     * characters of the card number.
     */
    private class choosecardAdapter extends BaseAdapter {
        private JSONArray jsonArray;
        /**
         * Checked state per position, keyed by the position as a string.
         */
        HashMap<String, Boolean> states = new HashMap<String, Boolean>();
        private LayoutInflater mInflater = null;

        private choosecardAdapter(JSONArray jsonArray, Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.jsonArray = jsonArray;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row is disabled, so rows do not react to item clicks and a card is chosen only
         * through its radio button.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return this.jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return jsonArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            JSONObject obj;
            // Stays -1 when the element has no numeric "id", since getInt throws and the exception
            // is caught.
            long id = -1;
            try {
                obj = (JSONObject) getItem(position);
                id = obj.getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return id;
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_bank_list_choose_card, null);
            }

            TextView item_mycardnum = (TextView) convertView.findViewById(R.id.item_mycardnum);

            RadioButton rb_choosecard = (RadioButton) convertView.findViewById(R.id.rb_choosecard);
            // The tag carries the position, because a recycled row's button cannot tell which card
            // it stands for otherwise.
            rb_choosecard.setTag(position);
            JSONObject obj;
            try {
                obj = (JSONObject) getItem(position);
                final String strtype = obj.getString("bank_type");
                String bank_info = obj.getString("bank_info");
                // Requires at least four characters in bank_info; "1234567890" with type "ABC" is
                // shown as "ABC(7890)".
                String lastFour = bank_info.substring(bank_info.length() - 4);
                item_mycardnum.setText(strtype+"("+lastFour+")");
                rb_choosecard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 重置，确保最多只有一项被选中
                        mPosition = (Integer) v.getTag();

                        // oldRb holds the last tapped button; the newly tapped one is already
                        // checked by its own click.
                        if (oldRb != null) {
                            oldRb.setChecked(false);
                        }
                        oldRb = (RadioButton) v;
                        Log.e(strtype,"asdasd");
                    }
                });
                // A row is drawn checked only if states already maps its position to true;
                // positions with no entry get false stored.
                boolean res = false;
                if (states.get(String.valueOf(position)) != null
                        && states.get(String.valueOf(position)) == true) {
                    res = true;
                } else {
                    res = false;
                    states.put(String.valueOf(position), false);
                }
                rb_choosecard.setChecked(res);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Position of the last tapped radio button, written by the adapter's click listener and read
     * by the choose button; it defaults to 0.
     */
    private int mPosition;
    private RadioButton oldRb;
}
