/*
 * A ViewGroup of CheckBoxes that wraps them into rows. insert adds a box whose text is the label
 * and whose tag is the value, and the check helpers walk the children in order. onMeasure and
 * onLayout apply the same wrap rule, so measured rows match laid-out rows. Every child is cast to
 * CheckBox, so only CheckBox children may be added, and checked results come back in child order.
 */
package com.dev.yqxt.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行多选组：CheckBox 按行排列，一行放不下时换行。
 * 每项的文字为 label，tag 为 value（如课程 id）。
 */
public class MultiLineRadioGroup extends ViewGroup {
    private final int spacing;

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8dp gap used both between items in a row and between rows; at density 2 it is 16px.
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /**
     * 在 index 处插入一项（超出范围时加在末尾）
     */
    public void insert(int index, String label, String value) {
        CheckBox item = new CheckBox(getContext());
        item.setText(label);
        item.setTag(value);
        // The index is clamped into 0..count: with 4 children, -3 inserts first and 99 appends.
        addView(item, Math.max(0, Math.min(index, getChildCount())));
    }

    /**
     * 勾选值为 value 的项，没有该项时忽略
     */
    public void setItemChecked(String value) {
        for (int i = 0; i < getChildCount(); i++) {
            CheckBox item = (CheckBox) getChildAt(i);
            // Only checks matching boxes; boxes already checked stay checked, and every box with
            // the same tag gets checked.
            if (value.equals(item.getTag())) {
                item.setChecked(true);
            }
        }
    }

    /**
     * 项目总数：多出的项被移除
     */
    public void setChildCount(int count) {
        // Trims from the end; a count at or above the current size removes nothing.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
    }

    public void clearChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            ((CheckBox) getChildAt(i)).setChecked(false);
        }
    }

    /**
     * 已勾选项的 value，按项目顺序
     */
    public List<String> getCheckedItems() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            CheckBox item = (CheckBox) getChildAt(i);
            if (item.isChecked()) {
                list.add((String) item.getTag());
            }
        }
        return list;
    }

    /**
     * 已勾选项的 label，顺序同 getCheckedItems
     */
    public List<String> getCheckedValues() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            CheckBox item = (CheckBox) getChildAt(i);
            if (item.isChecked()) {
                list.add(item.getText().toString());
            }
        }
        return list;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, every item fits on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test puts an item wider than the row on its own line instead of wrapping
            // before it endlessly. Example: maxWidth 300, spacing 16, widths 120. Items start at 0
            // and 136; the third would end at 392 > 300, so it starts a new row, and usedWidth
            // stays 256.
            if (x > 0 && x + w > maxWidth) { // 换行
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += w + spacing;
            // Subtracts the trailing spacing added after the item.
            usedWidth = Math.max(usedWidth, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same test as in onMeasure, offset by the left padding, so rows break before the same
            // items.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
