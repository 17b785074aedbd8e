/*
 * Shows a list of picture addresses in a full-screen dialog that pages left and right, with a
 * caption and a "current/total" counter below. The constructor copies the list, and setContentText
 * may be called before show. show makes sure the shared ImageLoader is initialised and builds
 * display options once for all pages. A PagerAdapter then makes one ImageView per page and loads
 * its picture, and a page-change listener updates the counter. Tapping any picture dismisses the
 * dialog.
 */
package com.syvevex.yuediao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvevex.yuediao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：全屏对话框中左右翻看图片，下方显示文字和"当前/总数"，点图片关闭。
 */
public class ImagPagerUtil {

    private final Activity mActivity;
    private final List<String> mPicList;
    /**
     * Optional caption; when it is null or empty the caption view is hidden.
     */
    private String mContentText;

    public ImagPagerUtil(Activity activity, List<String> picList) {
        mActivity = activity;
        // 复制一份：调用方会在下次点击时清空并重填它的列表
        mPicList = new ArrayList<String>(picList);
    }

    public void setContentText(String text) {
        mContentText = text;
    }

    public void show() {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // displayImage needs an initialised loader, so the default configuration is used if the
        // app has not set one up.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity.getApplicationContext()));
        }
        // Built once and shared by every page. An empty or failed address shows aa2, and loaded
        // pictures are cached in memory and on disk.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.aa2)
                .showImageOnFail(R.drawable.aa2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_dialogpager_img, null);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        final TextView tvIndex = (TextView) view.findViewById(R.id.tv_img_current_index);
        TextView tvCount = (TextView) view.findViewById(R.id.tv_img_count);

        tvContent.setText(mContentText == null ? "" : mContentText);
        tvContent.setVisibility(mContentText == null || mContentText.length() == 0 ? View.GONE : View.VISIBLE);
        // The pager opens on page 0, so the counter starts at "1", or "0" with no pictures. Three
        // pictures show "1" and "/3".
        tvIndex.setText(mPicList.isEmpty() ? "0" : "1");
        tvCount.setText("/" + mPicList.size());

        // A single listener is shared by every page, so any tap closes the same dialog.
        final View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPicList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(close);
                // The pager expects instantiateItem to add its own view to the container.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Surrounding whitespace is trimmed, e.g. " b.jpg" loads "b.jpg".
                imageLoader.displayImage(mPicList.get(position).trim(), imageView, options);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page the pager discards, so pages far from the current one do not
                // build up in the container.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position counts from 0, so page 0 shows "1".
                tvIndex.setText(String.valueOf(position + 1));
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
