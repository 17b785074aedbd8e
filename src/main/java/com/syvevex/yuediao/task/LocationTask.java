package com.syvevex.yuediao.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import com.syvevex.yuediao.util.BaiduTool;

/**
 * The callback runs on the UI thread with the value returned from the background step.
 */
public class LocationTask extends AsyncTask<String, String, String> {
	LocationCallback mLocationCallback;
	String cityStr;
	Activity mAct;
	BaiduTool mLocationTool;

	public interface LocationCallback {
		public void onComplete(String city);
	}

	/**
	 * The callback must be non-null, because onPostExecute calls it without a check.
	 */
	public LocationTask(Activity act, TextView lTv,LocationCallback callback) {
		mAct = act;
		mLocationTool = new BaiduTool(lTv,cityStr);
		mLocationCallback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
        // Runs off the UI thread.
        mLocationTool.onCreatePoi(mAct);
		return cityStr;
	}

	@Override
	protected void onPostExecute(String city) {
		super.onPostExecute(city);
		mLocationCallback.onComplete(city);
	}
}
