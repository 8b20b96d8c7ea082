/*
 * An EditText whose right compound drawable acts as a clear button. Focus and text changes show it
 * only while the field is focused and non-empty, and a touch released over it empties the text.
 * The drawable is captured once in the constructor and then swapped in or out of slot 2, leaving
 * the other three slots as they are.
 */
package com.dev.yqxt.override;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除图标的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Slot 2 is the right drawable given in layout XML; when none is set, the platform clear
        // icon is used instead.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            // 图标大小跟随字号
            int size = (int) (getTextSize() * 1.2f);
            // Bounds are required because setCompoundDrawables draws with the drawable's own
            // bounds; at 40px text the icon is 48x48.
            clearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(false);
    }

    /**
     * 显示或隐藏清除图标
     */
    public void setClearIconVisible(boolean visible) {
        // 父类构造时 onTextChanged 会先于 clearDrawable 赋值被调用
        if (clearDrawable == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(hasFocus() && text.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from width minus total right padding, which includes the icon, to
        // width minus plain right padding. The event still goes to super afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
