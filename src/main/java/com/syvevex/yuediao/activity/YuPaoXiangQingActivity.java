/*
 * Shows the detail screen for one post, built from intent extras: a main image or video, author,
 * title, view and like counts, and a comment list. onCreate runs setup in a fixed order.
 * Topgongneng wires the media and action buttons, InData fills the shared comment list, PLitem
 * wires the send button, Inview binds the text views and the ListView, and Event attaches the
 * adapter and sizes the list. Inview must come before Event because Event reads the ListView field
 * that Inview assigns. Every server call posts an action code to one loader URL and parses the
 * returned string as JSON, whose "success" and "msg" keys choose the toasts.
 */
package com.syvevex.yuediao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoHelper;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.bean.YubaPinglun;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.ui.BaseActivity;
import com.syvevex.yuediao.utils.AsyImage;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuPaoXiangQingActivity extends BaseActivity {
	/**
	 * Value of the "file_type" extra. "0" makes a tap on the main image open a pager, "1" shows
	 * the video button, and any other value sets up neither.
	 */
	private String file_type = "";
	private ImageView ivZhutu = null;
	/**
	 * Local like count. Inview seeds it from the "praise" extra, and each successful like raises
	 * it by one without re-reading the server.
	 */
	private int praiseCount;
	Adapter adapter = new Adapter();
	private TextView name;
	private TextView playcishu;
	private TextView like;
	private TextView tatle;
	private TextView imgback;
	private EditText ed_body;
	private Button btn_send;
	private TextView tvnumpl;
	private JSONArray jsonArray;
	private YubaPinglun yubaPinglun;
	private ImageView imgzhutu = null;
	private Button btn_video_play = null;
	private Uri mUri;	
	private AsyImage asyImage = null;
	ImageView baocun = null;
	/**
	 * Comma-separated "strpic" extra. Index 0 is the main image URL and index 1, when present, is
	 * the video path.
	 */
	private String strPath = "";	
	/**
	 * Saves the given bitmap into a folder under the external storage root, creating that folder
	 * if needed, and reports the outcome with a toast.
	 */
	private void storeInSD(Bitmap bigImg) {
		File file = new File(android.os.Environment.getExternalStorageDirectory(), "日钓");
		if (!file.exists()) {
			file.mkdir();
		}
		// The file is named after the current time in milliseconds, so saves made in different
		// milliseconds get distinct names.
		File f = new File(file, System.currentTimeMillis() + ".jpg");
		try {
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			try {
				// Writes JPEG at quality 50. The finally block closes the stream even when
				// compress or flush throws, and the success toast appears only after close
				// returns.
				bigImg.compress(CompressFormat.JPEG, 50, fos);

				fos.flush();
			} finally {
				fos.close();
			}
			Toast.makeText(this,
					"图片已保存到/sdcard/日钓",
					Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}

	}
	private String resut;
	/**
	 * Rows shown by the adapter. InData appends to this list and never clears it, so the send
	 * handler clears it before reloading.
	 */
	List<YubaPinglun> list = new ArrayList<YubaPinglun>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuediao_a2yupaoxiangqing);
		Topgongneng();
		InData();
		PLitem();
		Inview();
		Event();

	}
	private void Topgongneng() {
		asyImage = new AsyImage();
		file_type = getIntent().getStringExtra("file_type");
		strPath = getIntent().getStringExtra("strpic");
		Log.i("luo", "----strPath----:" + strPath);
		// A missing or empty extra is replaced with a fixed two-part string, so the split below
		// yields two elements.
		if (strPath == null || TextUtils.isEmpty(strPath)) {
			strPath = "111111,11111";
		}
		String[] strVoide = strPath.split(",");
		btn_video_play = (Button) findViewById(R.id.btn_video_play);
		imgzhutu = (ImageView) findViewById(R.id.zhutu);
		imgback = (TextView) findViewById(R.id.ibXiala);
		TextView tv_playcishu = (TextView) findViewById(R.id.playcishu);
		tv_playcishu.setText(getIntent().getStringExtra("hits") + "次 预览");
		try {
			// Errors from this loader are swallowed. The Picasso load further down targets the
			// same view.
			asyImage.LoadImage(strVoide[0],imgzhutu);
		} catch (Exception e) {

		}
		if (file_type.equals("0")) {
			btn_video_play.clearAnimation();
			btn_video_play.setVisibility(View.GONE);
			//看大图
			imgzhutu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the extra again rather than strPath and applies its own fallback, so
					// the pager gets the full list of URLs.
					String urlmore = getIntent().getStringExtra("strpic");
					if (TextUtils.isEmpty(urlmore) || urlmore == null) {
						urlmore = "111111,111111";
					}
					String[] urls = urlmore.split(",");
					// Configures the Universal Image Loader singleton on every tap, before the
					// pager is built.
					initImageLoader();
					 picList = new ArrayList<String>();
					 for (int i = 0; i < urls.length; i++) {
						 if (urls[i] != null)
							 picList.add(urls[i]);
					 }
					// split always returns at least one element, so index 0 exists here.
					Log.e("111", picList.get(0));
					ImagPagerUtil imagPagerUtil = new ImagPagerUtil(YuPaoXiangQingActivity.this, picList);
					imagPagerUtil.setContentText(getIntent().getStringExtra("title"));
					imagPagerUtil.show();
				}
			});
		} else if (file_type.equals("1")) {
			btn_video_play.clearAnimation();
			btn_video_play.setVisibility(View.VISIBLE);
			// The button is shown even without a second part, but a click handler is attached only
			// when a video path exists.
			if (strVoide.length > 1) {
				final String videoPath = strVoide[1];
				mUri = Uri.parse(videoPath);
				btn_video_play.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						String strend = "";
						// The MIME subtype comes from the extension, compared in lower case. For
						// example, ".../clip.MP4" gives "video/mp4".
						if (videoPath.toLowerCase().endsWith(".mp4")) {
							strend = "mp4";
						} else if (videoPath.toLowerCase().endsWith(".3gp")) {
							strend = "3gp";
						} else if (videoPath.toLowerCase().endsWith(".mov")) {
							strend = "mov";
						} else if (videoPath.toLowerCase().endsWith(".wmv")) {
							strend = "wmv";
						}
						// An extension outside the four checked ones leaves the subtype empty, so
						// the type is just "video/".
						intent.setDataAndType(Uri.parse(videoPath), "video/" + strend);
						startActivity(intent);
					}
				});
			}
		}
		imgzhutu = (ImageView) findViewById(R.id.zhutu);
		imgback = (TextView)findViewById(R.id.ibXiala);
		baocun = (ImageView) findViewById(R.id.baocun);
		baocun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view's drawable must be a BitmapDrawable here, or the cast throws before
				// anything is saved.
				Bitmap image = ((BitmapDrawable) imgzhutu.getDrawable())
						.getBitmap();

				storeInSD(image);

			}
		});
		// Loads the main image only when the raw extra is non-empty, resized to 500×500, with
		// placeholder and error drawables.
		if (getIntent().getStringExtra("strpic") != null&&(!TextUtils.isEmpty(getIntent().getStringExtra("strpic")))) {
			Picasso.with(this)
					.load(strVoide[0])
					.placeholder(R.drawable.aaa3)
					.error(R.drawable.aa2).resize(500, 500)
					.into(imgzhutu);
		}
		ImageView imgguanzhu = (ImageView) findViewById(R.id.img_guanzhu);
		imgguanzhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// Posts a follow request and toasts the server's "msg" whatever the outcome.
					// Any network or JSON error is only logged.
					JSONObject jsonObject = addGuanzhu();
					Toast.makeText(YuPaoXiangQingActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		final ImageView dianzanlike = (ImageView) findViewById(R.id.dianzanlike);
		ImageView dianzai = (ImageView) findViewById(R.id.dianzan);
		dianzai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					JSONObject jsonObject = dianzn();

					// Only a "success" of "1" bumps the local count and swaps the icon. Any other
					// value shows the server's "msg".
					if (jsonObject.getString("success").equals("1")) {
						praiseCount++;
						Toast.makeText(YuPaoXiangQingActivity.this,
								"赞一个", Toast.LENGTH_SHORT).show();
						dianzanlike.setImageResource(R.drawable.yx99);
						// like is assigned in Inview, which has already run by the time a click
						// arrives.
						like.setText(praiseCount + "人 喜欢");
					}else {
						Toast.makeText(YuPaoXiangQingActivity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		ImageView dianjitop = (ImageView) findViewById(R.id.diantoux);
		try {
			// The avatar is loaded only when a "toppic" extra is present, and Picasso errors are
			// ignored.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("toppic"))&&getIntent().getStringExtra("toppic")!=null) {
				Picasso.with(this).load(getIntent().getStringExtra("toppic"))
						.placeholder(R.drawable.aa1)
						.error(R.drawable.aa1).into(dianjitop);
			}
		
		}catch (Exception e){

		}
		dianjitop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the poster's page, passing the author's user_id and a fixed source tag.
				Intent intent =new Intent(YuPaoXiangQingActivity.this,MyYueDiaoFragment.class);
				intent.putExtra("url_source","fish_more");
				intent.putExtra("user_id",getIntent().getStringExtra("user_id"));
				startActivity(intent);
			}
		});
		ImageView fenxiang = (ImageView) findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Shares a fixed promotional sentence together with the "pic" extra.
				AndroidShare as = new AndroidShare(
						YuPaoXiangQingActivity.this,
						"今天你曰了吗？国内首家约钓平台！",
						getIntent().getStringExtra("pic"));
				as.show();

			}
		});
	}

	/**
	 *  设置相关点击事件
     */
	private void Event() {
		imgback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		lv_pinglun.setFocusable(false);
		lv_pinglun.setAdapter(adapter);
		PingbiListviewHuadong();
	}

	/**
	 *  ListVlew计算高度
	 */
	private void PingbiListviewHuadong() {
		// Sets the ListView height to the sum of all row heights plus the dividers between rows,
		// so every comment is laid out at once. For example, 3 rows of 100 px with 2 px dividers
		// give 300 + 2×2 = 304.
		if (lv_pinglun != null) {
			ListAdapter listAdapter = lv_pinglun.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// Each row is built fresh without a recycled view. measure(0, 0) passes
					// UNSPECIFIED specs, so a row reports its natural size without the list's
					// width limit.
					View listItem = listAdapter.getView(i, null, lv_pinglun);
					listItem.measure(0, 0); // 计算子项View 的宽高
					// 统计所有子项的总高度
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams parms = lv_pinglun.getLayoutParams();
				// 其中dividerHeight为每个Item之间的间隔
				parms.height = totalHeight+ (lv_pinglun.getDividerHeight() * (listAdapter.getCount() - 1));
				lv_pinglun.setLayoutParams(parms);
			}
		}
	}

	/**
	 *  设置页面的参数
	 */
	private void Inview() {
		like = (TextView) findViewById(R.id.like);
		name = (TextView) findViewById(R.id.name);
		tatle = (TextView) findViewById(R.id.tatle);
		tvnumpl = (TextView) findViewById(R.id.numlv);
		// The "praise" extra must be decimal integer text. Otherwise parseInt throws and onCreate
		// fails.
		praiseCount = Integer.parseInt(getIntent().getStringExtra("praise"));
		like.setText(praiseCount + "人 喜欢");
		name.setText(getIntent().getStringExtra("name") + " ");
		tatle.setText(getIntent().getStringExtra("title"));
		lv_pinglun = (ListView) findViewById(R.id.pingluqu);
	}
	private ListView lv_pinglun;
	private JSONObject addGuanzhu()throws Exception {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("action", "1010");
		parms.put("user_id", getIntent().getStringExtra("user_id"));
		// The follower is the signed-in chat user, and the user being followed is the post author
		// from the extras.
		parms.put("fans_id", EMClient.getInstance().getCurrentUser());
		String strResult = HttpUtil.postRequest("http://api.service-host.example/api/loader", parms);
		return new JSONObject(strResult);
	}
	private JSONObject dianzn() throws Exception {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("action", "3006");
		// The post is identified by the "circle_id" extra, the same key used to load and send
		// comments.
		parms.put("id",getIntent().getStringExtra("circle_id"));
		Log.e("ididid",getIntent().getStringExtra("circle_id"));
		parms.put("user_id",EMClient.getInstance().getCurrentUser());
		String strResult = (HttpUtil.postRequest("http://api.service-host.example/api/loader", parms));
		return new JSONObject(strResult);
	};
	void InData() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("action", "3002");
		// Requests the comments for this post. One YubaPinglun is appended per element of "data",
		// read with getString, so a missing key throws.
		parms.put("type", "1");
		parms.put("circle_id", getIntent().getStringExtra("circle_id"));
		try {
			JSONObject jsons = new JSONObject(
					HttpUtil.postRequest("http://api.service-host.example/api/loader",
					parms));
			jsonArray = jsons.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonparm = jsonArray.getJSONObject(i);
				yubaPinglun = new YubaPinglun();
				yubaPinglun.setCircle_id(jsonparm.getString("circle_id"));
				yubaPinglun.setBody(jsonparm.getString("body"));
				yubaPinglun.setC_id(jsonparm.getString("c_id"));
				yubaPinglun.setCreatetime(jsonparm.getString("createtime"));
				yubaPinglun.setHits(jsonparm.getString("hits"));
				yubaPinglun.setNickname(jsonparm.getString("nickname"));
				yubaPinglun.setUser_id(jsonparm.getString("user_id"));
				yubaPinglun.setTop_pic(jsonparm.getString("top_pic"));
				list.add(yubaPinglun);
			}
		} catch (Exception e) {
			// On any error the loop stops, and rows already added stay in the list. The error is
			// only logged.
			e.printStackTrace();
		}
	}

	private void PLitem() {
		ed_body = (EditText) findViewById(R.id.ed_pinglunbody);
		btn_send = (Button) findViewById(R.id.pinglusend);
		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sending needs a logged-in session and a body that is non-empty after trimming.
				// Each failure case has its own toast.
				if (DemoHelper.getInstance().isLoggedIn()) {
					String sbody = ed_body.getText().toString().trim();
					if (!sbody.equals("") ) {
						Map<String, String> parms = new HashMap<String, String>();
						parms.put("action", "3004");
						parms.put("circle_id",
								getIntent().getStringExtra(
										"circle_id"));
						parms.put("body", sbody);
						parms.put(
								"user_id",
								EMClient.getInstance().getCurrentUser());
						try {
							resut = HttpUtil.postRequest(
									"http://api.service-host.example/api/loader", parms);
							Log.e("mmmmm", resut);
							JSONObject jsonObject = new JSONObject(resut);
							// A reply without "success", a "success" other than "1", and an
							// exception each show a different failure message.
							if (jsonObject.has("success")) {
								if (jsonObject.getString("success").equals("1")) {
									ed_body.setText("");
									// Clears before InData because InData only appends. Without
									// the clear, every comment would appear twice after a send.
									list.clear();
									InData();
									// Setting the adapter again makes the ListView re-query the
									// updated list before the height is recomputed.
									lv_pinglun.setAdapter(adapter);
									PingbiListviewHuadong();
									Toast.makeText(
											YuPaoXiangQingActivity.this,
											"评论成功", Toast.LENGTH_LONG)
											.show();

								} else {
									Toast.makeText(
											YuPaoXiangQingActivity.this,
											"评论失败3，请稍后再试",
											Toast.LENGTH_LONG).show();
								}

							} else {
								Toast.makeText(YuPaoXiangQingActivity.this,
										"评论失败，请稍后再试", Toast.LENGTH_LONG)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(YuPaoXiangQingActivity.this,
									"评论失败1，请稍后再试", Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(YuPaoXiangQingActivity.this,
								"内容不能为空", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(YuPaoXiangQingActivity.this,
							"未登录，请登录后再评论", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * 设置图片载入类
	 *
	 */

	private ArrayList<String> picList;
	public void initImageLoader() {

		// Runs loads at below-normal thread priority, newest request first, keeps one cached size
		// per image in memory, and names disk cache files by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the shared list directly, so changes to it show up once the list is re-bound.
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.yupaopingluninclude, null);
			}
			// The count label is updated from here, so it changes only when a row is built.
			tvnumpl.setText(list.size() + "人已评论");
			TextView inothername = (TextView) view
					.findViewById(R.id.inothername);
			TextView intime = (TextView) view.findViewById(R.id.intime);
			TextView intitle = (TextView) view.findViewById(R.id.intitle);
			ImageView intop = (ImageView) view.findViewById(R.id.intop);
			inothername.setTextColor(Color.rgb(153, 153, 153));
			// The avatar is skipped when top_pic is empty or the literal text "null".
			if (!list.get(i).getTop_pic().equals("")&&!list.get(i).getTop_pic().equals("null")) {
				Picasso.with(YuPaoXiangQingActivity.this)
						.load(list.get(i).getTop_pic())
						.placeholder(R.drawable.aa1).error(R.drawable.aa1)
						.into(intop);
			}

			intitle.setText(list.get(i).getBody());
			inothername.setText(list.get(i).getNickname());
			// Expects createtime in "yyyy-MM-dd HH:mm:ss" form, parsed in the device's default
			// time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = null;
			Date d2 = null;
			try {
				d1 = df.parse(list.get(i).getCreatetime());
				d2 = new Date();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 时间无法解析时不显示相对时间
			if (d1 == null) {
				intime.setText("");
				return view;
			}
			long diff = d2.getTime() - d1.getTime();
			// days, hours and minutes are whole units left after subtracting the larger ones. For
			// example, 3 h 20 min gives days 0, hours 3, minutes 20, shown as "3小时前". A gap of 26
			// h gives days 1, shown as "昨天".
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (1000 * 60 * 60) - (days * 24));
			long minutes = ((diff / (1000 * 60) - (days * 24 * 60)) - (hours * 60));
			// A gap under one minute shows "1分钟前". So does a createtime in the future, because its
			// negative parts all fall below one.
			if (days < 1) {
				if (hours < 1) {
					if (minutes < 1) {
						intime.setText("1分钟前");
					} else {
						intime.setText(minutes + "分钟前");
					}
				} else {
					intime.setText(hours + "小时前");
				}

			} else if (days >= 1 && days < 2) {
				intime.setText("昨天");
			} else if (days >= 2) {
				intime.setText(days + "天前");
			}

			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so Topgongneng runs twice on first launch and
		// again on every return. Each run replaces the click listeners and reloads the main image.
		Topgongneng();


	}
}
