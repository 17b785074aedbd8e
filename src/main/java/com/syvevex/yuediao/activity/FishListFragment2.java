/*
 * Fragment that shows a pull-to-refresh list of items fetched page by page from the server and
 * opens a detail screen for the tapped item. Pulling down, search and Strttime all go through
 * addToTop, which resets to page 1. Pulling up goes through addToBottom, which asks for the next
 * page. getData picks between a keyword search and a filtered listing, and execSync sends the
 * request. Its callback passes the returned data to the adapter along with isRefresh. The paging
 * fields (pageIndex, isRefresh, searchStr, type, start_time, end_time) are shared by all these
 * paths and read when each request is built.
 */
package com.syvevex.yuediao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.adapter.IndexAdapter;
import com.syvevex.yuediao.bean.IndexBean;
import com.syvevex.yuediao.task.RequestData;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FishListFragment2 extends Fragment {

    private PullToRefreshListView list;
    private IndexAdapter adapter;
    private String end_time ;
    private String start_time ;
    private static final String ARG_POSITION = "position";
    int position = 0;
    int pageIndex = 1 ;

    final int GET_DATA = 1234 ;
    String searchStr = "" ;
    TextView list_fish_load_tv;
    TextView list_fish_data_empty_tv;

    protected ImageLoader imageLoader;
    private String imag ;

    Boolean isLast = false ;
    Boolean isRefresh = true ;

    private String type;
    /**
     * Only type is read back later, in onActivityCreated; it selects which category every request
     * asks for.
     */
    public static FishListFragment2 newInstance(int _position, String _type) {


        FishListFragment2 f = new FishListFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, _position);
        bundle.putString("type", _type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yuediao_list_fish,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = ImageLoader.getInstance();
        list_fish_load_tv = (TextView) getView().findViewById(R.id.list_fish_load_tv);
        list_fish_data_empty_tv = (TextView) getView().findViewById(R.id.list_fish_data_empty_tv);
        list = (PullToRefreshListView) getView().findViewById(R.id.fish_list);

        // BOTH enables pulling down and pulling up, which the refresh listener below routes to
        // addToTop and addToBottom.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView();
        list.setEmptyView(list_fish_data_empty_tv);
        adapter = new IndexAdapter(getActivity() , imageLoader);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The date range is copied from IndexFragment's static fields once, when the view is set
        // up; later changes come only through Strttime.
        if (getArguments()!=null){
            type = getArguments().getString("type");
            start_time = IndexFragment.startDate ;
            end_time = IndexFragment.endDate ;
        }
        // The first load runs only when IndexFragment.fragmentIsInit has no entry for this type.
        // If an entry exists, no request is made and the entry is set to true.
        if(!IndexFragment.fragmentIsInit.containsKey(type)){
            getData(false);
        }else{
            IndexFragment.fragmentIsInit.put(type, true);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first row
                IndexBean bean = (IndexBean) adapter.getItem(position-1);
                Log.e("e" , bean.toString());
                Intent intent = new Intent();
                intent.putExtra("bean", bean);
                intent.setClass(getActivity(), AboutFishingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                addToTop();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addToBottom();
            }
        });

        // With these arguments, image loading pauses while the list is scrolled by touch but not
        // during a fling.
        list.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
    }


    public void initRefreshListView()
    {
        ILoadingLayout Labels = list.getLoadingLayoutProxy(true, true);
        Labels.setPullLabel("用力拉..");
        Labels.setRefreshingLabel("正在刷新..");
        Labels.setReleaseLabel("够了够了,快放开 ^ ^");

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Sends keyword, type and page only, so city and the date range do not narrow search results.
     */
    private void querySearch(){


        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "2006");
        map.put("keyword", searchStr);
        map.put("type",type);
        map.put("page", "" + pageIndex);



        Log.e("map",map.toString());
        execSync(map) ;
    }

    /**
     * The city is always sent, but start_time and end_time are added only when they are non-empty,
     * so an empty range asks for an unbounded listing.
     */
    private void query(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "2002");
        map.put("type",type);
        map.put("page", "" + pageIndex);
        map.put("city_name", IndexFragment.cityStr);
        if(start_time!=null&&!start_time.equals("")) {
            map.put("start_time", start_time);
        }
        if(end_time!=null&&!end_time.equals("")) {
            map.put("end_time", end_time);
        }

        execSync(map);
    }

    /**
     * The callback runs after the request completes and reads isRefresh at that time, not at the
     * time the request was sent.
     */
    void execSync(Map<String, String> map) {


        RequestData requestData = new RequestData(new RequestData.AsyncCallback() {
            @Override
            public void onComplete(JSONObject jsonObject) {

                if(jsonObject!=null) {
                    try {
                        if (jsonObject.getLong("success") == 1) {
                            // msg must be numeric. Otherwise getLong throws and the catch branch
                            // runs, so the adapter is not updated.
                            Long msg = jsonObject.getLong("msg");

                            String jsonStr = jsonObject.getString("data");

                            Log.e("jsonstring", jsonStr);

                            // Passing isRefresh lets the adapter tell a page-1 reload from an
                            // extra page.
                            adapter.setJsonArray(jsonStr , isRefresh);

                        }else{
                            // A failed page load undoes the increment from addToBottom. For
                            // example, if page 3 fails, pageIndex returns to 2, and the next
                            // pull-up asks for page 3 again.
                            if(!isRefresh){
                                pageIndex = pageIndex - 1 ;
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(FishListFragment2.this.getActivity(), "服务器响应异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                        if(!isRefresh){
                            pageIndex = pageIndex - 1 ;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    if(!isRefresh){
                        pageIndex = pageIndex - 1 ;
                    }
                }
                // Runs on every outcome, including a null response and a JSON error, so the
                // loading label is hidden and the pull gesture is released.
                list_fish_load_tv.setVisibility(View.GONE);
                list.onRefreshComplete();
            }
        } , map);

        requestData.execute();
    }

    /**
     * Sets the date range and forces type to "all" before reloading from page 1.
     */
    public void Strttime(String start, String end) {
        this.start_time=start;
        this.end_time=end;
        this.type="all";
        addToTop();
    }

    /**
     * Marks the next response as a reload, so the callback never rolls pageIndex back below 1.
     */
    private void addToTop(){
        isRefresh = true ;
        pageIndex = 1 ;
        getData(false);
    }

    /**
     * pageIndex is raised before the request is built, so the request asks for the new page.
     */
    private void addToBottom(){
        pageIndex++;
        isRefresh = false ;
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until onActivityCreated has found the loading label, so calls made earlier are
     * dropped. last is only stored in isLast. searchStr must be non-null because trim is called on
     * it.
     */
    public void getData(boolean last){
        isLast = last ;
        if(list_fish_load_tv!=null){
            list_fish_load_tv.setVisibility(View.VISIBLE);
            // A search needs both a known type and a keyword that is not blank; otherwise the
            // normal listing query is sent.
            if(type!=null && searchStr.trim().length()>0){
                querySearch();
            }else {
                query();
            }
        }


    }

    /**
     * A whitespace-only string falls back to the normal query. The list reloads from page 1.
     */
    public void search(String _searchStr){
        searchStr = _searchStr ;

        addToTop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
