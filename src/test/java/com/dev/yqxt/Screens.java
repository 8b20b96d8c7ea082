package com.dev.yqxt;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.dev.libs.override.ErrorHintView;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What a user sees and does on lists, pages, pull-to-refresh, popups and the error hint. */
public final class Screens {
    private Screens() {
    }

    /** The texts of a list row as the list draws it (header rows count), joined by "|". */
    public static String row(AdapterView<?> list, int pos) {
        return text(list.getAdapter().getView(pos, null, list));
    }

    /** The visible texts in a view and its children, each followed by "|". */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    /** The first text of each row (the rows' titles), each followed by "|". */
    public static String titles(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (String r : rows(list)) sb.append(r, 0, r.indexOf('|') + 1);
        return sb.toString();
    }

    /** The position of the row whose first text is name (-1 when none). */
    public static int find(AdapterView<?> list, String name) {
        for (int i = 0; i < count(list); i++) if (row(list, i).startsWith(name + "|")) return i;
        return -1;
    }

    /** Rows the list shows (0 before it has an adapter). */
    public static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    public static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(row(list, i));
        return out;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static void tap(AdapterView<?> list, int pos) {
        Adapter a = list.getAdapter();
        list.performItemClick(a.getView(pos, null, list), pos, a.getItemId(pos));
    }

    public static void longPress(AdapterView<?> list, int pos) {
        Adapter a = list.getAdapter();
        list.getOnItemLongClickListener().onItemLongClick(list, a.getView(pos, null, list), pos, a.getItemId(pos));
    }

    /** A finger on v at (x, y), held for holdMs, then lifted. */
    public static void touch(View v, float x, float y, long holdMs) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The user scrolls the whole list into view and lets go at its end. */
    public static void scrollToEnd(AbsListView list) {
        int n = list.getAdapter().getCount();
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list down: the spinner shows and the refresh listener runs. */
    public static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) get(layout, SwipeRefreshLayout.class, "mListener")).onRefresh();
    }

    /** The hint's message, or "" while the hint is hidden. */
    public static String hint(ErrorHintView hint) {
        if (hint.getVisibility() != View.VISIBLE) return "";
        return ((TextView) ((ViewGroup) hint.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    /** Taps the hint's "重新加载" button. */
    public static void retry(ErrorHintView hint) {
        ((ViewGroup) hint.getChildAt(0)).getChildAt(2).performClick();
    }

    public static Fragment page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The next activity the user's action started that is of class c (others skipped). */
    public static Intent started(Activity from, Class<?> c) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(c.getSimpleName() + " was not started");
    }

    /** The text of a MyTopTitleLayout title bar. */
    public static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.my_title_text)).getText().toString();
    }

    public static String noMoreData() {
        return RuntimeEnvironment.getApplication().getString(R.string.no_more_data);
    }

    static Object get(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
