/*
 * Builds the home screen: a pager of five fish-list pages, a radio tab bar kept in step with it, a
 * city picker, a search box, a dialog to post a trip and a date-range dialog. onCreateView
 * inflates the root, then onActivityCreated runs initView before InitLoadGps, because the GPS step
 * writes into the city label that initView looks up. Tab clicks move the pager, and page changes
 * check the matching tab and store the page type in the "type" preferences. Search text, a chosen
 * city or a date range are all handed to the page the pager currently shows, through its
 * FishListFragment2 instance.
 */
package com.syvevex.yuediao.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoHelper;
import com.syvevex.yuediao.LocationTools;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.task.LocationTask;
import com.syvevex.yuediao.ui.LoginActivity;
import com.syvevex.yuediao.util.BaiduTool;
import com.syvevex.yuediao.util.KeyValueS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexFragment extends Fragment{
	/**
	 * Static, so it is shared by every instance; written by the GPS lookup and by the city picker
	 * result.
	 */
	public static String cityStr;
	public static String endDate;
	public static String startDate;
	public static Map<String, Boolean> fragmentIsInit = new HashMap<String, Boolean>();
	private ViewPager pager;
	private MyPagerAdapter myPagerAdapter;
	private List<Fragment> fragments;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private TextView spinnerCity;
	/**
	 * Start and end dates picked in the time dialog, as year-month-day with a one-based month and
	 * no zero padding; both go back to "" after a range is applied.
	 */
	private String sTime = "";
	private String eTime="";
	private int offset = 0;
	private EditText content;
	private ImageView search;//搜索按钮
	private TextView send_fishing;
	private RadioButton bt1;//全部
	private RadioButton bt2;//约掉
	private RadioButton bt3;
	private RadioButton bt4;
	private RadioButton bt5;//时间
	private ImageView mXiahuaxian;
	private RadioGroup tab_sy_menu;
	BaiduTool mBaiduTool;
	LocationTask mLocationTask;
	private int mScreen1_6;
	
	private Bundle arguments;
	private ArrayAdapter<String> arr_adapter;
	private String[] city_list;
	/**
	 * Last page index passed to commitSharedPreferences.
	 */
	private int mCurrentPageIndex;
	/**
	 * Root layout from onCreateView; initView and startSearch use it directly, so neither may run
	 * before onCreateView.
	 */
	View view = null;
	private String srccityname = "";
	private LocationTools mLocationTool = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.yuediao_index, container, false); 
		return view;
	}
	
	
	/**
	 * Fills the city label from LocationTools, or with the placeholder text when no city name
	 * comes back; spinnerCity must already be set by dropBoxCity.
	 */
	private void InitLoadGps() {
		// 1加载GPS定位
		mLocationTool = new LocationTools(getActivity());
		try {
			// run() is called directly, so the lookup happens on the calling thread; the
			// surrounding try catches and prints anything it throws.
			new Runnable() {
				public void run() {
					cityStr = mLocationTool.getCityName();
					if (cityStr != null) {
						// Drops the last character of the name, so a four-character name shows as
						// three; an empty name makes substring throw, which the catch below
						// prints.
						cityStr = cityStr.substring( 0,cityStr.length() - 1);
						spinnerCity.setText(cityStr);
					} else {
						spinnerCity.setText("城市");
					}
				}
			}.run();
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		initView();
		InitLoadGps();
	}
	
	/**
	 * initView runs again here, so the first start wires everything twice (onActivityCreated, then
	 * onResume), and every resume makes a new fragment list and adapter and resets the stored type
	 * to "all".
	 */
	public void onResume() {
		super.onResume();
		initView();
	};
	
	public void initView(){
		pager = (ViewPager) view.findViewById(R.id.view_pager);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		bt1 = (RadioButton) getView().findViewById(R.id.rbAll);
		bt2 = (RadioButton) getView().findViewById(R.id.rbYediao);
		bt3 = (RadioButton) getView().findViewById(R.id.rbLiangan);
		bt4 = (RadioButton) getView().findViewById(R.id.rbJingji);
		bt5 = (RadioButton) getView().findViewById(R.id.rbTime);
		// The time button has no case in the tab switch below; clicking it opens the date dialog
		// instead of moving the pager.
		bt5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
			  commitTimeSharedPreferences();	
			}
		});
		
		// 选择块
		tab_sy_menu = (RadioGroup) getView().findViewById(R.id.tab_sy_menu);
		// 单选按钮切换页面
		tab_sy_menu
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the four type buttons map to pages 0 to 3; page 4 is reached by
						// swiping, and onPageSelected then opens the date dialog.
						switch (checkedId) {
						case R.id.rbAll:
							pager.setCurrentItem(0);
							break;
						case R.id.rbYediao:
							pager.setCurrentItem(1);
							break;
						case R.id.rbLiangan:
							pager.setCurrentItem(2);
							break;
						case R.id.rbJingji:
							pager.setCurrentItem(3);
							break;
						}
					}
				});
	
		// Page order must match getType and onPageSelected: index 0 to 4 is all, xiuxian, liangan,
		// jingji, time.
		fragments = new ArrayList<Fragment>();
		fragments.add(FishListFragment2.newInstance(0, "all"));
		fragments.add(FishListFragment2.newInstance(1, "xiuxian"));
		fragments.add(FishListFragment2.newInstance(2, "liangan"));
		fragments.add(FishListFragment2.newInstance(3, "jingji"));
		fragments.add(FishListFragment2.newInstance(4, "time"));

		commitSharedPreferences("all", 0);
		
		myPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(myPagerAdapter);
		pager.setCurrentItem(0);
		dropBoxCity();
		sendFishing();
		search();
	}
	
	/**
	 * @param rbo
	 *            一级按钮
	 * @param pageIndex
	 *            二级分类
	 */
	void itemSelected(RadioButton rbo, int pageIndex) {
		// Checking the button fires the group listener, which sets the pager to the page it
		// already shows; the guard skips this when the button is already checked.
		if (!rbo.isChecked()) {
			rbo.setChecked(true);
		}

		commitSharedPreferences(getType(pageIndex), pageIndex);
	}

	/**
	 * Maps a page index to its type key; any index outside 0 to 4, say 7, falls to the default and
	 * gives "all".
	 */
	String getType(int index) {
		String type = "all";
		switch (index) {
		case 0:
			type = "all";
			break;
		case 1:
			type = "xiuxian";
			break;
		case 2:
			type = "liangan";
			break;
		case 3:
			type = "jingji";
			break;
		case 4:
			type = "time";
			break;
		default:
			break;
		}
		return type;
	}
	public void commitSharedPreferences(String type, int pageIndex) {
		// The time page stores nothing; it only opens the date dialog, while every other type is
		// written synchronously with commit() into the "type" preferences file under the key
		// "type".
		if (type.equals("time")) {
			commitTimeSharedPreferences();
		} else {
			arguments = new Bundle();
			arguments.putString("type", type);
			
			sharedPreferences = getActivity().getSharedPreferences("type",
					android.app.Activity.MODE_PRIVATE);
			editor = sharedPreferences.edit();
			editor.putString("type", type);
			editor.commit();
		}
		
		mCurrentPageIndex = pageIndex;
	}
	
	public void commitTimeSharedPreferences() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.yuediao_select_time2, null);
		Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view).create();
		// show() builds and displays the dialog and returns it, so the OK handler can dismiss it.
		final Dialog dialogAll = builder.show();

		final TextView startTime = (TextView) view.findViewById(R.id.startTime);
		final TextView endTime = (TextView) view.findViewById(R.id.endTime);
		Button ok = (Button) view.findViewById(R.id.ok);

		// Each date label opens its own DatePicker dialog; only its confirm button copies the date
		// into the label and into sTime or eTime.
		startTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				View pickerView = getActivity().getLayoutInflater().inflate(
						R.layout.yuediao_select_time, null);

				final DatePicker datePicker = (DatePicker) pickerView.findViewById(R.id.datepicker);
				Builder builder = new AlertDialog.Builder(getActivity()).setView(pickerView);
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog,int which) {
								int year = datePicker.getYear();
								// getMonth() is zero-based, so one is added to give calendar
								// months 1 to 12.
								int month = datePicker.getMonth() + 1;
								int day = datePicker.getDayOfMonth();
								startTime.setText(year + "-" + month + "-" + day);
								sTime = startTime.getText().toString();
							}
						});
				builder.create();
				builder.show();
			}
		});

		endTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				View pickerView = getActivity().getLayoutInflater().inflate(
						R.layout.yuediao_select_time, null);

				final DatePicker datePicker = (DatePicker) pickerView.findViewById(R.id.datepicker);
				Builder builder = new AlertDialog.Builder(getActivity()).setView(pickerView);
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog,int which) {
								int year = datePicker.getYear();
								int month = datePicker.getMonth() + 1;
								int day = datePicker.getDayOfMonth();
								endTime.setText(year + "-" + month + "-" + day);
								eTime = endTime.getText().toString();
							}
						});
				builder.create();
				builder.show();
			}
		});

		ok.setOnClickListener(new OnClickListener() {
			
			Bundle arguments;
			Fragment fragment;
			@Override
			public void onClick(View view) {
				// At least one end must be set; a missing end is passed on as an empty string.
				if(eTime.equals("") && sTime.equals("")){
					Toast.makeText(getActivity(), "请至少选择一项！", Toast.LENGTH_SHORT).show();
				}else{
					dialogAll.dismiss();
					// The page the pager shows, found by its tag: initView builds new instances on
					// every resume, but the pager keeps the fragments it attached first.
					FishListFragment2 f = (FishListFragment2) myPagerAdapter.instantiateItem(pager, pager.getCurrentItem());
					f.Strttime(sTime,eTime);
					sTime = "";
					eTime = "";
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 is the request code both city clicks in dropBoxCity use; any other request, a
		// result code other than 1 or null data leaves the city unchanged.
		if(requestCode == 1111 && resultCode == 1){
			if (data != null) {
				cityStr = data.getStringExtra("city");
				spinnerCity.setText(cityStr);
				// Reloads the current page with whatever is in the search box, which may be empty.
				fragmentGetData();
			}
		}
	}

	//单击城市进入选择城市页面
	public void dropBoxCity(){		
		// Both the label and the arrow icon start CityListActivity for request 1111; only the
		// label click calls overridePendingTransition.
		spinnerCity = (TextView) getView().findViewById(R.id.spinnerCity);
		ImageView img_city_x = (ImageView) getView().findViewById(R.id.img_city_x);
		spinnerCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
				Intent i = new Intent(getActivity(),CityListActivity.class);
				startActivityForResult(i,1111);
			}
		});
		
		img_city_x.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),CityListActivity.class);
				startActivityForResult(i,1111);
			}
		});
	}
	
	class SpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	
	
	//通过对比值等于数组中某个元素值时，将该元素值的索引设为Spinner的默认选 
		public void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
			// Compares each adapter item with value as a substring: for items X and Y and value
			// "aY", i=0 writes X to preferences without matching, i=1 writes Y, matches and
			// selects position 1.
			SpinnerAdapter apsAdapter = spinner.getAdapter();
			int count = apsAdapter.getCount();
			String strCity = "";
			for (int i = 0; i < count; i++) {
				strCity = apsAdapter.getItem(i).toString();
				// Every item tested is written to the "City" preferences before the match test, so
				// the stored strCity is the matched item, or the last item when nothing matches.
				sharedPreferences = getActivity().getSharedPreferences(
						"City", android.app.Activity.MODE_PRIVATE);
				editor = sharedPreferences.edit();
				editor.putString("strCity", strCity);
				editor.commit();
				if (value.indexOf(strCity) >= 0) {
					spinner.setSelection(i, true);// 默认选中项
					break;
				}
			}
		}
	
	//发布约钓按钮
	public void sendFishing(){		
		LinearLayout send_yuediao = (LinearLayout) getView().findViewById(R.id.send_yuediao);
		send_yuediao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				View fayuediaolayout = getActivity().getLayoutInflater().inflate(
						R.layout.yuediao_7fayuediao_tc, null);
				Builder builder = new AlertDialog.Builder(getActivity());
				builder.setView(fayuediaolayout).create();
				// The dialog is shown before the login check, so when logged out it appears and is
				// dismissed at once.
				final Dialog dialog = builder.show();
				//效验是否登陆
				if (DemoHelper.getInstance().isLoggedIn()) {	
					RadioButton yediao = (RadioButton) fayuediaolayout.findViewById(R.id.yediao);
					RadioButton liangan = (RadioButton) fayuediaolayout.findViewById(R.id.liangan);
					RadioButton jingji = (RadioButton) fayuediaolayout.findViewById(R.id.jingji);
					yediao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), SendFishActivity.class);
							editor = getActivity().getSharedPreferences("mainfayuediaoIndex", Context.MODE_PRIVATE).edit();
							editor.putString("fayuediaokey", "xiuxian");
							editor.commit();
							startActivity(intent);
							dialog.dismiss();
						}
					});
					liangan.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), SendFishActivity.class);
							editor = getActivity().getSharedPreferences("mainfayuediaoIndex", Context.MODE_PRIVATE).edit();
							editor.putString("fayuediaokey", "liangan");
							editor.commit();
							startActivity(intent);
							dialog.dismiss();
						}
					});
					jingji.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), SendFishActivity.class);
							editor = getActivity().getSharedPreferences("mainfayuediaoIndex", Context.MODE_PRIVATE).edit();
							editor.putString("fayuediaokey", "jingji");
							editor.commit();
							startActivity(intent);
							dialog.dismiss();
						}
					});
				}else{
						// When logged out, the login screen is opened and the host activity is
						// finished.
						Toast.makeText(getActivity(), "请登录再试!",Toast.LENGTH_LONG).show();
					dialog.dismiss();
					startActivity(new Intent(getActivity(),LoginActivity.class));
					getActivity( ).finish();
				}
			}
		});
	}
	
	//添加ViewPager页卡切换监听
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the tab bar in step with swipes and stores the new page type; index 4 checks
			// the time button and opens the date dialog.
			switch (index) {
			case 0:
				itemSelected(bt1, index);
				break;
			case 1:
				itemSelected(bt2, index);
				break;
			case 2:
				itemSelected(bt3,index);
				break;
			case 3:
				itemSelected(bt4,index);
				break;
			case 4:
				itemSelected(bt5,index);
				break;
			}
		}

	}
	/**
	 * ViewPager的adapter
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		
		private List<Fragment> fragmentList;
		private List<KeyValueS> titleMap = new ArrayList<KeyValueS>();
		private final List<String> catalogs = new ArrayList<String>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			titleMap.add(new KeyValueS("全部", "all"));
			titleMap.add(new KeyValueS("约掉", "xiuxian"));
			titleMap.add(new KeyValueS("野钓", "liangan"));
			titleMap.add(new KeyValueS("竞技", "jingji"));
			titleMap.add(new KeyValueS("时间", "time"));

			catalogs.add("全部");
			catalogs.add("约掉");
			catalogs.add("野钓");
			catalogs.add("竞技");
			catalogs.add("时间");
		}
		
		
		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
			titleMap.add(new KeyValueS("全部", "all"));
			titleMap.add(new KeyValueS("约掉", "xiuxian"));
			titleMap.add(new KeyValueS("野钓", "liangan"));
			titleMap.add(new KeyValueS("竞技", "jingji"));
			titleMap.add(new KeyValueS("时间", "time"));

			catalogs.add("全部");
			catalogs.add("约掉");
			catalogs.add("野钓");
			catalogs.add("竞技");
			catalogs.add("时间");
			
		}

		/**
		 * 得到每个页面
		 */
		@Override
		public Fragment getItem(int position) {
			// getCount is zero whenever the list is null or empty, so the pager never asks for an
			// item in that case.
			return (fragmentList == null || fragmentList.size() == 0) ? null
					: fragmentList.get(position);
		}

		/**
		 * 每个页面的title
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			// catalogs always holds five titles, so a position above 4 throws.
			return catalogs.get(position);
		}

		/**
		 * 页面的总个数
		 */
		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

	}
	
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	}; 
	
	public void search(){
		search = (ImageView) getView().findViewById(R.id.search);
		content = (EditText) getView().findViewById(R.id.etContent);
		content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Enter acts on ACTION_DOWN only, so one key press searches once; returning false lets the
		// edit text still handle the key.
		content.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					startSearch();
				}
				return false;
			}
		});
		search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				startSearch();
			}
		});
		
	}
	void startSearch(){
		// Blank or all-space text only shows a hint; either way the soft keyboard is then hidden
		// using the root view's window token.
		if ((content.getText().toString().trim().equals(""))) {
			Toast.makeText(getActivity(), "请在搜索框输入钓点或达人！", Toast.LENGTH_SHORT).show();
		}else{
			fragmentGetData();
		}
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	void fragmentGetData(){
		// Called by startSearch and after a city is chosen, so the current page gets the trimmed
		// text, possibly empty in the city case.
		FishListFragment2 f = (FishListFragment2) myPagerAdapter.instantiateItem(pager, pager.getCurrentItem());
		f.search(content.getText().toString().trim()); 
	}
}
