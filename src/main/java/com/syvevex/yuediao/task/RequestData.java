/*
 * Posts a map of form fields to a fixed loader URL on a background thread, then passes the parsed
 * JSON response to a callback on the UI thread. doInBackground builds a UTF-8 form body from every
 * map entry, executes the post, and parses the body only when the status is 200. onPostExecute
 * then hands that result, which may be null, to AsyncCallback.onComplete.
 */
package com.syvevex.yuediao.task;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RequestData extends AsyncTask<String, String, JSONObject> {
	private AsyncCallback mAsyncCallback;
	String BASE_URL = "http://server.example/api/loader";
	Map<String, String> mMap;

	public RequestData(AsyncCallback asyncCallback, Map<String, String> map) {
		mAsyncCallback = asyncCallback;
		mMap = map;
	}

	/**
	 * 异步执行回调方法
	 * 
	 */
	public interface AsyncCallback {
		/**
		 * 完成回调
		 * 
		 * @param result
		 *            下载的JSONObject
		 */
		public void onComplete(JSONObject result);
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		JSONObject jsonRet = null;
		// This logs the action only: the other field values (passwords, card numbers) stay out of the log.
		Log.e("map", "action=" + mMap.get("action"));
		HttpPost httpPost = new HttpPost(BASE_URL);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		// Each map entry becomes one form field, in the map's iteration order.
		for (String key : mMap.keySet()) {
			formParams.add(new BasicNameValuePair(key, mMap.get(key)));
		}

		new Message();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(formParams, "utf-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// Any status other than 200 leaves jsonRet null. So does any exception from encoding,
			// the request or JSON parsing, since the catch below swallows it.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils
						.toString(httpResponse.getEntity());
				jsonRet = new JSONObject(result);
			}
		} catch (Exception e) {
		}
		return jsonRet;
	}

	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		super.onPostExecute(jsonObject);
		// The callback must handle a null result, which stands for every failure case.
		mAsyncCallback.onComplete(jsonObject);
	}
}
