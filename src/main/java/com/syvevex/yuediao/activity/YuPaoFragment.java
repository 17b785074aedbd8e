/*
 * Shows a paged grid of posts fetched with request action 3001, kept in one shared list that the
 * inner adapter draws. Pulling down reloads page 1 and replaces the list, while pulling up
 * requests the next page and appends to it. Both paths set isRefresh and pageIndex before calling
 * NetData, and its callback reads those fields when the response arrives to decide whether to
 * clear the list or step the page back. initView must run after the fragment's view exists,
 * because it looks up every view through getView(). Tapping a cell opens a detail or user screen,
 * passing the post's fields as intent extras.
 */
package com.syvevex.yuediao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevex.yuediao.LocationTools;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.bean.YupaoBean;
import com.syvevex.yuediao.task.RequestData;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuPaoFragment extends Fragment {

    private PullToRefreshGridView gridView;
    private Adpader adpader;
    /**
     * The adapter keeps this same reference, and the callback only clears and appends in place, so
     * the list must never be reassigned or the grid would stop seeing new data.
     */
    private List<YupaoBean> list = new ArrayList<YupaoBean>();
    /**
     * Holds only the bean most recently parsed; each response row gets a fresh instance before it
     * is added to the list.
     */
    YupaoBean yupaoBean;
    /**
     * Set on every successful response from the text of the data array: true when the array is
     * null or its text is empty.
     */
    Boolean isLast = false;
    /**
     * A 1-based page number, sent as the "page" parameter in decimal, for example "2" after one
     * pull up from page 1.
     */
    int pageIndex = 1;
    /**
     * true 表示下拉刷新  false 表示上拉 加载
     */
    boolean isRefresh = true;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	DisplayImageOptions userOptions;

	/**
	 * The loading label is shown while a request is in flight and hidden in its callback, and the
	 * empty label becomes the grid's empty view.
	 */
	TextView list_fish_load_tv, list_fish_data_empty_tv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.yuediao_group, container, false);
        
        return view;
    }/**
	 * 初始化
	 */

   @Override
	public void onResume() {
	    super.onResume();
	    // Each call re-finds the views, creates a new adapter over the same list and requests page 1
	    // afresh, replacing the list as a pull down does.
	    pageIndex = 1;
	    isRefresh = true;
	    initView();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    initView();
	}
/**
* 初始化加载
*
*/

	
	
	void initView() {
	// getView() returns a view only after onCreateView, which is why this lookup runs from
	// onActivityCreated and onResume.
	list_fish_load_tv = (TextView) getView().findViewById(R.id.list_fish_load_tv);
	list_fish_data_empty_tv = (TextView) getView().findViewById(R.id.list_fish_data_empty_tv);
	gridView = (PullToRefreshGridView) getView()
	            .findViewById(R.id.gridView_yuediao);
	// BOTH enables pull down and pull up, which the listener below routes to addToTop and
	// addToBottom.
	gridView.setMode(PullToRefreshBase.Mode.BOTH);
	initRefreshListView();
	gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

	        addToTop();

	    }

	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
	        addToBottom();
	    }

	});
	gridView.setEmptyView(list_fish_data_empty_tv);
	gridView.clearAnimation();
	// A new adapter is built on each call but over the same list, so items already loaded show at
	// once until the new response replaces them.
	adpader = new Adpader(getActivity(), list);
	gridView.setAdapter(adpader);
   

	// Uses whatever isRefresh holds; on first creation it is still true, so the response replaces
	// the list.
	NetData(false);
	
	}

    /**
     * 获取数据
     * 
     * @param loadMore
     * 
     *            true 的时候 表示上拉加载 false 表示 下拉刷新
     */
    private void NetData(final boolean loadMore) {
    list_fish_load_tv.setVisibility(View.VISIBLE);
    Map<String, String> map = new HashMap<String, String>();
    // Built fresh for each request, so the page value is the one pageIndex holds at send time.
    map.put("action", "3001");
    map.put("page", pageIndex + "");
    RequestData req = new RequestData(new RequestData.AsyncCallback() {
        @Override
        public void onComplete(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    // Any success value other than 1 leaves the list untouched and, as a failed
                    // next-page load, steps the page number back; the grid is still notified.
                    if (jsonObject.getLong("success")==1) {
                        // getJSONArray throws when "data" is missing or is not an array, so that
                        // case goes to the catch below.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (isRefresh) {
                            // Clearing happens only after a successful response, so a failed pull
                            // down keeps the items already shown.
                            list.clear();
                        }
                        if (jsonArray == null
                                || jsonArray.toString().trim().length() == 0) {
                            // 已经是最后一页了
                            isLast = true;
                        } else {
                            isLast = false;
                        }
                        // getString throws on a missing key, so if one row is bad the rows parsed
                        // before it stay in the list and notifyDataSetChanged is skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            yupaoBean = new YupaoBean();
                            yupaoBean.setHits(item.getString("hits"));//点击率
                            yupaoBean.setNickname(item.getString("nickname"));
                            // pic is a comma-separated list: for "a.jpg,b.jpg" the cover becomes
                            // "a.jpg" and strPic keeps the whole string for the detail screen.
                            // When pic is empty, strPic is not set.
                            if(!item.getString("pic").equals("")){
                            	String[] pics = item.getString("pic").split(",");
                            	yupaoBean.setPic(pics[0]);
                            	yupaoBean.setStrPic(item.getString("pic"));
                            }else{
                            	yupaoBean.setPic("");
                            }
                           
                            yupaoBean.setTitle(item.getString("title"));
                            yupaoBean.setPraise(item.getString("praise"));
                            yupaoBean.setTop_pic(item.getString("top_pic"));
                            yupaoBean.setCircle_id(item.getString("circle_id"));
                            yupaoBean.setUser_id(item.getString("user_id"));
                            yupaoBean.setFile_type(item.getString("file_type"));
                            
                            list.add(yupaoBean);
                        }
                    } else if (!isRefresh) {
                        pageIndex--;
                    }
                    // Runs for any parsed response, so the grid redraws even when the list did not
                    // change.
                    adpader.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same rollback as a non-1 success value: a failed pull up of page 3 returns
                    // pageIndex to 2, so the next pull asks for page 3 again.
                    if (!isRefresh) {
                        // 加载失败则恢复页码
                        pageIndex--;
                    }
                }

            } else if (!isRefresh) {
                // A null response object means nothing was parsed, so only the page rollback
                // applies.
                pageIndex--;
            }
            // 加载后
            if (loadMore) {
            }

            // Reached on every path, success or failure, so the pull indicator always ends and the
            // loading label is always hidden.
            gridView.onRefreshComplete();
            list_fish_load_tv.setVisibility(View.GONE);
        }
    }, map);
    req.execute();

}
    /**
     * 刷新提示文字设置
     */
    public void initRefreshListView() {
        // Passing true for both start and end makes the header and the footer show the same three
        // labels.
        ILoadingLayout Labels = gridView.getLoadingLayoutProxy(true, true);
        Labels.setPullLabel("刷新完成");
        Labels.setRefreshingLabel("正在刷新..");
        Labels.setReleaseLabel("放开刷新 ^ ^");
    }

    /**
     * 下拉刷新，重新加载第一页
     */
    private void addToTop() {
        // Both fields are set before the request because the callback reads them when the response
        // arrives, not when it is sent.
        isRefresh = true;
        pageIndex = 1;
        NetData(false);
    }

    /**
     * 上拉加载下一页，数据添加到列表底部
     */
    private void addToBottom() {
        isRefresh = false;
        // The page is advanced before the request; NetData steps it back if the load fails.
        pageIndex++;
        NetData(true);
    }

 	/**
 	 * Works on the fragment's list through a shared reference, so getCount and getItem reflect the
 	 * callback's in-place changes.
 	 */
 	class Adpader extends BaseAdapter {
        private List<YupaoBean> list;
        private Context context;
        private LayoutInflater mInflater;


        public Adpader(Context context, List<YupaoBean> list) {
            this.context = context;
            this.list = list;
            this.mInflater = LayoutInflater.from(this.context);
            
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
	     /**
	      * Caches each cell's child views in its tag, so a recycled cell skips findViewById.
	      */
	     private class ViewHolder{
	    	 ImageView ivHead;
	    	 TextView xingming;
	    	 TextView zhishu;
	    	 ImageView touxiang;
	    	 Button btn_video_play;
	    	 ImageView taoxin;
	     }
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder = null;
	    	
	    	if(convertView == null){
	    		holder = new ViewHolder();
	    		// A null parent inflates the cell without the grid's layout params; the grid
	    		// supplies them when it adds the cell.
	    		convertView = mInflater.inflate(R.layout.yuediao_shouye_fish, null);
	    		holder.ivHead = (ImageView) convertView.findViewById(R.id.ivZhutu);
	    		holder.xingming = (TextView) convertView.findViewById(R.id.tvusername);
	    		holder.zhishu = (TextView)convertView.findViewById(R.id.tvDznum);
	    		holder.touxiang =(ImageView)convertView.findViewById(R.id.ivHead);
	    		holder.btn_video_play =(Button)convertView.findViewById(R.id.btn_video_play);
	    		convertView.setTag(holder);
	    	}else{
	    		holder = (ViewHolder)convertView.getTag();
	    	}
	    	
	    	// Listeners are set again on every bind because cells are recycled; the click reads
	    	// the list at tap time using the position captured here.
	    	holder.touxiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MyYueDiaoFragment.class);
					intent.putExtra("url_source", "fish_more");
					intent.putExtra("user_id", list.get(position).getUser_id());
					startActivity(intent);
				}
			});
	    	
	    	String fileType = list.get(position).getFile_type();
	    	// For file type 0 a tap on the main image opens the detail screen; for type 1 only the
	    	// play button does (a recycled cell drops the main image's listener).
	    	if(fileType.equals("0")){//file_type = 0表示文件中非视频，
				holder.btn_video_play.setVisibility(View.GONE);
				holder.ivHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),com.syvevex.yuediao.activity.YuPaoXiangQingActivity.class);
						intent.putExtra("title", list.get(position).getTitle());
						intent.putExtra("name", list.get(position).getNickname());
						intent.putExtra("toppic", list.get(position).getTop_pic());
						intent.putExtra("praise", list.get(position).getPraise());
						intent.putExtra("pic", list.get(position).getPic());
						intent.putExtra("strpic", list.get(position).getStrPic());
						intent.putExtra("circle_id", list.get(position).getCircle_id());
						intent.putExtra("user_id", list.get(position).getUser_id());
						intent.putExtra("file_type", list.get(position).getFile_type());
						intent.putExtra("hits", list.get(position).getHits());
						startActivity(intent);
					}
				});
			}else if(fileType.equals("1")){
				holder.btn_video_play.setVisibility(View.VISIBLE);
				holder.ivHead.setOnClickListener(null);
				holder.btn_video_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),com.syvevex.yuediao.activity.YuPaoXiangQingActivity.class);
						intent.putExtra("title", list.get(position).getTitle());
						intent.putExtra("name", list.get(position).getNickname());
						intent.putExtra("toppic", list.get(position).getTop_pic());
						intent.putExtra("praise", list.get(position).getPraise());
						intent.putExtra("pic", list.get(position).getPic());
						intent.putExtra("strpic", list.get(position).getStrPic());
						intent.putExtra("circle_id", list.get(position).getCircle_id());
						intent.putExtra("user_id", list.get(position).getUser_id());
						intent.putExtra("file_type", list.get(position).getFile_type());
						intent.putExtra("hits", list.get(position).getHits());
						Log.e("yupao",list.get(position).getStrPic());
						startActivity(intent);
					}
				});
			}
	    	
		   // Each image is resized to 320 by 300. For an empty pic, the pending load is cancelled
		   // so a late result for the cell's earlier item cannot overwrite the fallback image.
		   if(!list.get(position).getPic().equals("")){
			   Picasso.with(context)
	        .load(list.get(position).getPic())
	        .resize(320, 300)
	        .placeholder(R.drawable.aaa3)
	        .error(R.drawable.aa2)
	        .into(holder.ivHead);  
		   }else{
			   Picasso.with(context).cancelRequest(holder.ivHead);
			   holder.ivHead.setImageResource(R.drawable.aa1);
		   }
	        
		   if(!list.get(position).getTop_pic().equals("")){
			   holder.touxiang.setImageBitmap(null);
		   }
		
		   // Clears the avatar of a recycled cell before the new load starts. An empty avatar loads
		   // nothing (Picasso refuses an empty path) and shows the placeholder.
		   holder.touxiang.setImageResource(0);
	    	Picasso.with(getActivity())
	    	.load(list.get(position).getTop_pic().equals("") ? null : list.get(position).getTop_pic())
	    	.placeholder(R.drawable.aa1)
	    	.error(R.drawable.aa1)
	    	.into(holder.touxiang);
	    	
	           // An empty nickname is shown as the literal text "null".
	           if(list.get(position).getNickname().equals("")){
	        	   holder.xingming.setText("null"); 
	           }else{
	        	   holder.xingming.setText(list.get(position).getNickname()); 
	           }
	    	 // Whatever text was just set, including "null", is passed through
	    	 // LocationTools.SetContentLength with 5 as its second argument.
	    	 holder.xingming.setText(LocationTools.SetContentLength(holder.xingming.getText().toString(),5));
	    	 // The praise string is shown exactly as the server sent it.
	    	 holder.zhishu.setText(list.get(position).getPraise());
	        
	        return convertView;
	    }
			
	
	
	}


	/**
	 * Its completion callback does nothing with the loaded image.
	 */
	private class FirstDisplayListener extends SimpleImageLoadingListener {

		 @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			    }

	}

}
