/*
 * Shows a pull-to-refresh list over local strings, with no server data displayed. The list starts
 * with ten items. Pulling down replaces them with twenty new ones, and pulling up appends one item
 * numbered after the current count. Both paths notify the adapter at once and then start
 * FinishRefresh, which waits one second on a background thread before ending the pull gesture.
 */
package com.syvevex.yuediao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.task.RequestData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceDetail extends Activity {


    /**
     * Backs SampleListAdapter and starts as "Item 1" through "Item 10".
     */
    private ArrayList<String> mListItems;
    private PullToRefreshListView mListView;
    private SampleListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_pull);

        mListItems = new ArrayList<String>();
        for (int i = 1; i <= 10; ++i) {
            mListItems.add("Item " + Integer.toString(i));
        }

        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mAdapter = new SampleListAdapter();
        mListView.setAdapter(mAdapter);
        // BOTH enables the pull-down header and the pull-up footer, so both listener methods can
        // fire.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                addToTop();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addToBottom();
            }
        });
    }

    private void addToTop() {
        // Putting in a new list rather than clearing the old one works because SampleListAdapter
        // reads this field on every call, not a copy of it.
        mListItems = new ArrayList<String>();
        for (int i = 1; i <= 20; ++i) {
            mListItems.add("上拉增加 " + Integer.toString(i));
        }
        mAdapter.notifyDataSetChanged();
        new FinishRefresh().execute();
    }

    private void addToBottom() {
        int count = mListItems.size();
        // The number comes from the current size, so with 20 items the new one is numbered 21.
        mListItems.add("下拉增加 " + Integer.toString(count + 1));
        mAdapter.notifyDataSetChanged();
        new FinishRefresh().execute();
    }

    /**
     *
     * 查询理财明细数据
     */
    public void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "5000");
        params.put("user_id", EMClient.getInstance().getCurrentUser());
        RequestData data = new RequestData(new RequestData.AsyncCallback() {
            @Override
            public void onComplete(JSONObject obj) {
                try {
                    if (obj != null) {
                        if(obj.getLong("success")==1){
                            obj.getString("data");
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(FinanceDetail.this, "服务器响应异常，请稍后再试！" ,Toast.LENGTH_SHORT).show();
                }
            }
        }, params);
        data.execute();
    }

    private class SampleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused with only its text reset, so a layout is inflated only when
            // the list has no spare row to give.
            if (view == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.act_pull_layer, null);

            }
            final TextView text = (TextView) view.findViewById(R.id.listItemText);
            text.setText(mListItems.get(position));
            return view;
        }
    }

    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The one-second sleep keeps the refresh indicator visible. onPostExecute then
                // runs on the UI thread, where onRefreshComplete can safely end the gesture.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Ignore
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Call onRefreshComplete when the list has been refreshed.
            mListView.onRefreshComplete();
        }
    }
}
