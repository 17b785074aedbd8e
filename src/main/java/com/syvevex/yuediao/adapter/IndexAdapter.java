/*
 * Binds a list of IndexBean items, parsed from a JSON array, to rows of a list layout. Each row
 * shows the poster's avatar, sex, level and outing type, up to five fishing-mode labels, a start
 * date with a day count, the fee mode, up to six member avatars and up to three pictures.
 * setJsonArray fills or replaces the shared infoList and notifies the list, after which getCount,
 * getItem, getItemId and getView all read that same list. Images load asynchronously through the
 * injected ImageLoader, using option sets built once in the constructor. Rows are recycled, so
 * getView shows or hides the fishing-mode frames, member avatars and second and third pictures on
 * every call.
 */
package com.syvevex.yuediao.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.bean.IndexBean;
import com.syvevex.yuediao.util.imgView.ImageLoadTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexAdapter extends BaseAdapter {
	Activity mActivity;
	/**
	 * Backing list for every adapter method; it is never replaced, only cleared and appended to,
	 * so a list obtained from getList keeps seeing later changes.
	 */
	List<IndexBean> infoList = new ArrayList<IndexBean>();
	protected ImageLoader imageLoader;
	/**
	 * Options for the row pictures, built by ImageLoadTool with R.drawable.aa2 as its image
	 * resource.
	 */
	DisplayImageOptions options;
	/**
	 * Options for the poster's avatar in getView.
	 */
	DisplayImageOptions userOptions;
	/**
	 * Options for the member avatars, used only by RoundedDisplayer.
	 */
	DisplayImageOptions userOptions35;
	private LayoutInflater mInflater = null;

	public IndexAdapter(Activity context, ImageLoader _imageLoader) {
		mActivity = context;
		imageLoader = _imageLoader;
		mInflater = LayoutInflater.from(context);

		options = ImageLoadTool.imgOptionsInit(options,
				R.drawable.aa2);
		userOptions = ImageLoadTool.userHeadImgOptionsInit(userOptions, 90);
		userOptions35 = ImageLoadTool.userHeadImgOptionsInit(userOptions, 70);
	}

	/**
	 * 设置json格式的列表集合
	 * 
	 * @param jsonArray
	 *            新增的内容
	 * @param toTop
	 *            是否先清空原有内容
	 */
	public void setJsonArray(String jsonArray, boolean toTop) {
		// The anonymous TypeToken subclass keeps the generic List<IndexBean> type at runtime, so
		// Gson builds IndexBean objects rather than untyped maps.
		Type type = new TypeToken<List<IndexBean>>() {
		}.getType();
		Gson gson = new Gson();
		List<IndexBean> tList = gson.fromJson(jsonArray, type);
		// With toTop false the parsed items are appended after the current ones; with true they
		// replace them.
		if (toTop)
			infoList.clear();
		infoList.addAll(tList);
		// Makes the attached list ask again for getCount and getView, so the new items appear.
		notifyDataSetChanged();
	}

	/**
	 * 获得当前列表数据
	 * 
	 * @return 列表集合
	 */
	public List<IndexBean> getList() {
		// Returns the adapter's own list, not a copy, so a caller that changes it must call
		// notifyDataSetChanged itself.
		return infoList;
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's diao_id.
		return infoList != null ? infoList.get(position).getDiao_id() : -1;
	}

	/*
	 * 布局
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every view below must be overwritten or hidden for
		// the new item. With a null parent, the layout's own root layout parameters are not
		// applied.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.yuediao_about_fish, null);

		ImageView head = (ImageView) convertView.findViewById(R.id.cover_user_photo);// 头像
		TextView name = (TextView) convertView.findViewById(R.id.user_name);// 名字
		ImageView sex = (ImageView) convertView.findViewById(R.id.sex);// 性别
		ImageView djkuang = (ImageView) convertView.findViewById(R.id.djkuang);// 等级框
		TextView dengji = (TextView) convertView.findViewById(R.id.dengji);// 等级
		TextView dizhi = (TextView) convertView.findViewById(R.id.dizhi);// 地址
		TextView type = (TextView) convertView.findViewById(R.id.type);// 类型
		TextView fish_mode  = (TextView) convertView.findViewById(R.id.fish_mode);// 钓法
		TextView fish_mode1  = (TextView) convertView.findViewById(R.id.fish_mode1);// 钓法
		TextView fish_mode2  = (TextView) convertView.findViewById(R.id.fish_mode2);// 钓法
		TextView fish_mode3  = (TextView) convertView.findViewById(R.id.fish_mode3);// 钓法
		TextView fish_mode4  = (TextView) convertView.findViewById(R.id.fish_mode4);// 钓法
		FrameLayout fm= (FrameLayout) convertView.findViewById(R.id.fm);// 钓法		
		FrameLayout fm1= (FrameLayout) convertView.findViewById(R.id.fm1);// 钓法
		FrameLayout fm2= (FrameLayout) convertView.findViewById(R.id.fm2);// 钓法
		FrameLayout fm3= (FrameLayout) convertView.findViewById(R.id.fm3);// 钓法
		FrameLayout fm4= (FrameLayout) convertView.findViewById(R.id.fm4);// 钓法
		TextView time = (TextView) convertView.findViewById(R.id.time);//日期
		TextView feiyong = (TextView) convertView.findViewById(R.id.feiyong);//费用
		TextView xiangqing = (TextView) convertView.findViewById(R.id.tvXiangqing);//详情
		ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageViewa);
		ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageViewb);
		ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageViewc);
		ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);
		ImageView imageView7 = (ImageView) convertView.findViewById(R.id.imageView7);
		ImageView imageView8 = (ImageView) convertView.findViewById(R.id.imageView8);
		ImageView imageView9 = (ImageView) convertView.findViewById(R.id.imageView9);
		ImageView imageView10 = (ImageView) convertView.findViewById(R.id.imageView10);
		ImageView imageView5 = (ImageView) convertView.findViewById(R.id.imageView5);
		ImageView imageView6 = (ImageView) convertView.findViewById(R.id.imageView6);
		final IndexBean bean = infoList.get(position);

		// The poster's avatar uses userOptions, while member avatars use userOptions35 through
		// RoundedDisplayer.
		imageLoader.displayImage(bean.getTop_pic(), head, userOptions,
				new FirstDisplayListener());// 头像
		// A missing sex and "男" both get sy_29, and "女" gets sy_18.
		if(bean.getSex()==null){
			sex.setImageResource(R.drawable.sy_29);
		}else if(bean.getSex().equals("男")){
			sex.setImageResource(R.drawable.sy_29);
		}else if(bean.getSex().equals("女")){
			sex.setImageResource(R.drawable.sy_18);
		}
		djkuang.setImageResource(R.drawable.sy_26);// 等级框
		dengji.setText(bean.getLevel());
		String typeStr =bean.getType();
		// Maps the type code to its label: xiuxian to 野钓, liangan to 练杆 and jingji to 竞技.
		if(typeStr.equals("xiuxian")){
			type.setText("野钓");				
		}else if(typeStr.equals("liangan")){
			type.setText("练杆");		
		}else if(typeStr.equals("jingji")){
			type.setText("竞技");	
		}
		//钓法模式
		// Each code from "0" to "4" gets its own one-character label; only the first five codes
		// are shown, and any other code leaves that label's text as it was.
		String[] fishs=bean.getFish_mode().split(",");
		// Frame fm is only ever shown here and never hidden, while fm1 to fm4 are hidden when the
		// list has fewer codes than their position.
		if(fishs.length>=1){
			fm.setVisibility(View.VISIBLE);
			if(fishs[0].equals("0")){
				fish_mode.setText("台");	
			}else if(fishs[0].equals("1")){
				fish_mode.setText("冰");	
			}else if(fishs[0].equals("2")){
				fish_mode.setText("路");	
			}else if(fishs[0].equals("3")){
				fish_mode.setText("筏");	
			}else if(fishs[0].equals("4")){
				fish_mode.setText("海");	
			}
		}
		if(fishs.length>=2){
			fm1.setVisibility(View.VISIBLE);
			if(fishs[1].equals("0")){
				fish_mode1.setText("台");	
			}else if(fishs[1].equals("1")){
				fish_mode1.setText("冰");	
			}else if(fishs[1].equals("2")){
				fish_mode1.setText("路");	
			}else if(fishs[1].equals("3")){
				fish_mode1.setText("筏");	
			}else if(fishs[1].equals("4")){
				fish_mode1.setText("海");	
			}
		}else{
			fm1.setVisibility(View.GONE);
		}
		if(fishs.length>=3){
			fm2.setVisibility(View.VISIBLE);
			if(fishs[2].equals("0")){
				fish_mode2.setText("台");	
			}else if(fishs[2].equals("1")){
				fish_mode2.setText("冰");	
			}else if(fishs[2].equals("2")){
				fish_mode2.setText("路");	
			}else if(fishs[2].equals("3")){
				fish_mode2.setText("筏");	
			}else if(fishs[2].equals("4")){
				fish_mode2.setText("海");	
			}
		}else{
			fm2.setVisibility(View.GONE);
		}
		if(fishs.length>=4){
			fm3.setVisibility(View.VISIBLE);
			if(fishs[3].equals("0")){
				fish_mode3.setText("台");	
			}else if(fishs[3].equals("1")){
				fish_mode3.setText("冰");	
			}else if(fishs[3].equals("2")){
				fish_mode3.setText("路");	
			}else if(fishs[3].equals("3")){
				fish_mode3.setText("筏");	
			}else if(fishs[3].equals("4")){
				fish_mode3.setText("海");	
			}
		}else{
			fm3.setVisibility(View.GONE);
		}
		if(fishs.length>=5){
			fm4.setVisibility(View.VISIBLE);
			if(fishs[4].equals("0")){
				fish_mode4.setText("台");	
			}else if(fishs[4].equals("1")){
				fish_mode4.setText("冰");	
			}else if(fishs[4].equals("2")){
				fish_mode4.setText("路");	
			}else if(fishs[4].equals("3")){
				fish_mode4.setText("筏");	
			}else if(fishs[4].equals("4")){
				fish_mode4.setText("海");	
			}
		}else{
			fm4.setVisibility(View.GONE);
		}
		name.setText(bean.getNickname());//name 用户名
		dizhi.setText(bean.getTitle());//地址
		
		xiangqing.setText(bean.getBody());//详情
		
		String start=bean.getStart_time();//开始时间
		String end=bean.getEnd_time();//结束时间
		//算出两天之间
		Date start_time = null;  
        Date end_time = null;  
        // DateFormat.parse(String) reads only from the start of the text, so anything after the
        // date part, such as a time of day, is ignored.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  
        try {  
            start_time = dateFormat.parse(start);  
            end_time = dateFormat.parse(end);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        //通过日期差距计算，得到相差天数  
        // A time that does not parse counts 0 days.
        long betweenDays = 0;
        if (start_time != null && end_time != null) {
            // Example: dates two days apart differ by 172,800,000 ms, which gives 2.0 + 0.5 = 2.5,
            // truncated to 2 days.
            long beginTime = start_time.getTime();  
            // The difference is divided as a double and then rounded, so a day of 23 or 25 hours
            // across a daylight-saving change still counts as one.
            betweenDays = (long)((end_time.getTime() - beginTime) / (1000.0 * 60 * 60 * 24) + 0.5);  
        }
      
        // The first 10 characters of start_time are shown, which is the "yyyy-MM-dd" part the
        // parse above reads; a shorter text is shown whole.
        time.setText(start.substring(0,Math.min(10, start.length()))+"(共"+betweenDays+"天)"+",");//时间日期
		
        // Cope mode "0" shows one collected fee of getCope() 元, and "1" shows the AA label.
        if(bean.getCope_mode().equals("0")){
        	feiyong.setText("费用统收:"+bean.getCope()+"元");//统收
        }else if(bean.getCope_mode().equals("1")){
        	feiyong.setText("费用AA");
        }
        
        //成员头像
        // String.split drops trailing empty strings, so "a,b," gives 2 entries, while an empty
        // string still gives one blank entry, which the blank checks below skip.
        String[] memberPics=bean.getAdd_ids().split(",");//头像
        // Logs the number of member entries at error level on every row bind.
        Log.e("llllllll", ""+memberPics.length);
        RelativeLayout lltop1 = (RelativeLayout) convertView.findViewById(R.id.img_4);
    	RelativeLayout lltop2 = (RelativeLayout) convertView.findViewById(R.id.img_5);
    	RelativeLayout lltop3 = (RelativeLayout) convertView.findViewById(R.id.img_6);
    	RelativeLayout lltop4 = (RelativeLayout) convertView.findViewById(R.id.img_7);
    	RelativeLayout lltop5 = (RelativeLayout) convertView.findViewById(R.id.img_8);
    	RelativeLayout lltop6 = (RelativeLayout) convertView.findViewById(R.id.img_9);
    //  添加成员头像
    	// All six are hidden first, so a list with no member shows none; the branches below show theirs.
    	lltop1.setVisibility(View.GONE);
    	lltop2.setVisibility(View.GONE);
    	lltop3.setVisibility(View.GONE);
    	lltop4.setVisibility(View.GONE);
    	lltop5.setVisibility(View.GONE);
    	lltop6.setVisibility(View.GONE);
			// At most one branch matches, because each one tests an exact count except the last.
			// Each branch checks only the last entry. For example, "a,b,c" has length 3 and shows
			// img_4 to img_6, loading imageView4 to imageView6. If that last entry is blank, as
			// with an empty add_ids, all six stay hidden.
			if (memberPics.length ==1&&memberPics[0]!=null&&!memberPics[0].trim().equals("")) {
				lltop1.setVisibility(View.VISIBLE);
				lltop2.setVisibility(View.GONE);
				lltop3.setVisibility(View.GONE);
				lltop4.setVisibility(View.GONE);
				lltop5.setVisibility(View.GONE);
				lltop6.setVisibility(View.GONE);
				RoundedDisplayer(imageView4, memberPics[0]);
			}
			if (memberPics.length ==2&&memberPics[1]!=null&&!memberPics[1].trim().equals("")) {
				lltop2.setVisibility(View.VISIBLE);
				lltop1.setVisibility(View.VISIBLE);
				lltop3.setVisibility(View.GONE);
				lltop4.setVisibility(View.GONE);
				lltop5.setVisibility(View.GONE);
				lltop6.setVisibility(View.GONE);
				RoundedDisplayer(imageView4, memberPics[0]);
				RoundedDisplayer(imageView5, memberPics[1]);	
			}
			if (memberPics.length ==3&&memberPics[2]!=null&&!memberPics[2].trim().equals("")) {
				lltop2.setVisibility(View.VISIBLE);
				lltop1.setVisibility(View.VISIBLE);
				lltop3.setVisibility(View.VISIBLE);
				lltop4.setVisibility(View.GONE);
				lltop5.setVisibility(View.GONE);
				lltop6.setVisibility(View.GONE);
				RoundedDisplayer(imageView4, memberPics[0]);
				RoundedDisplayer(imageView5, memberPics[1]);	
				RoundedDisplayer(imageView6, memberPics[2]);	
			}
			if (memberPics.length ==4&&memberPics[3]!=null&&!memberPics[3].trim().equals("")) {
				lltop2.setVisibility(View.VISIBLE);
				lltop1.setVisibility(View.VISIBLE);
				lltop3.setVisibility(View.VISIBLE);
				lltop4.setVisibility(View.VISIBLE);
				lltop5.setVisibility(View.GONE);
				lltop6.setVisibility(View.GONE);
				RoundedDisplayer(imageView4, memberPics[0]);
				RoundedDisplayer(imageView5, memberPics[1]);	
				RoundedDisplayer(imageView6, memberPics[2]);	
				RoundedDisplayer(imageView7, memberPics[3]);	
			}
			if (memberPics.length ==5&&memberPics[4]!=null&&!memberPics[4].trim().equals("")) {
				lltop2.setVisibility(View.VISIBLE);
				lltop1.setVisibility(View.VISIBLE);
				lltop3.setVisibility(View.VISIBLE);
				lltop4.setVisibility(View.VISIBLE);
				lltop5.setVisibility(View.VISIBLE);
				lltop6.setVisibility(View.GONE);
				RoundedDisplayer(imageView4, memberPics[0]);
				RoundedDisplayer(imageView5, memberPics[1]);	
				RoundedDisplayer(imageView6, memberPics[2]);	
				RoundedDisplayer(imageView7, memberPics[3]);	
				RoundedDisplayer(imageView8, memberPics[4]);	
			}
			// Seven or more entries still show only the first six avatars, in imageView4 to
			// imageView9.
			if (memberPics.length >=6&&memberPics[5]!=null&&!memberPics[5].trim().equals("")) {
				lltop2.setVisibility(View.VISIBLE);
				lltop1.setVisibility(View.VISIBLE);
				lltop3.setVisibility(View.VISIBLE);
				lltop4.setVisibility(View.VISIBLE);
				lltop5.setVisibility(View.VISIBLE);
				lltop6.setVisibility(View.VISIBLE);
				RoundedDisplayer(imageView4, memberPics[0]);
				RoundedDisplayer(imageView5, memberPics[1]);	
				RoundedDisplayer(imageView6, memberPics[2]);	
				RoundedDisplayer(imageView7, memberPics[3]);	
				RoundedDisplayer(imageView8, memberPics[4]);	
				RoundedDisplayer(imageView9, memberPics[5]);	
			}
        
		// The same sy_41 image is set on every row.
		imageView10.setImageResource(R.drawable.sy_41);
		
	 
		String[] pics=bean.getPic().split(",");//图片
		// The first picture view is never hidden. The second and third become INVISIBLE rather
		// than GONE, so they keep their space in the row.
		if(pics.length>=1){	
			setImage(pics[0], imageView1);
		}
		if(pics.length>=2){	
			imageView2.setVisibility(View.VISIBLE);
			setImage(pics[1], imageView2);
		}else{
			imageView2.setVisibility(View.INVISIBLE);
		}
		if(pics.length>=3){	
			imageView3.setVisibility(View.VISIBLE);
			setImage(pics[2], imageView3);
		}else{
			imageView3.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	
	
	
	// 设置图片
		public void setImage(String imgUrl, ImageView img) {

			// The tag is set only for a non-empty URL. Clearing the bitmap and the resource first
			// keeps a recycled row from showing the previous item's picture while the new one
			// loads.
			if (!imgUrl.equals(""))
				img.setTag(imgUrl);
			img.setImageBitmap(null);
			img.setImageResource(0);

			imageLoadDisplay(imgUrl, img);

		}

		// 显示图片imgview
		public void imageLoadDisplay(String imgUrl, ImageView img) {

			// An OutOfMemoryError thrown while starting the load is printed and swallowed, so
			// getView still returns its row.
			try {
				imageLoader.displayImage(imgUrl, img, options,
						new FirstDisplayListener());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}

	
	// 图片异步显示类
		private class FirstDisplayListener extends SimpleImageLoadingListener {
			/**
			 * Does nothing on completion, so loads through this listener get no handling beyond
			 * the library's own display.
			 */
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

			}
		}
		
		// 圆角imgView显示
		void RoundedDisplayer(ImageView roundedImg, String imgUrl) {
			// A blank URL starts no load.
			if (imgUrl.trim().length() != 0)
				imageLoader.displayImage(imgUrl, roundedImg, userOptions35,
						new FirstDisplayListener());
		}

		
}
