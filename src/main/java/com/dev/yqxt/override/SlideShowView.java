/*
 * Shows one ad at a time from a list fetched through a NoticRequest. init posts the request, keeps
 * the list found under "data", shows the first ad and starts a self-rescheduling runnable that
 * advances every five seconds. current is shared by show, the runnable and destoryBitmaps, and
 * attaching or detaching restarts or stops the cycle. setRequest must be called before init;
 * otherwise init does nothing.
 */
package com.dev.yqxt.override;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.yqxt.http.FileRequest;
import com.dev.yqxt.http.NoticRequest;
import com.dev.yqxt.utils.HttpUtil;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;
import org.yutils.y;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告轮播：一张图片加标题，每隔几秒换下一条广告。
 * 广告行的键：title、imageUid。
 */
public class SlideShowView extends FrameLayout {
    private static final long INTERVAL = 5000;
    private final ImageView imageView;
    private final TextView titleView;
    private NoticRequest request;
    private List<Map<String, Object>> ads = new ArrayList<>();
    private int current;

    /**
     * Advances one slide and reposts itself, so a single post keeps the cycle running until
     * removeCallbacks.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show(current + 1);
            postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 作为列表头时自己接住点击和长按, 不传给列表的条目点击(广告没有链接)
        setClickable(true);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setBackgroundColor(0x66000000);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setRequest(NoticRequest request) {
        this.request = request;
    }

    /**
     * 发送广告请求并显示广告图片
     */
    public void init() {
        if (request == null) {
            return;
        }
        HttpUtil.post(request, new Callback.DataCallback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                Object data = result.get("data");
                // When data is missing or not a list, the current ads stay as they are.
                if (data instanceof List) {
                    ads = (List<Map<String, Object>>) data;
                    show(0);
                    startCycle();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }
        });
    }

    /**
     * 停止轮播并清除图片
     */
    public void destoryBitmaps() {
        removeCallbacks(next);
        imageView.setImageDrawable(null);
        titleView.setVisibility(GONE);
        // A fresh empty list makes show return early, and startCycle posts nothing until init
        // loads again.
        ads = new ArrayList<>();
        current = 0;
    }

    private void show(int index) {
        if (ads.isEmpty()) {
            return;
        }
        // Wraps around: with 3 ads and current 2, show(3) gives index 0.
        current = index % ads.size();
        Map<String, Object> ad = ads.get(current);
        y.image().displayImage(FileRequest.parserImageUrl(ad.get("imageUid")), imageView);
        // A missing or empty title hides the caption strip.
        String title = ad.get("title") == null ? "" : ad.get("title").toString();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    private void startCycle() {
        // Removing first stops two chains of next from running at once when startCycle is called
        // again, such as on attach after init. A single ad never cycles.
        removeCallbacks(next);
        if (ads.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    /**
     * 未给定确切高度时按宽:高 = 5:2 显示
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is derived from width, so a width of 1000 gives a height of 400.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 2 / 5;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
