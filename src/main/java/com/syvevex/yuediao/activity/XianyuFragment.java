/*
 * Shows a paged, pull-to-refresh list of posts fetched with action 3003, optionally narrowed by a
 * c_type filter held in the field type. NetData fills the shared request map from pageIndex and
 * type, and its callback parses the "data" array with Gson into list, which MyAdapter renders.
 * isRefresh decides whether a response replaces or extends list, and isLast whether a last-page
 * toast appears. Pull down resets to page 1; pull up advances the page and steps it back if the
 * request fails. Rows load pictures with Picasso, open detail, profile, picture-pager or video
 * screens, and show how long ago each post was created.
 */
package com.syvevex.yuediao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.bean.XianyuBean;
import com.syvevex.yuediao.task.RequestData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XianyuFragment extends Fragment {
    private PullToRefreshListView lv;
    /**
     * Shared by the request callback, which fills it, and MyAdapter, which reads it directly;
     * onResume and onActivityCreated each replace it with a fresh empty list.
     */
    private List<XianyuBean> list; // 数据列表
    private MyAdapter adapter; // 加载数据的适配器
    private Context context;
    /**
     * Request parameters, cleared and refilled on every NetData call before being handed to
     * RequestData.
     */
    Map<String, String> map;
    XianyuBean xianyuBean;
    TextView list_fish_data_empty_tv;
    TextView list_fish_load_tv;
    /**
     * Reused buffer for the picture pager, emptied and refilled with a row's picture URLs on each
     * tap.
     */
    List<String> picUrls = new ArrayList<String>();
    /**
     * Only 0, 1 and 2 add a c_type parameter to the request; any other value, such as this
     * starting -10, requests every type.
     */
    public int type =-10;
    /**
     * Holds the comment icon of the most recently bound row, overwritten on each getView.
     */
    ImageView imgpl;

    /**
     * One-based page number sent as "page"; addToBottom raises it and a failed or unsuccessful
     * load-more lowers it back.
     */
    int pageIndex = 1;
    /**
     * Set by each successful response: true when its data array is empty.
     */
    Boolean isLast = false;
    /**
     * True when the next response should replace the list (initial load, pull down, filter tap)
     * and false when it should be appended (pull up).
     */
    boolean isRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the Picasso calls in MyAdapter.
        context = getActivity();
        return inflater.inflate(R.layout.xianyu_list_item, null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts again from page 1 with a new list and adapter; type is not reset, so
        // a filter chosen by tapping a label still applies.
        pageIndex = 1;
        lv = (PullToRefreshListView)getView().findViewById(R.id.xianyu_listView);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView();
        list = new ArrayList<>();
        map = new HashMap<>();

        NetData(false);

        lv.clearAnimation();
        adapter =new MyAdapter();
        lv.setAdapter(adapter);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up here because NetData shows and hides list_fish_load_tv; onActivityCreated runs
        // before onResume, so the view is set by the time onResume calls NetData.
        list_fish_load_tv = (TextView)getView().findViewById(R.id.list_fish_load_tv);
        list_fish_data_empty_tv = (TextView)getView().findViewById(R.id.list_fish_data_empty_tv);

        lv = (PullToRefreshListView)getView().findViewById(R.id.xianyu_listView);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView();
        list = new ArrayList<>();
        map = new HashMap<>();

        NetData(false);

        lv.clearAnimation();
        adapter =new MyAdapter();
        lv.setAdapter(adapter);

        // The refresh listener is attached only here; onResume replaces the adapter but keeps this
        // listener on the same list view.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                addToTop();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addToBottom();
            }
        });

        // The empty-data label appears whenever the adapter reports zero rows.
        lv.setEmptyView(list_fish_data_empty_tv);

    }


    /**
     * 加载数据
     */
    protected void NetData(boolean loadMore) {
        // The loading label stays visible until the callback hides it, whether the response
        // succeeded or failed.
        list_fish_load_tv.setVisibility(View.VISIBLE);
        // For example type 2 on page 1 sends action 3003, page "1", c_type "2"; type -10 sends
        // only action and page.
        if(type==0 ||type==1||type==2 ){
            map.clear();
            map.put("action", "3003");
            map.put("page", ""+pageIndex);
            map.put("c_type", ""+type);

        }else {
            map.clear();
            map.put("action", "3003");
            map.put("page", "" + pageIndex);

        }

        RequestData req = new RequestData(new RequestData.AsyncCallback(){
            @Override
            public void onComplete(JSONObject jsonObject) {

                try {
                    // Anything other than success 1 counts as failure; for a pull-up this undoes
                    // the page increment so the same page is asked for next time.
                    if(jsonObject.getLong("success")==1) {
                        // The result is discarded; the call makes a missing or non-array "data"
                        // throw JSONException, which the catch below handles like a failed
                        // response.
                        jsonObject.getJSONArray("data");

                            // Replacing happens only after a successful response, so a failed
                            // refresh keeps the rows already shown.
                            if (isRefresh) {
                                list.clear();
                            }

                            String jsonStr = jsonObject.getString("data");
                            // A trimmed length of 2 is taken as an empty array: "[]" sets isLast,
                            // while any page with at least one post clears it.
                            if(jsonStr != null && jsonStr.trim().length() != 2){
                                isLast = false;
                            }else {
                                isLast = true;
                            }

                            // This local Type shadows the int field type, which the callback
                            // leaves unchanged.
                            Type type = new TypeToken<List<XianyuBean>>() {}.getType();
                            Gson gson = new Gson();
                            List<XianyuBean> tList= gson.fromJson(jsonStr, type);

                            // New posts go after the existing ones in server order; on a refresh
                            // the list was emptied just above.
                            list.addAll(tList);
                            adapter.notifyDataSetChanged();
                        // An empty page still succeeds and notifies the adapter, then tells the
                        // user there are no more posts.
                        if(isLast){
                            Toast.makeText(getActivity(),"最后一页啦",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        if(!isRefresh){
                            pageIndex--;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is treated like an unsuccessful one: a pull-up's page
                    // number is rolled back.
                    if(!isRefresh){
                        pageIndex--;
                    }
                }

                // Runs after success and failure alike, so the loading label hides and the
                // pull-to-refresh animation always ends.
                list_fish_load_tv.setVisibility(View.GONE);
                lv.onRefreshComplete();
            }
        },map);
        req.execute();


    }

    /**
     * 初始化下拉刷新
     */
    public void initRefreshListView() {
        // Passing true for both start and end applies the same labels to the pull-down header and
        // the pull-up footer.
        ILoadingLayout Labels = lv.getLoadingLayoutProxy(true, true);
        Labels.setPullLabel("刷新完成");
        Labels.setRefreshingLabel("正在刷新..");
        Labels.setReleaseLabel("放开刷新 ^ ^");
    }


    /**
     * 初始化ImageLoader
     */
    public void initImageLoader() {
        // Called before each picture-pager opens, from both row click handlers below.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Pull down: replace the list with page 1 under the current type filter.
     */
    private void addToTop() {
        isRefresh = true;
        pageIndex = 1;
        NetData(false);
    }

    /**
     * Pull up: with pageIndex 3 this requests page 4 and appends it; if that fails the callback
     * sets pageIndex back to 3.
     */
    private void addToBottom() {
        isRefresh = false;
        pageIndex++;
        NetData(true);
    }



    /**
     * Reads the fragment's list directly, so every notifyDataSetChanged reflects whatever the
     * callback last put there; item ids are just positions.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public XianyuBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            // A recycled row is reused without a holder, so every child view is looked up again
            // and every listener reattached on each bind.
            if (view == null) {
                view = inflater.inflate(R.layout.yuediao_list_a1_xianyu, null);

            }

            imgpl = (ImageView)view.findViewById(R.id.xianyupinglun1);
            // Each bind sets a new listener capturing this position, so a recycled row opens the
            // post it now shows.
            imgpl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), YuPaoXiangQingActivity.class);
                    intent.putExtra("title",list.get(position).getTitle());
                    intent.putExtra("name",list.get(position).getNickname());
                    intent.putExtra("toppic",list.get(position).getTop_pic());
                    intent.putExtra("praise",list.get(position).getPraise());
                    intent.putExtra("pic",list.get(position).getPic());
                    // The same picture string goes out under both "pic" and "strpic".
                    intent.putExtra("strpic",list.get(position).getPic());
                    intent.putExtra("circle_id",list.get(position).getCircle_id());
                    intent.putExtra("user_id",list.get(position).getUser_id());
                    intent.putExtra("file_type",list.get(position).getFile_type());
                    intent.putExtra("hits", list.get(position).getHits());
                    startActivity(intent);
                }
            });

            final TextView xianyulistmaiyu = (TextView) view.findViewById(R.id.xianyulistmaiyu);
            ImageView xianyutouxiang = (ImageView) view.findViewById(R.id.xianyutouxiang);
            final   Button btn_video_play = (Button) view.findViewById(R.id.btn_video_play);
            ImageView xianyuimg1 = (ImageView) view.findViewById(R.id.img1);
            ImageView xianyuimg2 = (ImageView) view.findViewById(R.id.img2);
            ImageView xianyuimg3 = (ImageView) view.findViewById(R.id.img3);
            ImageView xianyuimg4 = (ImageView) view.findViewById(R.id.img4);
            ImageView xianyuimg5 = (ImageView) view.findViewById(R.id.img5);
            ImageView xianyuimg6 = (ImageView) view.findViewById(R.id.img6);
            TextView tatle = (TextView) view.findViewById(R.id.xianyutatle);
            TextView xianyuxingming = (TextView) view.findViewById(R.id.xianyuxingming);
            TextView city_name = (TextView) view.findViewById(R.id.city_name);
            TextView xianyushijian = (TextView) view.findViewById(R.id.xianyutime);
            TextView view1 = (TextView) view.findViewById(R.id.xianyujuli);
            Button button = (Button) view.findViewById(R.id.btn1);
            LinearLayout lll3 = (LinearLayout) view.findViewById(R.id.lll3);
            LinearLayout lll4 = (LinearLayout) view.findViewById(R.id.ll4);
            xianyutouxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MyYueDiaoFragment.class);
                    intent.putExtra("url_source","fish_more");
                    // The profile screen gets the post's user_id together with the source tag
                    // "fish_more".
                    intent.putExtra("user_id", list.get(position).getUser_id());
                    startActivity(intent);
                }
            });

            city_name.setText(list.get(position).getCity_name());
            tatle.setText(list.get(position).getTitle());
            String mai = "";
            // c_type "1", "0" and "2" each get a label; any other value leaves the label empty.
            if (list.get(position).getC_type().equals("1")){
                mai = "二手";
            }else if (list.get(position).getC_type().equals("0")){
                mai = "装B";
            } else if (list.get(position).getC_type().equals("2")){
                mai = "卖鱼";
            }
            xianyulistmaiyu.setText(mai);
            // Tapping the type label sets the type filter and reloads page 1 of it, replacing the
            // list as a pull down does.
            xianyulistmaiyu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageIndex = 1;
                    isRefresh = true;
                    // The filter comes from the label text: the two matching labels pick 2 and 0,
                    // and any other text, including an empty label, picks 1.
                    if(xianyulistmaiyu.getText().toString().equals("卖鱼")){
                        type = 2;
                        NetData(false);
                        Toast.makeText(getActivity(),"仅显示卖鱼",Toast.LENGTH_LONG).show();
                    }else if(xianyulistmaiyu.getText().toString().equals("装B")){
                        type = 0;
                        NetData(false);
                        Toast.makeText(getActivity(),"仅显示装逼",Toast.LENGTH_LONG).show();
                    }else {
                        type = 1;
                        NetData(false);
                        Toast.makeText(getActivity(),"仅显示二手",Toast.LENGTH_LONG).show();
                    }
                    // Redraws the current rows at once; the filtered page replaces them when its
                    // response arrives.
                    adapter.notifyDataSetChanged();
                }
            });
            // A recycled row drops the pictures and the second picture row of the post it showed.
            lll4.setVisibility(View.GONE);
            // Pending Picasso loads are cancelled and every slot reset to aa1 so a late load for
            // the previous post cannot land in this row.
            for (ImageView img : new ImageView[]{xianyuimg1, xianyuimg2, xianyuimg3, xianyuimg4, xianyuimg5, xianyuimg6}) {
                Picasso.with(context).cancelRequest(img);
                img.setImageResource(R.drawable.aa1);
            }
            String file_type  = list.get(position).getFile_type();
            // File type "0" is a picture post; "1" is a video post, and any other value leaves the
            // pictures reset and the play button as the row last had it.
            if(file_type.equals("0")){
                btn_video_play.setVisibility(View.GONE);
                String pic = list.get(position).getPic();
                // A comma list such as "a,b,,d" gives four entries: slots 1, 2 and 4 load, slot 3
                // keeps the default, and the fourth entry makes the second picture row visible.
                final String pics[] = pic.split(",");

                if(pics.length>=1&&!pics[0].equals("")){
                    Picasso.with(context).load(pics[0]).resize(300,300).placeholder(R.drawable.aaa3).error(R.drawable.aa2).into(xianyuimg1);
                }
                if(pics.length>=2&&!pics[1].equals("")){
                    Picasso.with(context).load(pics[1]).resize(300,300).placeholder(R.drawable.aaa3).error(R.drawable.aa2).into(xianyuimg2);

                }
                if(pics.length>=3&&!pics[2].equals("")){
                    Picasso.with(context).load(pics[2]).resize(300,300).placeholder(R.drawable.aaa3).error(R.drawable.aa2).into(xianyuimg3);

                }
                // The second picture row appears only when there are at least four entries, even
                // if the fourth is empty.
                if(pics.length>=4){
                    lll4.setVisibility(View.VISIBLE);
                    if(!pics[3].equals("")){
                        Picasso.with(context).load(pics[3]).resize(300,300).placeholder(R.drawable.aaa3).error(R.drawable.aa2).into(xianyuimg4);
                    }

                }
                if(pics.length>=5&&!pics[4].equals("")){
                    Picasso.with(context).load(pics[4]).resize(300,300).placeholder(R.drawable.aaa3).error(R.drawable.aa2).into(xianyuimg5);
                }
                if(pics.length>=6&&!pics[5].equals("")){
                    Picasso.with(context).load(pics[5]).resize(300,300).placeholder(R.drawable.aaa3).error(R.drawable.aa2).into(xianyuimg6);
                }

                // Both picture rows open the same pager with every entry of the split list, empty
                // ones included, captioned with the post title.
                lll4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        picUrls.clear();
                        initImageLoader();

                        for (int i = 0; i < pics.length; i++) {
                            picUrls.add(pics[i]);
                        }
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(getActivity(), picUrls);
                        imagPagerUtil.setContentText(list.get(position).getTitle());
                        imagPagerUtil.show();
                    }
                });

                lll3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        picUrls.clear();
                        initImageLoader();
                        for (int i = 0; i < pics.length; i++) {
                            picUrls.add(pics[i]);
                        }
                        ImagPagerUtil imagPagerUtil = new ImagPagerUtil(getActivity(), picUrls);
                        imagPagerUtil.setContentText(list.get(position).getTitle());
                        imagPagerUtil.show();
                    }
                });
            }else if(file_type.equals("1")){
                // Clearing lll3's listener stops a recycled picture row from opening a pager for
                // this video post.
                btn_video_play.setVisibility(View.VISIBLE);
                lll3.setOnClickListener(null);
                String pic = list.get(position).getPic();
                if(pic==null || TextUtils.isEmpty(pic)){
                    pic = "11111111,1111111";
                }
                // For videos, pics[0] is the cover image and pics[1] is the URL that the play
                // button opens as video/mp4; with no pics[1] there is nothing to play.
                final String pics[] = pic.split(",");
                // Only the first entry is drawn; the rest of the picture slots keep their
                // defaults.
                if(!pics[0].equals("")){
                    Picasso.with(context).load(pics[0]).resize(300,300).placeholder(R.drawable.aaa3).error(R.drawable.aa2).into(xianyuimg1);
                }
                btn_video_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A list with no second entry makes the play button do nothing.
                        if (pics.length < 2) {
                            return;
                        }
                        Uri uri = Uri.parse(pics[1]);
                        Intent vedio_intent  = new Intent(Intent.ACTION_VIEW);
                        // The second entry is handed to whatever app handles video/mp4 viewing.
                        vedio_intent.setDataAndType(uri,"video/mp4");
                        startActivity(vedio_intent);
                    }
                });
            }
            xianyuxingming.setText(list.get(position).getNickname());
            // A null or empty top_pic shows the default avatar, not the one a recycled row held.
            try {
                // Any exception while loading the avatar is swallowed so the rest of the row still
                // binds.
                if(!TextUtils.isEmpty(list.get(position).getTop_pic())){
                    Picasso.with(context).load(list.get(position).getTop_pic()).placeholder(R.drawable.aa1).error(R.drawable.aa1).into(xianyutouxiang);
                }else{
                    Picasso.with(context).cancelRequest(xianyutouxiang);
                    xianyutouxiang.setImageResource(R.drawable.aa1);
                }
            }catch (Exception e){

            }

            // The creation time must match this pattern; a parse failure returns without setting
            // the time text.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createtime = null;
            Date nowtime = null;
            try {
                createtime = df.parse(list.get(position).getCreatetime());
                nowtime = new Date();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 时间无法解析时不显示相对时间
            if (createtime == null || nowtime == null) {
                return view;
            }
            // Day, hour and minute are whole parts of the difference: 26 h 5 min gives day 1, hour
            // 2, min 5, which shows the "yesterday" label.
            long between = (nowtime.getTime() - createtime.getTime());//得到两者的毫秒数
            long day = between / (24 * 60 * 60 * 1000);
            long hour = (between / (60 * 60 * 1000) - day * 24);
            long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
            if (day < 1) {
                if (hour < 1) {
                    // Under a minute, including a creation time slightly in the future (min
                    // negative), shows the one-minute label rather than zero.
                    if (min<1){
                        xianyushijian.setText("1分钟前");
                    }else {
                        xianyushijian.setText(min+  "分钟前");
                    }

                } else {
                    xianyushijian.setText(hour + "小时前");
                }
            } else if (day >= 1 && day < 2) {
                xianyushijian.setText("昨天");
            } else if (day >= 2) {
                xianyushijian.setText(day + "天前");
            }

            return view;
        }
    }

}
