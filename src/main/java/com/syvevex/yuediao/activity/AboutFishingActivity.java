/*
 * Shows the detail page for one fishing outing, which arrives as a serialized IndexBean extra, and
 * drives its join, pay, comment, share and member actions. onCreate binds views through FindId,
 * then queryMembers, queryIsPay, queryCommentList, queryFishingList and Qunliaotop fill the page,
 * and onResume repeats most of these. The fields memberPics, mytop, groupid, isPay and
 * commentLength are shared state. queryMembers fills memberPics and mytop, which Qunliaotop and
 * the group checks read, and isPay decides whether the join button pays or joins. Most server
 * calls use HttpUtil.postRequest, which returns the reply string directly, so the caller waits for
 * it; only queryIsPay goes through RequestData's callback.
 */
package com.syvevex.yuediao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.DemoHelper;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.bean.IndexBean;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.OnekeyShare;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.task.RequestData;
import com.syvevex.yuediao.ui.BaseActivity;
import com.syvevex.yuediao.ui.ChatActivity;
import com.syvevex.yuediao.ui.GroupDetailsActivity;
import com.syvevex.yuediao.ui.LoginActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields below stay null until FindId runs, so every method that writes to a view
 * depends on onCreate having called FindId first.
 */
public class AboutFishingActivity extends BaseActivity {
	/**
	 * The outing passed in under the "bean" extra; its ids, times, fee data and picture lists feed
	 * every query and every view on the page.
	 */
	private IndexBean bean;

    private TextView comment_nums;

    private static final String TAG = "ThreadDemo";

    private ListView commentList;

    private static final int THREAD_1 = 1;

    private static final int THREAD_2 = 2;

    private static final int THREAD_3 = 3;

    /**
     * Set by queryMembers to the current chat user; sendComment and addYuediao send it, so they
     * rely on queryMembers having run, which onCreate ensures before any click can happen.
     */
    private String user_id;
    private String m_userid;
    private String nickname;
    private String level;
    private String diao_id;
    /**
     * Written as a side effect of CommentAdapter.getCount and read by queryFishingList for the
     * comment count label, so the label reflects whichever adapter was measured last.
     */
    private int commentLength;
    /**
     * Comma-separated list taken from the first "data" element of the queryFishing reply; it is
     * split into memberPics.
     */
    private String add_ids;
    private String commentBody;
    private String sexS;
    private Button ibJiaru, ibJiaru2, chakanall, ibPinglun;
    private TextView name, dengji, dizhi, type, fish_mode, fish_mode1, fish_mode2,
            fish_mode3, fish_mode4, time, feiyong, xiangqing, peoples, back;
    private ImageView head, sex, djkuang, imagxiangxing1, imagxiangxing2, imagxiangxing3,
            imageView4, imageView5, imageView6, imageView7, imageView8, imageView9, imageView10;
    private FrameLayout fm, fm1, fm2, fm3, fm4;
    private String groupid;
    private EMGroup group;
    /**
     * The current user's avatar URL from the action 1008 reply; membership is decided by comparing
     * it with the entries of memberPics.
     */
    private String mytop;
    private LinearLayout img_llview;
    private RelativeLayout RelativeLayout9;
    ProgressDialog mDialog;
    private ImageView mImgView1;
    /**
     * 第二张图片
     */
    private ImageView mImgView2;
    /**
     * 第三张图片
     */
    private ImageView mImgView3;
    private ArrayList<String> picList;

    /**
     * Request code for PayActivity; onActivityResult only treats result code 1 as paid when it
     * comes back with this code.
     */
    public static final int PAY_CODE = 6272;
    /**
     * Becomes true when the viewer owns the outing, when queryIsPay's reply reports success, or
     * when a pay result arrives; the join button then joins the chat instead of creating an order.
     */
    private boolean isPay = false;
    /**
     * Reused for every tap on the picture row; it is cleared before refilling, so repeated taps do
     * not pile up URLs.
     */
    List<String> pagerPics = new ArrayList<>();
    int count = 0;

    /**
     * 服务器返回的时间字符串转换成毫秒时间戳
     *
     * @param service_time 服务器返回的时间，如 2017-12-04 16:05:11
     * @return 对应的毫秒时间戳
     */
    public static long getdaytime(String service_time) {
        // Parsed in the device's default time zone, so the returned millis are for local
        // wall-clock time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//其中HH必须用大写，表示24小时制
        Date date = null;
        try {
            date = sdf.parse(service_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_yuediaoxiangqing
        );
        bean = (IndexBean) getIntent().getSerializableExtra("bean");
        // The poster of the outing counts as paid, so the owner sees the join label and goes
        // straight to joinChat.
        if (bean.getUser_id().equals(EMClient.getInstance().getCurrentUser())){
            isPay = true;
        }
        if (bean != null) {
            nickname = bean.getNickname();
            sexS = bean.getSex();
            level = bean.getLevel();
            back = (TextView) findViewById(R.id.ibBack);
            ibPinglun = (Button) findViewById(R.id.ibPinglun);
            chakanall = (Button) findViewById(R.id.chakanall);
            String start_time = bean.getStart_time();
            LinearLayout ll_bottom_info = (LinearLayout) findViewById(R.id.ll_bottom_info);
            // The bottom bar stays visible until one day (86,400,000 ms) after the start time; an
            // outing starting at 08:00 hides the bar from 08:00 the next day onward.
            long endTime = getdaytime(start_time) + (1000 * 60 * 60 * 24);
            long nowTime = System.currentTimeMillis();
            if (nowTime > endTime) {
                ll_bottom_info.setVisibility(View.GONE);
            } else {
                ll_bottom_info.setVisibility(View.VISIBLE);
            }
        }
        // FindId must come before the queries because queryMembers writes the member count into
        // peoples and queryFishingList fills most of the bound views.
        FindId();
        queryMembers();
        // The reply arrives through a callback, so it can relabel the join button after
        // queryFishingList has already set a price label.
        queryIsPay();
        // Reloads membership first so a user who just joined is recognised, then opens the group
        // details only if the user's avatar is among the member avatars.
        chakanall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoHelper.getInstance().isLoggedIn()) {
                    queryMembers();
                    int joined = 0;
					// The loop does not stop at a match, so an avatar listed twice in memberPics
					// starts the group details screen twice.
					for (int i = 0; i < memberPics.length; i++) {
						Log.e("aaaa0", memberPics[i]);
						if (memberPics[i].equals(mytop)) {
							Intent intent = new Intent(AboutFishingActivity.this,
									GroupDetailsActivity.class);
							Log.e("qunzu",groupid);
							intent.putExtra("groupId",groupid);
							startActivity(intent);
							joined = 1;
						}
					}
					if (joined == 0) {
						Toast.makeText(AboutFishingActivity.this, "请先加入群组",
								Toast.LENGTH_SHORT).show();
					}
                } else {
                    try {
                        Toast toast = Toast.makeText(AboutFishingActivity.this, "请登录再试!", Toast.LENGTH_LONG);
                        toast.show();
                        // The one-second sleep runs inside the click handler, holding the screen
                        // before the login screen opens; finish then removes this page from the
                        // back stack.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    Intent intent = new Intent(AboutFishingActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
        // queryCommentList runs before queryFishingList so that commentLength is already set when
        // the comment count label is written; Qunliaotop runs last because it reads memberPics
        // filled by queryMembers.
        queryCommentList();
        queryFishingList();
        Qunliaotop();
        findViewById(R.id.tiaozhuan).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The share SDK is initialised on every tap and a fresh OnekeyShare is configured
                // with title, text, links and a logo before being shown.
                ShareSDK.initSDK(AboutFishingActivity.this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();
                // title标题
                oks.setTitle("曰钓分享");

                // text是分享文本
                oks.setText("今天你曰了吗？国内首家约钓平台！ http://m.app.haosou.com/detail/index?pname=com.hyphenate.chatuidemo&id=3338354");
                oks.setTitleUrl("http://m.app.haosou.com/detail/index?pname=com.hyphenate.chatuidemo&id=3338354");
                oks.setUrl("http://m.app.haosou.com/detail/index?pname=com.hyphenate.chatuidemo&id=3338354");
                oks.setSiteUrl("http://m.app.haosou.com/detail/index?pname=com.hyphenate.chatuidemo&id=3338354");
                //安装文件下载地址
                oks.setInstallUrl("http://openbox.mobilem.360.cn/index/d/sid/3338354");
                //logo图片下载地址
                oks.setImageUrl("http://p15.qhimg.com/t01f051e2d505f477d6.png");
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                    @Override
                    public void onShare(Platform platform, final Platform.ShareParams paramsToShare) {
                        // For WeChat friends and moments the parameters are replaced with a
                        // webpage share whose image data is the app's launcher icon; other
                        // platforms keep the values set on oks.
                        if (WechatMoments.NAME.equals(platform.getName()) || Wechat.NAME.equals(platform.getName())) {
                            //分享内容..微信和微信朋友圈另组
                            paramsToShare.setTitle("曰钓分享");
                            paramsToShare.setText("今天你曰了吗？国内首家约钓平台！ http://m.app.haosou.com/detail/index?pname=com.hyphenate.chatuidemo&id=3338354");
                            paramsToShare.setUrl("http://m.app.haosou.com/detail/index?pname=com.hyphenate.chatuidemo&id=3338354");

                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            paramsToShare.setImageData(bmp);
                        }
                    }
                });
                // 启动分享GUI
                oks.show(AboutFishingActivity.this);
            }
        });
        // Logged-in users get a dialog with a text box; logged-out users only get a toast and stay
        // on the page.
        ibPinglun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoHelper.getInstance().isLoggedIn()) {
                    LayoutInflater inflater = getLayoutInflater();
                    // 引入窗口配置文件
                    final View view = inflater.inflate(R.layout.yuediao_comment_editext, null);
                    final EditText commentBodyEt = (EditText) view
                            .findViewById(R.id.body);
                    Button btnsend = (Button) view.findViewById(R.id.send_btn);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AboutFishingActivity.this).setView(view);
                    // builder.show() creates and shows the dialog; this returned instance is the
                    // one dismissed after a successful send.
                    final Dialog dialog = builder.show();
                    builder.create();
                    btnsend.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commentBody = commentBodyEt.getText().toString()
                                    .trim();
                            // Trimmed text that is empty never reaches the server; for example "
                            // " becomes "" and shows the empty-content toast.
                            if (!commentBody.equals("")) {
                                try {
                                    // The send waits for the server reply; on success "1" the
                                    // comment list is reloaded first and queryFishingList runs
                                    // after it, so the count label picks up the new commentLength.
                                    JSONObject object = sendComment();
                                    if (object.getString("success").equals("1")) {
                                        queryCommentList();
                                        Toast.makeText(AboutFishingActivity.this,
                                                "发送成功！", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        queryFishingList();
                                    } else {
                                        Toast.makeText(AboutFishingActivity.this,
                                                "发送失败，请稍后再试！", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(AboutFishingActivity.this,
                                        "发送能让不能为空！", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    Toast.makeText(AboutFishingActivity.this, "请登录后再评论", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Logged-in users join directly when the fee label reads "费用AA" or isPay is set; otherwise
        // an order is created through PayActivity. The fee label is the one queryFishingList
        // wrote, so this check depends on that method having run.
        ibJiaru2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoHelper.getInstance().isLoggedIn()) {
                    // 免费或者已经支付的情况下
                    if (feiyong.getText().toString().equals("费用AA") || isPay) {
                        joinChat();
                    } else {
                        // 未支付的情况下下单
                        if (!isPay) {
                            createOrder();
                        }
                    }
                } else {
                    // Unlike the view-all button, this path opens the login screen at once without
                    // a pause.
                    Toast.makeText(AboutFishingActivity.this, "请登录再试!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(AboutFishingActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFishingActivity.this.finish();
            }
        });
        // Tapping the owner's avatar opens MyYueDiaoFragment with the source "fish_more" and the
        // owner's user id.
        findViewById(R.id.head).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutFishingActivity.this, MyYueDiaoFragment.class);
                intent.putExtra("url_source", "fish_more");
                intent.putExtra("user_id", bean.getUser_id());
                startActivity(intent);
            }
        });


    }

    /**
     * Refreshes the member list from action 2003 and redraws the page, then asks the server to add
     * the user through addYuediao. Only a success reply of "1" opens the group chat; any network
     * or JSON exception is logged and nothing opens.
     */
    void joinChat() {
        try {
            JSONObject jsonObject = queryFishing();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Only the first element of "data" is read; an empty array throws and ends the join
            // before the server is asked.
            add_ids = ((JSONObject) jsonArray.get(0)).getString("add_ids");
            memberPics = add_ids.split(",");
            Log.e("" + memberPics.length, "asdasd");
            queryFishingList();
            Qunliaotop();

            JSONObject object = addYuediao();
            // A refused join shows the server's reason and opens no chat.
            if (!object.getString("success").equals("1")) {
                Toast.makeText(AboutFishingActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(AboutFishingActivity.this,
                    ChatActivity.class);
            // 群聊
            intent.putExtra("chatType", 2);
            // ChatActivity receives the group id under the "userId" key, and chatType 2 selects
            // the group chat.
            intent.putExtra("userId", groupid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands PayActivity the outing title, the group id as commodity_id, the app's stored balance,
     * the owner as payee, the current user as payer and the fee amount; the result returns through
     * onActivityResult with PAY_CODE.
     */
    void createOrder() {
        String userId = EMClient.getInstance().getCurrentUser();
        Intent intent = new Intent(AboutFishingActivity.this, PayActivity.class);
        intent.putExtra("title", bean.getTitle());
        // The "" + prefix turns a null group id into the text "null" rather than a missing extra.
        intent.putExtra("commodity_id", "" + bean.getGroupid());
        intent.putExtra("balance", "" + DemoApplication.getInstance().balance);
        intent.putExtra("payeeUerId", bean.getUser_id());
        intent.putExtra("payUerId", userId);
        intent.putExtra("money", bean.getCope());
        startActivityForResult(intent, PAY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from PayActivity marks the outing as paid, relabels the button and
        // joins right away.
        if (requestCode == PAY_CODE && resultCode == 1) {
            isPay = true;
            ibJiaru2.setText("立即加入");
            joinChat();
        }
        // Result code 100 is accepted from any request code and leads to the same paid-and-join
        // steps.
        if (resultCode == 100) {
            isPay = true;
            ibJiaru2.setText("立即加入");
            joinChat();
        }
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so a freshly opened page queries members twice
        // and renders the details twice.
        super.onResume();
        queryFishingList();
        Qunliaotop();
        queryMembers();
        // Both stored flags default to "-1" when absent; only when both read "0" are they set to
        // "1" before joining, so the next resume does not join again.
        String patResult = DemoApplication.getSpUser().getString("patResult", "-1");
        String wexinPayType = DemoApplication.getSpUser().getString("wexinPayType", "-1");
        if (patResult.equals("0") && wexinPayType.equals("0")) {
            DemoApplication.getSpUser().edit().putString("patResult", "1").commit();
            DemoApplication.getSpUser().edit().putString("wexinPayType", "1").commit();
            isPay = true;
            ibJiaru2.setText("立即加入");
            joinChat();
        }
    }

    // Empty until 2003 answers, so a failed query shows no member instead of crashing.
    String[] memberPics = {};

    /**
     * Makes two requests: action 1008 for the current user's avatar and action 2003 for the
     * outing's member list. Each is caught on its own, so a failed request leaves the earlier
     * value of mytop or memberPics in place, and the count label is still written.
     */
    private void queryMembers() {
        user_id = EMClient.getInstance().getCurrentUser();
        diao_id = getIntent().getExtras().getString("diao_id");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1008");
        map.put("user_id", user_id);
        try {
            String jsontring = HttpUtil.postRequest("http://service.example/api/loader", map);
            JSONObject jsonObj = new JSONObject(jsontring);
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            // Each element overwrites mytop, so the last top_pic wins; an empty "data" array
            // leaves mytop unchanged.
            for (int i = 0; i < jsonArray.length(); i++) {
                mytop = jsonArray.getJSONObject(i).getString("top_pic");
                Log.e("mytop", mytop);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObject = queryFishing();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            add_ids = ((JSONObject) jsonArray.get(0)).getString("add_ids");
            // String.split drops trailing empty strings, so "a,b," gives 2 members; an empty
            // add_ids gives one empty entry and the label reads "1人已参加".
            memberPics = add_ids.split(",");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        peoples.setText(memberPics.length + "人已参加");

    }

    /**
     * Requests action 3002 for this outing's comments; a success of "0" only shows the server
     * message, and any exception shows the server error toast.
     */
    private void queryCommentList() {
        commentList = (ListView) findViewById(R.id.commentList);
        try {
            JSONObject jsonObj = queryComment();
            String success = jsonObj.getString("success");
            String msg = jsonObj.getString("msg");
            if (success.equals("0")) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                Log.e("jsonstring", jsonArray.toString());
                commentList.setFocusable(false);
                // Setting the adapter replaces the old one, so each reload rebuilds every row from
                // the new JSON array.
                commentList.setAdapter(new CommentAdapter(jsonArray, this));
                // The list is sized to its full content height so it shows every row without
                // scrolling inside itself.
                if (commentList != null) {
                    ListAdapter listAdapter = commentList.getAdapter();
                    if (listAdapter != null) {
                        int totalHeight = 0;
                        for (int i = 0; i < listAdapter.getCount(); i++) {
                            View listItem = listAdapter.getView(i, null,
                                    commentList);
                            // measure(0, 0) passes unspecified specs, so each row reports its
                            // natural height.
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();
                        }
                        ViewGroup.LayoutParams params = commentList
                                .getLayoutParams();
                        // Height is the sum of the row heights plus a divider between each pair
                        // plus 130 px; three 120 px rows with a 2 px divider give 360 + 4 + 130 =
                        // 494. With no rows the divider term is negative, giving 130 minus one
                        // divider.
                        params.height = totalHeight
                                + (commentList.getDividerHeight() * (listAdapter
                                .getCount() - 1)) + 130;
                        commentList.setLayoutParams(params);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "服务器响应异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Fills the page from the bean and makes no network call: owner info, type, fishing modes,
     * title and body, duration, fee labels, pictures and the comment label.
     */
    private void queryFishingList() {
        // 填充到对应控件
        name.setText(nickname);
        try {
            // Values other than the two gender labels leave the sex icon as the layout set it.
            if (sexS.equals("男")) {
                sex.setImageResource(R.drawable.sy_29);
            } else if (sexS.equals("女")) {
                sex.setImageResource(R.drawable.sy_18);
            }
        } catch (Exception e1) {
            Toast.makeText(this, "没有值传出", Toast.LENGTH_SHORT);
        }
        Picasso.with(this)
                .load(bean.getTop_pic())
                .placeholder(R.drawable.aa1)    //加载占位符
                .error(R.drawable.aa1)           //加载失败
                .into(head);
        djkuang.setImageResource(R.drawable.sy_26);
        dengji.setText(level);

        // Type codes other than the three handled leave the type label unchanged.
        if (bean.getType().equals("xiuxian")) {
            type.setText("野钓");
        } else if (bean.getType().equals("liangan")) {
            type.setText("练杆");
        } else if (bean.getType().equals("jingji")) {
            type.setText("竞技");
        }
        // Up to five comma-separated codes fill slots fm to fm4; each slot present becomes
        // visible, and codes "0" to "4" pick its label. "0,3" shows two slots labelled 台 and 筏, a
        // sixth code is ignored, and an unknown code shows its slot with the layout's text.
        String[] fishs = bean.getFish_mode().split(",");
        if (fishs.length >= 1) {
            fm.setVisibility(View.VISIBLE);
            if (fishs[0].equals("0")) {
                fish_mode.setText("台");
            } else if (fishs[0].equals("1")) {
                fish_mode.setText("冰");
            } else if (fishs[0].equals("2")) {
                fish_mode.setText("路");
            } else if (fishs[0].equals("3")) {
                fish_mode.setText("筏");
            } else if (fishs[0].equals("4")) {
                fish_mode.setText("海");
            }
        }
        if (fishs.length >= 2) {
            fm1.setVisibility(View.VISIBLE);
            if (fishs[1].equals("0")) {
                fish_mode1.setText("台");
            } else if (fishs[1].equals("1")) {
                fish_mode1.setText("冰");
            } else if (fishs[1].equals("2")) {
                fish_mode1.setText("路");
            } else if (fishs[1].equals("3")) {
                fish_mode1.setText("筏");
            } else if (fishs[1].equals("4")) {
                fish_mode1.setText("海");
            }
        }
        if (fishs.length >= 3) {
            fm2.setVisibility(View.VISIBLE);
            if (fishs[2].equals("0")) {
                fish_mode2.setText("台");
            } else if (fishs[2].equals("1")) {
                fish_mode2.setText("冰");
            } else if (fishs[2].equals("2")) {
                fish_mode2.setText("路");
            } else if (fishs[2].equals("3")) {
                fish_mode2.setText("筏");
            } else if (fishs[2].equals("4")) {
                fish_mode2.setText("海");
            }
        }
        if (fishs.length >= 4) {
            fm3.setVisibility(View.VISIBLE);
            if (fishs[3].equals("0")) {
                fish_mode3.setText("台");
            } else if (fishs[3].equals("1")) {
                fish_mode3.setText("冰");
            } else if (fishs[3].equals("2")) {
                fish_mode3.setText("路");
            } else if (fishs[3].equals("3")) {
                fish_mode3.setText("筏");
            } else if (fishs[3].equals("4")) {
                fish_mode3.setText("海");
            }
        }
        if (fishs.length >= 5) {
            fm4.setVisibility(View.VISIBLE);
            if (fishs[4].equals("0")) {
                fish_mode4.setText("台");
            } else if (fishs[4].equals("1")) {
                fish_mode4.setText("冰");
            } else if (fishs[4].equals("2")) {
                fish_mode4.setText("路");
            } else if (fishs[4].equals("3")) {
                fish_mode4.setText("筏");
            } else if (fishs[4].equals("4")) {
                fish_mode4.setText("海");
            }
        }
        groupid = bean.getGroupid();
        m_userid = bean.getUser_id();
        String data_body = bean.getBody();
        dizhi.setText(bean.getTitle());
        xiangqing.setText(data_body);
        String start = bean.getStart_time();
        String end = bean.getEnd_time();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start_time = dateFormat.parse(start);
            Date end_time = dateFormat.parse(end);
            long beginTime = start_time.getTime();
            long endTime = end_time.getTime();
            // The long division truncates before the + 0.5 is added, and the cast truncates again,
            // so a span of 172,800,000 ms gives 2 days.
            long betweenDays = (long) ((endTime - beginTime) / (1000 * 60 * 60 * 24) + 0.5);
            // The first ten characters of start_time are its date part, "yyyy-MM-dd".
            time.setText(bean.getStart_time().substring(0, 10) + "(" + "共" + betweenDays + "天),");
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Mode "0" is a collected fee and mode "1" is AA. In mode 0 the label is tested before it
        // is overwritten at the next step, so only the first render can see "费用AA" there; the join
        // button shows the price unless the viewer has paid.
        if (bean.getCope_mode().equals("0")) {
            if (feiyong.getText().toString().equals("费用AA") || isPay) {
                ibJiaru2.setText("立即加入");
            } else {
                ibJiaru2.setText("￥支付" + bean.getCope() + "元");
            }
            feiyong.setText("费用统收:" + bean.getCope() + "元");
            // In collected-fee mode the comment button is restyled and relabelled as a
            // consultation button.
            ibPinglun.setBackgroundResource(R.color.ml_white);
            ibPinglun.setText("咨询");
        } else if (bean.getCope_mode().equals("1")) {
            feiyong.setText("费用AA");
        }

        // Only the first three picture URLs fill the thumbnails, each resized to 280×200; empty
        // entries are skipped and leave the layout image.
        String pic = bean.getPic();
        String[] pics = pic.split(",");
        if (pics.length >= 1) {
            if (!pics[0].equals("")) {
                Picasso.with(this)
                        .load(pics[0])
                        .resize(280, 200)
                        .placeholder(R.drawable.aaa3)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imagxiangxing1);
            }
        }
        if (pics.length >= 2) {
            if (!pics[1].equals("")) {
                Picasso.with(this)
                        .load(pics[1])
                        .resize(280, 200)
                        .placeholder(R.drawable.aaa3)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imagxiangxing2);
            }
        }
        if (pics.length >= 3) {
            if (!pics[2].equals("")) {
                Picasso.with(this)
                        .load(pics[2])
                        .resize(280, 200)
                        .placeholder(R.drawable.aaa3)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imagxiangxing3);
            }
        }
        // The listener is replaced on each render and opens the pager with every URL in pics, not
        // just the three thumbnails, plus the outing body as caption.
        img_llview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pagerPics.clear();
                // The image loader is configured before the pager is built on each tap.
                initImageLoader();
                for (int i = 0; i < pics.length; i++) {
                    pagerPics.add(pics[i]);
                }
                ImagPagerUtil imageBrower = new ImagPagerUtil(
                        AboutFishingActivity.this, pagerPics);
                imageBrower.setContentText(bean.getBody());
                imageBrower.show();
            }
        });
        // The label says comments for AA outings and consultations otherwise, using the count from
        // the last adapter.
        if (feiyong.getText().toString().equals("费用AA")) {
            comment_nums.setText("共" + commentLength + "人评论");
        } else {
            TextView plwz = (TextView) findViewById(R.id.pinglunwz);
            plwz.setText("咨询");
            comment_nums.setText("共" + commentLength + "人咨询");
        }
    }

    /**
     * Shows up to six member avatars in slots img_4 to img_9 in list order, and each slot's click
     * runs chakanquanbu. Slots are only ever made visible, so if the list shrinks on a later call,
     * earlier slots stay shown; three members show img_4 to img_6.
     */
    private void Qunliaotop() {
        if (memberPics.length >= 1) {
            RelativeLayout img4 = (RelativeLayout) findViewById(R.id.img_4);
            img4.setVisibility(View.VISIBLE);
            if (!memberPics[0].equals("")) {
                Picasso.with(this)
                        .load(memberPics[0])
                        .placeholder(R.drawable.aa1)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imageView4);
            }
            img4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chakanquanbu();
                }
            });
        }
        if (memberPics.length >= 2) {
            RelativeLayout img5 = (RelativeLayout) findViewById(R.id.img_5);
            img5.setVisibility(View.VISIBLE);
            if (!memberPics[1].equals("")) {
                Picasso.with(this)
                        .load(memberPics[1])
                        .placeholder(R.drawable.aa1)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imageView5);
            }
            img5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chakanquanbu();
                }
            });
        }
        if (memberPics.length >= 3) {
            RelativeLayout img6 = (RelativeLayout) findViewById(R.id.img_6);
            img6.setVisibility(View.VISIBLE);
            if (!memberPics[2].equals("")) {
                Picasso.with(this)
                        .load(memberPics[2])
                        .placeholder(R.drawable.aa1)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imageView6);
            }
            img6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chakanquanbu();
                }
            });
        }
        if (memberPics.length >= 4) {
            RelativeLayout img7 = (RelativeLayout) findViewById(R.id.img_7);
            img7.setVisibility(View.VISIBLE);
            if (!memberPics[3].equals("")) {
                Picasso.with(this)
                        .load(memberPics[3])
                        .placeholder(R.drawable.aa1)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imageView7);
            }
            img7.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chakanquanbu();
                }
            });
        }
        if (memberPics.length >= 5) {
            RelativeLayout img8 = (RelativeLayout) findViewById(R.id.img_8);
            img8.setVisibility(View.VISIBLE);
            if (!memberPics[4].equals("")) {
                Picasso.with(this)
                        .load(memberPics[4])
                        .placeholder(R.drawable.aa1)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imageView8);
            }
            img8.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chakanquanbu();
                }
            });
        }
        if (memberPics.length >= 6) {
            RelativeLayout img9 = (RelativeLayout) findViewById(R.id.img_9);
            img9.setVisibility(View.VISIBLE);
            if (!memberPics[5].equals("")) {
                Picasso.with(this)
                        .load(memberPics[5])
                        .placeholder(R.drawable.aa1)    //加载占位符
                        .error(R.drawable.aa2)           //加载失败
                        .into(imageView9);
            }
            img9.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chakanquanbu();
                }
            });
        }
        // Seven or more members also reveal imageView10 with a fixed drawable instead of a seventh
        // avatar.
        if (memberPics.length >= 7) {
            imageView10.setVisibility(View.VISIBLE);
            imageView10.setImageResource(R.drawable.sy_41);
        }
    }

    /**
     * Same membership test as the view-all button, without its login check: it reloads members,
     * then opens the group details for each entry equal to mytop, or shows a toast when none
     * match.
     */
    private void chakanquanbu() {
        queryMembers();
        int i;
        int joined = 0;
        for (i = 0; i < memberPics.length; i++) {
            Log.e("aaaa0", memberPics[i]);
            Log.e("nnnn", bean.getTop_pic());
            if (memberPics[i].equals(mytop)) {
                Intent intent = new Intent(AboutFishingActivity.this,
                        GroupDetailsActivity.class);
                Log.e("qunzu", groupid);
                intent.putExtra("groupId", groupid);
                startActivity(intent);
                joined = 1;
            }
        }
        if (joined == 0) {
            Toast.makeText(AboutFishingActivity.this, "请先加入群组",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view field the queries write to. ibPinglun and chakanall are bound again here
     * after onCreate, while back is bound only in onCreate.
     */
    private void FindId() {
        fish_mode1 = (TextView) findViewById(R.id.fish_mode1);
        fish_mode2 = (TextView) findViewById(R.id.fish_mode2);
        fish_mode3 = (TextView) findViewById(R.id.fish_mode3);
        fish_mode4 = (TextView) findViewById(R.id.fish_mode4);
        fm = (FrameLayout) findViewById(R.id.fm);
        fm1 = (FrameLayout) findViewById(R.id.fm1);
        fm2 = (FrameLayout) findViewById(R.id.fm2);
        fm3 = (FrameLayout) findViewById(R.id.fm3);
        fm4 = (FrameLayout) findViewById(R.id.fm4);
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.user_name);
        sex = (ImageView) findViewById(R.id.sex);
        djkuang = (ImageView) findViewById(R.id.djkuang);
        dengji = (TextView) findViewById(R.id.dengji);
        dizhi = (TextView) findViewById(R.id.dizhi);
        type = (TextView) findViewById(R.id.type);
        fish_mode = (TextView) findViewById(R.id.fish_mode);
        time = (TextView) findViewById(R.id.time);
        feiyong = (TextView) findViewById(R.id.feiyong);
        xiangqing = (TextView) findViewById(R.id.tvXiangqing);
        imagxiangxing1 = (ImageView) findViewById(R.id.imagxiangxing1);
        imagxiangxing2 = (ImageView) findViewById(R.id.imagxiangxing2);
        imagxiangxing3 = (ImageView) findViewById(R.id.imagxiangxing3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        imageView5 = (ImageView) findViewById(R.id.imageView5);
        imageView6 = (ImageView) findViewById(R.id.imageView6);
        imageView7 = (ImageView) findViewById(R.id.imageView7);
        imageView8 = (ImageView) findViewById(R.id.imageView8);
        imageView9 = (ImageView) findViewById(R.id.imageView9);
        imageView10 = (ImageView) findViewById(R.id.imageView10);
        peoples = (TextView) findViewById(R.id.peoples);
        chakanall = (Button) findViewById(R.id.chakanall);
        comment_nums = (TextView) findViewById(R.id.comment_nums);
        ibPinglun = (Button) findViewById(R.id.ibPinglun);
        ibJiaru2 = (Button) findViewById(R.id.ibJiaru_2);
        img_llview = (LinearLayout) findViewById(R.id.imgll_view);
    }


    /**
     * Sets up the global image loader with lowered thread priority, one cached size per image in
     * memory, MD5-named disk files and LIFO ordering so the newest request loads first.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()// Remove
                // for
                // release
                // app
                .build();
        // Initialize ImageLoader with configuration.初始化图片加载组件
        ImageLoader.getInstance().init(config);
    }

    /**
     * Asks the server through RequestData whether the current user has paid for this group (action
     * 2010). A success of "1" marks the outing paid and relabels the button; any other reply
     * leaves isPay as it was.
     */
    void queryIsPay() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "2010");
        map.put("user_id", EMClient.getInstance().getCurrentUser());
        map.put("groupid", "" + bean.getGroupid());
        new RequestData(new RequestData.AsyncCallback() {

            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("success").equals("1")){
                        isPay = true;
                        ibJiaru2.setText("立即加入");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map).execute();
    }

    /**
     * 获取钓鱼信息
     *
     * @return 服务器返回的数据
     * @throws Exception
     */
    private JSONObject queryFishing() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "2003");
        map.put("yuediao_id", "" + bean.getDiao_id());
        String jsontring = HttpUtil.postRequest("http://service.example/api/loader", map);
        return new JSONObject(jsontring);
    }

    /**
     * 获取评论列表信息
     *
     * @return 服务器返回的数据
     * @throws Exception
     */
    private JSONObject queryComment() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "3002");
        map.put("type", "0");
        map.put("circle_id", "" + bean.getDiao_id());
        String jsontring = HttpUtil.postRequest("http://service.example/api/loader", map);
        return new JSONObject(jsontring);
    }

    /**
     * Sends the trimmed dialog text as body; commentBody and user_id must already be set, which
     * the send button and queryMembers ensure.
     */
    private JSONObject sendComment() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "2004");
        map.put("type", "0");
        map.put("comments_id", "" + bean.getDiao_id());
        map.put("body", commentBody);
        map.put("user_id", user_id);
        String jsontring = HttpUtil.postRequest("http://service.example/api/loader", map);
        return new JSONObject(jsontring);
    }

    /**
     * 加入约钓
     *
     * @return 服务器返回的数据
     * @throws Exception
     */
    private JSONObject addYuediao() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "2005");
        map.put("diao_id", "" + bean.getDiao_id());
        Log.e("11", "" + bean.getDiao_id());
        map.put("user_id", user_id);
        map.put("groupid", groupid);
        String jsontring = HttpUtil.postRequest("http://service.example/api/loader", map);
        return new JSONObject(jsontring);
    }

    /**
     * Adapts the comment JSON array to list rows; getCount also records the array size into
     * commentLength.
     */
    private class CommentAdapter extends BaseAdapter {

        private JSONArray jsonArray;

        private LayoutInflater mInflater = null;

        private CommentAdapter(JSONArray jsonArray, Context context) {
            super();
            this.mInflater = LayoutInflater.from(context);
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            // The ListView and the height loop in queryCommentList both call getCount, so
            // commentLength always matches the current adapter's size.
            commentLength = jsonArray.length();
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // optJSONObject returns null for an index that is out of range or not an object.
            return jsonArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Stays -1 when the entry has no c_id or it cannot be read as an int.
            long id = -1;
            try {
                id = ((JSONObject) getItem(position)).getInt("c_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only new rows are inflated; every field except the
            // avatar is rewritten for each position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.yuediao_commentlist, null);
            }
            ImageView head = (ImageView) convertView.findViewById(R.id.hendll);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            TextView connet = (TextView) convertView.findViewById(R.id.connet);

            try {
                if (!((JSONObject) getItem(position)).getString("top_pic")
                        .equals("")) {

                    Picasso.with(AboutFishingActivity.this)
                            .load(((JSONObject) getItem(position)).getString("top_pic"))
                            .placeholder(R.drawable.aa1)    //加载占位符
                            .error(R.drawable.aa1)           //加载失败
                            .into(head);
                }
                name.setText(((JSONObject) getItem(position))
                        .getString("nickname"));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date createtime = null;
                Date nowtime = null;

                try {
                    createtime = df.parse(((JSONObject) getItem(position))
                            .getString("createtime"));
                    nowtime = new Date();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // between is the comment's age in ms; day is whole days, hour the hours left over
                // and min the minutes left over. An age of 3 h 20 min gives "3小时前", 26 h gives
                // "昨天", 45 s gives "1分钟前".
                long between = (nowtime.getTime() - createtime.getTime());// 得到两者的毫秒数
                long day = between / (24 * 60 * 60 * 1000);
                long hour = (between / (60 * 60 * 1000) - day * 24);
                long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
                if (day < 1) {
                    if (hour < 1) {
                        if (min < 1) {
                            time.setText("1分钟前");
                        } else {
                            time.setText(min + "分钟前");
                        }
                    } else {
                        time.setText(hour + "小时前");
                    }
                } else if (day >= 1 && day < 2) {
                    time.setText("昨天");
                } else if (day >= 2) {
                    time.setText(day + "天前");
                }
                connet.setText(((JSONObject) getItem(position))
                        .getString("body"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish runs only on the first back press; repeats from a held key (count above 0) go
        // straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
