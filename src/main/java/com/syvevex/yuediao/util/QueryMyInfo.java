/*
 * Fetches the signed-in chat user's account record. It shows a loading dialog and sends action
 * 1008 with that user's id through RequestData. On reply it hides the dialog, stores the balance
 * globally and passes the record to the caller's callback.
 */
package com.syvevex.yuediao.util;

import android.app.Activity;
import android.util.Log;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.task.RequestData;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryMyInfo {

  public interface QueryMyInfoCallback {
    public void onComplete(JSONObject jo);
  }
  
  public static void query(final Activity act, final QueryMyInfoCallback callback){
    LoadingDialog.show(act,"加载中...");
    Map<String , String > map = new HashMap<String, String>();
    map.put("action" , "1008");
    map.put("user_id" ,  EMClient.getInstance().getCurrentUser());
      Log.e("asdzxc",EMClient.getInstance().getCurrentUser());
    final RequestData req = new RequestData(new RequestData.AsyncCallback() {



      @Override
      public void onComplete(final JSONObject jsonObjectReturn) {
        LoadingDialog.dismiss();
        // On a null response or a JSON error, the callback is not called.
        if(jsonObjectReturn != null) {
          try {
            // Only the first element of the data array is used. The balance is parsed and saved
            // before the callback runs, so the callback already sees it in DemoApplication.
            final JSONObject jsonObjectData = (JSONObject) jsonObjectReturn.getJSONArray("data").get(0);
            DemoApplication.getInstance().balance = Double.parseDouble(jsonObjectData.getString("balance"));
              callback.onComplete(jsonObjectData);

            } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

    },map);

    req.execute();
  }
}
