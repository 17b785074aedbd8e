/*
 * Shows a city list with fast scroll and a search box, and returns the tapped city to the caller.
 * Each text change starts a SearchListTask, which filters contactList off the UI thread. When the
 * task completes, it puts in a new adapter over either the matches or the full list. inSearchMode
 * and filterList change only when a task finishes, and they decide which list a tap reads, so a
 * tap resolves against the list on screen. The tapped item's display info goes back as the "city"
 * extra with result code 1.
 */
package com.syvevex.yuediao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvevex.yuediao.LocationTools;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.adapter.CityAdapter;
import com.syvevex.yuediao.city_widget.CityData;
import com.syvevex.yuediao.city_widget.CityItem;
import com.syvevex.yuediao.city_widget.ContactItemInterface;
import com.syvevex.yuediao.city_widget.ContactListViewImpl;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends Activity implements TextWatcher {

	private static final String TAG = "MainActivity2";
	private Context context_ = this;
	private ContactListViewImpl listview;
	/**
	 * The full list from CityData is built once in onCreate; searches only read it and never
	 * change it.
	 */
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;

	private EditText searchBox;
	private TextView input_back = null;
	private String searchString;
	private Object searchLock = new Object();
	boolean inSearchMode = false;
	private SearchListTask curSearchTask = null;
	TextView input_search_back;// 第二个头部
	TextView act_city_list_location_tv;
	LocationTools mLocationTools;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_citylist);
		mLocationTools = new LocationTools(CityListActivity.this);
		filterList = new ArrayList<ContactItemInterface>();
		contactList = CityData.getSampleContactList();// 数据来源
		input_back = (TextView) findViewById(R.id.input_back);
		CityAdapter adapter = new CityAdapter(this,
				R.layout.act_city_item,
				contactList);

		input_search_back = (TextView) findViewById(R.id.input_search_back);
		act_city_list_location_tv = (TextView) findViewById(R.id.act_city_list_location_tv);
		listview = (ContactListViewImpl) findViewById(R.id.listview);
		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				// position indexes the adapter currently set, so the list must be chosen by the
				// same mode flag that chose that adapter.
				List<ContactItemInterface> list = inSearchMode ? filterList : contactList;
				Intent intent = new Intent();
				intent.putExtra("city", list.get(position).getDisplayInfo());
				setResult(1, intent);
				finish();
			}
		});
		searchBox = (EditText) findViewById(R.id.input_search_query);

		searchBox.addTextChangedListener(this);

		input_search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		input_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The header shows IndexFragment.cityStr when it is non-blank, and otherwise a notice that
		// location is off.
		if (IndexFragment.cityStr != null && IndexFragment.cityStr.trim().length() > 0) {
			act_city_list_location_tv.setText("当前定位的城市     " + IndexFragment.cityStr);
		} else {
			act_city_list_location_tv.setText("未开启定位功能 ");
		}
		input_search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The keyword is upper-cased so that it can be compared with the upper-cased full names in
		// the task.
		searchString = searchBox.getText().toString().trim().toUpperCase();
		// A cancelled AsyncTask skips onPostExecute, so a slower earlier search cannot overwrite
		// the adapter set by a newer one.
		if (curSearchTask != null
				&& curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				curSearchTask.cancel(true);
			} catch (Exception e) {
				Log.i("MainActivity2", "Fail to cancel running search task");
			}
		}
		curSearchTask = new SearchListTask();
		// Each keystroke gets its own task with its own found list, so results never mix between
		// searches.
		curSearchTask.execute(searchString);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class SearchListTask extends AsyncTask<String, Void, String> {
		// Filled off the UI thread; onPostExecute hands both to the activity with the new adapter,
		// so the list and flag that a tap reads change only with the list shown.
		List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
		boolean searching;

		@Override
		protected String doInBackground(String... params) {
			String keyword = params[0];
			// An empty keyword leaves the found list empty and switches search mode off, so
			// onPostExecute restores the full list.
			searching = (keyword.length() > 0);

			if (searching) {
				for (ContactItemInterface item : contactList) {
					CityItem contact = (CityItem) item;
					// Full names are upper-cased before the contains test, so the keyword "BEI"
					// matches "beijing". The nick name is compared as stored, so it matches only
					// where its case agrees with the upper-cased keyword.
					boolean isPinyin = contact.getFullName().toUpperCase()
							.indexOf(keyword) > -1;
					boolean isNickName = contact.getNickName().indexOf(keyword) > -1;
					if (isPinyin || isNickName)
						found.add(item);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			synchronized (searchLock) {
				filterList = found;
				inSearchMode = searching;
				// Each search builds a new adapter instead of changing the old one. The adapter
				// and the list view both get the mode flag, so their display follows the list
				// shown.
				if (inSearchMode) {
					CityAdapter adapter = new CityAdapter(context_,
							R.layout.act_city_item,
							filterList);
					adapter.setInSearchMode(true);
					listview.setInSearchMode(true);
					listview.setAdapter(adapter);
				} else {
					CityAdapter adapter = new CityAdapter(context_,
							R.layout.act_city_item,
							contactList);
					adapter.setInSearchMode(false);
					listview.setInSearchMode(false);
					listview.setAdapter(adapter);
				}
			}
		}
	}
}
