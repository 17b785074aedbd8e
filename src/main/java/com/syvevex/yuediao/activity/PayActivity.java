/*
 * Shows an order summary taken from Intent extras, lets the user pick one of two payment routes,
 * then asks the backend for an order and completes the payment. onCreate calls initView,
 * initListener and initViewValue in that order, because the other two use the views that initView
 * looks up. The click handlers share the defaultPayType field. startPay reads it to choose action
 * 5001 or 5002 and, on success, either passes a PayReq built from the response's "data" to IWXAPI
 * or shows a confirmation that sets result code 100. The balance field starts as the extra's value
 * and is replaced when QueryMyInfo answers.
 */
package com.syvevex.yuediao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.task.RequestData;
import com.syvevex.yuediao.util.QueryMyInfo;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity  extends Activity{
	public TextView act_wx_pay_title_tv,act_wx_pay_amount_money_tv,act_wx_pay_balance_tv;
	public LinearLayout act_wx_pay_balance_lay;
	public RadioButton act_wx_pay_balance_rb;
	public LinearLayout act_wx_pay_wxpay_lay;
	public TextView act_wx_pay_wxpay_tv;
	public RadioButton act_wx_pay_wxpay_rb;
	public TextView act_wx_pay_confirm_btn;
	public TextView back;//返回
	
	/**
	 * Only WxPayClick and BalanceClick change this. The async callback in startPay reads it again
	 * when the response arrives, so it picks the branch from the value current at that moment.
	 */
	public int defaultPayType = 1;//默认支付类型  1:微信支付  0：余额支付
	/**
	 * The "" default is overwritten by getStringExtra in initViewValue. The value "0" hides the
	 * balance option and changes the "type" sent in startPay.
	 */
	public String title,commodity_id = "";
	public String  payeeUerId, payUerId;//收款人ID、付款人ID
	/**
	 * Both are kept as the strings received and are parsed to double only in the balance branch of
	 * startPay.
	 */
	public String money ,balance;//支付金额、余额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_pay_entry);
		
		initView();
		initListener();
		initViewValue();
		
	}
	/**
	 * The balance label is first filled from the "balance" extra and refreshed later by the
	 * QueryMyInfo callback, while the other labels come only from extras.
	 */
	public void initViewValue(){
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		commodity_id = intent.getStringExtra("commodity_id");
		payeeUerId = intent.getStringExtra("payeeUerId");
		payUerId = intent.getStringExtra("payUerId");
		balance = intent.getStringExtra("balance");
		money = intent.getStringExtra("money");
		
		
		act_wx_pay_title_tv.setText(title);
		act_wx_pay_amount_money_tv.setText("￥ "+money);
		act_wx_pay_balance_tv.setText("我的余额 ￥ "+balance);
		act_wx_pay_confirm_btn.setText("确认支付 ￥ "+money);
		if ("0".equals(commodity_id)) {	//commodity_id 为 0 时不显示余额支付
			act_wx_pay_balance_lay.setVisibility(View.GONE);
		} else {
			act_wx_pay_balance_lay.setVisibility(View.VISIBLE);
			Log.i("luo", "----money-----:"+money);
		}
		// The callback overwrites the balance field as well as the label, so a balance check in
		// startPay uses the queried value once it has arrived, and the extra's value before that.
		QueryMyInfo.query(this,new QueryMyInfo.QueryMyInfoCallback() {
			  @Override
              public void onComplete(JSONObject jsonObjectUser) {
                    try {
                          balance = jsonObjectUser.getString("balance");
                          act_wx_pay_balance_tv.setText("我的余额 ￥ "+balance );
                    } catch (JSONException e) {
                          e.printStackTrace();
                    }
              }
        });
		// Stores the payment amount (money, not balance) under the key DemoApplication.balance1 in
		// the user preferences; commit writes it synchronously.
		SharedPreferences.Editor editor = DemoApplication.getSpUser().edit();
		editor.putString(DemoApplication.balance1, money);
		editor.commit();
	}
	public void initView(){
		back = (TextView) findViewById(R.id.back);
		act_wx_pay_title_tv = (TextView) findViewById(R.id.act_wx_pay_title_tv);
		act_wx_pay_amount_money_tv = (TextView) findViewById(R.id.act_wx_pay_amount_money_tv);
		act_wx_pay_balance_lay = (LinearLayout) findViewById(R.id.act_wx_pay_balance_lay);
		act_wx_pay_balance_tv = (TextView) findViewById(R.id.act_wx_pay_balance_tv);
		act_wx_pay_balance_rb = (RadioButton) findViewById(R.id.act_wx_pay_balance_rb);
		
		act_wx_pay_wxpay_lay = (LinearLayout) findViewById(R.id.act_wx_pay_wxpay_lay);
		act_wx_pay_wxpay_tv = (TextView) findViewById(R.id.act_wx_pay_wxpay_tv);
		act_wx_pay_wxpay_rb = (RadioButton) findViewById(R.id.act_wx_pay_wxpay_rb);
		
		// The view is cast to Button but kept in a TextView field, which works because Button
		// extends TextView.
		act_wx_pay_confirm_btn = (Button) findViewById(R.id.act_wx_pay_confirm_btn);
	}
	public void initListener(){
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				PayActivity.this.finish();
			}	
		});
		
		// The row, its label and its radio button each get a handler of the same type, so tapping
		// any of the three selects the same payment route.
		act_wx_pay_balance_lay.setOnClickListener(new BalanceClick());
		act_wx_pay_balance_tv.setOnClickListener(new BalanceClick());
		act_wx_pay_balance_rb.setOnClickListener(new BalanceClick());
		
		act_wx_pay_wxpay_lay.setOnClickListener(new WxPayClick());
		act_wx_pay_wxpay_tv.setOnClickListener(new WxPayClick());
		act_wx_pay_wxpay_rb.setOnClickListener(new WxPayClick());
		
		act_wx_pay_confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPay();
			}
		});
		
	}
	
	public void startPay1(){
	}
	//微信支付按钮点击事件
	class WxPayClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			defaultPayType = 1;
			act_wx_pay_balance_rb.setChecked(false);			
		}
	}
	//余额支付按钮点击事件
	class BalanceClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			defaultPayType = 0;
			act_wx_pay_wxpay_rb.setChecked(false);			
		}
	}
	//确认支付 按钮点击事件
	private IWXAPI api;
	public void startPay(){
		// Disabled first so repeated taps send no second order. The insufficient-balance return, a
		// non-"1" response and the exception handler each re-enable it, while the two success
		// paths leave it disabled.
		act_wx_pay_confirm_btn.setEnabled(false);
		Log.i("luo", "----startPay----");
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("获取订单中...");
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		if (defaultPayType == 1) {
			params.put("action","5001");//微信支付 action 5001
		}else {
			params.put("action", "5002");//余额支付
			// Example: balance "20.50" and money "30" give 30 > 20.5, so a toast is shown, the
			// dialog is dismissed, the button is re-enabled and no request is sent. Equal amounts
			// pass, since the comparison is strict.
			double balanceB = Double.parseDouble(balance);
			double money1 = Double.parseDouble(money);
			if (money1>balanceB) {
				Toast.makeText(this, "您的余额不足，请先充值！", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				act_wx_pay_confirm_btn.setEnabled(true);
				return;
			}
		}
		params.put("user_id", EMClient.getInstance().getCurrentUser());
		// WeChat payment with commodity "0" sends type 1. WeChat payment with any other commodity
		// sends type 0 and records wexinPayType "0" in preferences. Balance payment sends no type.
		if (defaultPayType == 1 && commodity_id.equals("0")) {//微信支付且 commodity_id 为 0 时 type 传 1
			params.put("type", "1");
		} else if (defaultPayType == 1 && !commodity_id.equals("0")){			
			params.put("type", "0");
			DemoApplication.getSpUser().edit().putString("wexinPayType", "0").commit();
		}				
		// String concatenation turns a null value into the text "null" rather than omitting the
		// parameter.
		params.put("groupid", ""+commodity_id);
		params.put("body", ""+title);
		params.put("money", ""+money);
		
		RequestData.AsyncCallback callback = new RequestData.AsyncCallback() {
		@Override
		public void onComplete(JSONObject jsonObject) {
			try {
				dialog.dismiss();
				// getString throws JSONException when "success" or "msg" is missing. The catch
				// below then dismisses the dialog, re-enables the button and shows the exception
				// message.
				String success = jsonObject.getString("success");
				String msg = jsonObject.getString("msg");
				if (success.equals("1")){
					if (defaultPayType==1) {	//微信支付	
						// "data" holds the order as a JSON string, so it is parsed a second time
						// to read the fields of the payment request.
						JSONObject json = new JSONObject(jsonObject.getString("data"));
						api = WXAPIFactory.createWXAPI(PayActivity.this, "WX_APP_ID_PLACEHOLDER");
                	    api.registerApp("WX_APP_ID_PLACEHOLDER");
                	    // Each PayReq field is copied from the server's order data, so the
                	    // signature and prepay id come from the backend. The activity finishes
                	    // right after sendReq, so the payment outcome is not handled here.
                	    PayReq req = new PayReq();
                	    req.appId = json.getString("appid");
                	    Log.e(json.getString("appid"), "eee");
                	    req.partnerId = json.getString("partnerid");
                	    req.prepayId = json.getString("prepayid");	                	   
                	    req.sign = json.getString("sign");
                	    req.nonceStr = json.getString("noncestr");
                	    req.timeStamp = json.getString("timestamp");
                	    req.packageValue = json.getString("package");
                	    req.extData = "app data";  
                	    api.sendReq(req);	
						PayActivity.this.finish();
					}else{
						// Balance payment is already complete on the server. The dialog cannot be
						// dismissed by an outside touch, and its button sets result code 100
						// before finishing.
						AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);	
						builder.setTitle("支付提示");
						builder.setMessage("余额支付成功，已成功加入该约钓。");
						builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PayActivity.this.setResult(100);
								PayActivity.this.finish();
							}
						});
						AlertDialog ad = builder.create();
						ad.setCanceledOnTouchOutside(false);
						ad.show();
					}
            	} else {
					Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
					act_wx_pay_confirm_btn.setEnabled(true);
            		if (jsonObject != null) {
		                Log.v("jsonStr_error", jsonObject.toString());
	                }
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            	dialog.dismiss();
            	act_wx_pay_confirm_btn.setEnabled(true);
	           Log.e("PAY_GET", "异常："+e.getMessage());
	           Toast.makeText(PayActivity.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
     
      }
  };

  // Params are fixed before execute; the callback above handles the single response.
  RequestData send = new RequestData(callback, params);
  send.execute(); 
		
	}
}
