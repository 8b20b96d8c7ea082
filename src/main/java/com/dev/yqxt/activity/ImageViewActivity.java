/*
 * Full-screen image viewer. initData builds the URI list from the intent and a ViewPager adapter
 * makes one ImageView per page, loading that page's URI into it. Tapping any image closes the
 * activity. A non-empty "uri" takes precedence over the "uris" list, and "index" is read only with
 * the list.
 */
package com.dev.yqxt.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.yutils.y;

/**
 * 查看图片："uri" 一张，或 "uris" 多张从 "index" 开始左右滑动；点击图片返回
 */
public class ImageViewActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Backs the adapter; filled once in initData before the adapter is set.
     */
    private List<String> uris = new ArrayList<String>();
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.image_view_pager);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        String uri = getIntent().getStringExtra("uri");
        if (!TextUtils.isEmpty(uri)) {
            uris.add(uri);
        } else if (getIntent().getSerializableExtra("uris") instanceof List) {
            uris.addAll((List<String>) getIntent().getSerializableExtra("uris"));
            index = getIntent().getIntExtra("index", 0);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, which is what instantiateItem
                // returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Every page uses the activity as its click listener, so tapping any image calls
                // finish.
                imageView.setOnClickListener(ImageViewActivity.this);
                y.image().displayImage(uris.get(position), imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are removed when the pager drops them. Revisiting a page builds a new view
                // and loads the image again.
                container.removeView((View) object);
            }
        });
        // An out-of-range index is ignored and the pager stays on page 0. For example, index 5
        // with three images shows the first image.
        if (index > 0 && index < uris.size()) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
