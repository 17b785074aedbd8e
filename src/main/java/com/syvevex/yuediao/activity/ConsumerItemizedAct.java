/*
 * Shows the user's billing records in a pull-to-refresh list, page by page, from server action
 * 5000. Pulling down resets to page 1 and sets isRefresh so that the reply replaces the rows;
 * pulling up moves to the next page and appends. initData sends the request for pageIndex. Its
 * callback parses the data array with Gson into the adapter, then hides the loading label and ends
 * the pull gesture. A failed load-more steps pageIndex back, so the next pull asks for the same
 * page again.
 */
package com.syvevex.yuediao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.adapter.ConsumerItemizedAdapter;
import com.syvevex.yuediao.bean.ConsumerItemizedBean;
import com.syvevex.yuediao.task.RequestData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：账单明细
 */
public class ConsumerItemizedAct extends Activity {
    ImageButton back;
    TextView operateTv, titleTv;
    private TextView emptyTv;
    private TextView loadTv;

    ConsumerItemizedAdapter adapter;
    private PullToRefreshListView lv;
    /**
     * The next page to request starts at 1; it is moved up only by addToBottom and stepped back
     * when that load fails.
     */
    int pageIndex = 1;
    Boolean isLast = false;
    /**
     * True while the current request should replace rows rather than append them; it starts true,
     * so the first load from onCreate acts as a refresh.
     */
    Boolean isRefresh = true;
    ImageButton img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consumer_itemized);
        initView();
        initTool();
        initData();
    }

    void initView() {
        back = (ImageButton) findViewById(R.id.head_back);
        operateTv = (TextView) findViewById(R.id.head_right);
        operateTv.setVisibility(View.GONE);
        titleTv = (TextView) findViewById(R.id.head_title);
        titleTv.setText("账单明细");

        lv = (PullToRefreshListView)findViewById(R.id.act_consumer_itemized_lv);
        emptyTv = (TextView) findViewById(R.id.lv_data_empty_tv);
        loadTv = (TextView) findViewById(R.id.lv_load_tv);

        // When the adapter has no rows, the list shows emptyTv in their place.
        lv.setEmptyView(emptyTv);
    }

    void initTool() {
        adapter = new ConsumerItemizedAdapter(this);
        lv.setAdapter(adapter);
        initRefreshListView();
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                addToTop();
            }

            //上啦加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addToBottom();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsumerItemizedAct.this.onBackPressed();
            }
        });
    }
    public void initRefreshListView(){
        // Passing true twice applies the labels to both the pull-down header and the pull-up
        // footer.
        final ILoadingLayout  Labels = lv.getLoadingLayoutProxy(true, true);
        Labels.setPullLabel("用力拉..");//刚下拉时，显示的提示
        Labels.setRefreshingLabel("正在刷新..");//刷新时
        Labels.setReleaseLabel("够了够了,快放开 ^ ^");//下来达到一定距离时，显示的提示
    }

    //下拉刷新，重新加载第一页
    private void addToTop() {
        isRefresh = true;
        pageIndex = 1;
        initData();
    }

    //底部加载增加数据并刷新
    private void addToBottom() {
        // The page moves up before the request so that initData sends the new page; for example,
        // from page 2 it asks for page 3, and a failure brings it back to 2.
        pageIndex++;
        isRefresh = false;
        initData();
    }

    public void initData() {
        if (loadTv != null) {
            loadTv.setVisibility(View.VISIBLE);//加载中 显示
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "5000");
            params.put("user_id", EMClient.getInstance().getCurrentUser());
            params.put("page", ""+pageIndex);
            RequestData data = new RequestData(new RequestData.AsyncCallback() {
                @Override
                public void onComplete(JSONObject obj) {
                    if (obj != null) {
                        try {
                            if (obj.getLong("success") == 1) {
                                    String json = obj.getString("data");
                                    // An empty page "[]" leaves the adapter unchanged, on refresh
                                    // or on load-more. pageIndex keeps its moved-up value in that
                                    // case, because only failures step it back.
                                    if (!json.equals("[]")) {
                                        //清除原有数据
                                        if (isRefresh) adapter.clear();

                                        //透过gson解析data数据
                                        Type type = new TypeToken<List<ConsumerItemizedBean>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        List<ConsumerItemizedBean> bills = gson.fromJson(json, type);
                                        //新增数据
                                        adapter.addAll(bills);
                                    }
                            } else {
                                // A success value other than 1, a JSON error or a null reply each
                                // undo the page step for load-more; a refresh just keeps pageIndex
                                // at 1.
                                if (!isRefresh) {
                                    pageIndex--;
                                }
                            }
                        } catch (JSONException e) {
                            if (!isRefresh) {
                                pageIndex--;
                            }
                            Toast.makeText(ConsumerItemizedAct.this, "服务器响应异常，请稍后再试！" , Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (!isRefresh) {
                            pageIndex--;
                        }
                    }
                    // This runs after null and failed replies as well, so the loading label hides
                    // and the pull gesture ends whether or not the load worked.
                    loadTv.setVisibility(View.GONE);//加载中 隐藏
                    //数据刷新完成 回调
                    lv.onRefreshComplete();
                }
            }, params);
            data.execute();
        }
    }
}
