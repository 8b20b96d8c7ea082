/*
 * A title bar that inflates its own layout into itself and keeps the three child views it finds.
 * Pages set the title text and attach their own click handlers through the left image and right
 * text getters.
 */
package com.dev.yqxt.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.yqxt.R;

/**
 * 标题栏：左侧返回图片、中间标题、右侧文字（默认隐藏，文字“保存”）。
 * 点击事件由各页面自己设置。
 */
public class MyTopTitleLayout extends RelativeLayout {
    private ImageView leftImage;
    private TextView titleText;
    private TextView rightText;

    public MyTopTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_my_top_title, this, true);
        leftImage = (ImageView) findViewById(R.id.my_title_image);
        titleText = (TextView) findViewById(R.id.my_title_text);
        rightText = (TextView) findViewById(R.id.my_title_right);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getLeftImage() {
        return leftImage;
    }
}
