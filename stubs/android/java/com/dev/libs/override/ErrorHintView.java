// Replacement for the com.dev.libs error hint view (can't be had here): a FrameLayout showing the
// loading / network error / data error / empty state with a "重新加载" button.
package com.dev.libs.override;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ErrorHintView extends FrameLayout {
    private final ProgressBar progress;
    private final TextView message;
    private final Button retry;

    public ErrorHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);

        progress = new ProgressBar(context);
        box.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        message = new TextView(context);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setGravity(Gravity.CENTER);
        box.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        retry = new Button(context);
        retry.setText("重新加载");
        box.addView(retry, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        show(true, "加载中…", null);
    }

    public void showNetworkError(OnClickListener retryListener) {
        show(false, "网络连接失败", retryListener);
    }

    public void showDataError(OnClickListener retryListener) {
        show(false, "数据加载失败", retryListener);
    }

    public void showEmpty(OnClickListener retryListener) {
        show(false, "暂无数据", retryListener);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void show(boolean loading, String text, OnClickListener retryListener) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        message.setText(text);
        retry.setOnClickListener(retryListener);
        retry.setVisibility(retryListener != null ? View.VISIBLE : View.GONE);
        setVisibility(View.VISIBLE);
    }
}
