package com.syvevex.yuediao.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

import com.syvevex.yuediao.util.BaiduTool;

/**
 * The callback runs on the UI thread with the city of the first fix that BaiduTool reports.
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
	protected void onPreExecute() {
		super.onPreExecute();
		// On the UI thread, as the location client and the GPS hint's toast need.
		mLocationTool.onCreatePoi(mAct);
	}

	@Override
	protected String doInBackground(String... params) {
        // Runs off the UI thread. The fix comes to BaiduTool's listener on the UI thread: this waits
        // for its first report, or for the client to stop (none starts when GPS is off).
        while (mLocationTool.mLocationClient != null && mLocationTool.mLocationClient.isStarted()
                && mLocationTool.locStatusCode == 0) {
            SystemClock.sleep(100);
        }
		return cityStr;
	}

	@Override
	protected void onPostExecute(String city) {
		super.onPostExecute(city);
		// Read on the UI thread, after the listener has written it.
		cityStr = mLocationTool.addressStr;
		mLocationCallback.onComplete(cityStr);
	}
}
