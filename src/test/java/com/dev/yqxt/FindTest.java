/*
 * Exercises the find-teacher screen and the nearby-users screen under Robolectric: location setup,
 * category and area filters picked from popups, refresh by title button and by pull, paging to the
 * end, empty and error hints, and opening a user's detail or search. locate grants location
 * permission, enables the GPS provider and sets a last known position; tests call it before
 * building screens that need one, and without it the screen shows a permission toast and an empty
 * hint. Checks go through the rows a list shows and the Intents a screen starts, waiting until
 * backend answers arrive. One test edits the areas data and puts it back in a finally block.
 */
package com.dev.yqxt;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.activity.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dev.yqxt.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Find a teacher, nearby students / teachers. */
public class FindTest extends AppTest {

    /** Location allowed, GPS on, and a last known fix in central Beijing (returned). */
    private static Location locate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.915);
        l.setLongitude(116.404);
        l.setAccuracy(10);
        // Stamped with the current time and returned so a caller can also store the same Location
        // in CacheBean.location.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        return l;
    }

    /** Find teacher, loaded: the seeded teachers (others may have registered since). */
    private static FindTeacherActivity findTeacher() {
        FindTeacherActivity f = Robolectric.buildActivity(FindTeacherActivity.class).setup().get();
        ListView list = view(f, R.id.find_teacher_list_content);
        waitUntil(() -> count(list) >= 5);
        return f;
    }

    /** Scrolls to the end page by page until the app says there is no more. */
    private static void pageToTheEnd(ListView list) {
        // At most ten rounds: each notes the row count, scrolls to the end and waits until rows
        // were added or the no-more toast is the latest; the loop stops once that toast shows.
        // Three more pages take three growing rounds and a fourth ending on the toast; if ten
        // rounds never reach it, the assertion below fails.
        for (int i = 0; i < 10 && !noMoreData().equals(ShadowToast.getTextOfLatestToast()); i++) {
            int n = count(list);
            scrollToEnd(list);
            waitUntil(() -> count(list) > n || noMoreData().equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(noMoreData(), ShadowToast.getTextOfLatestToast());
    }

    /** Opens a filter tab's popup and returns the popup's list of that id. */
    private static ListView popupList(FindTeacherActivity f, int tab, int list) {
        // Clicking the tab opens its popup, which must be showing before its list is looked up.
        view(f, tab).performClick();
        PopupWindow p = popup();
        assertTrue(p.isShowing());
        return p.getContentView().findViewById(list);
    }

    @Test
    public void findTeacherLocatesFiltersRefreshesPagesAndOpens() {
        login();
        locate();
        // A first load before the client's coordinates are cleared; the second findTeacher below
        // runs with them null.
        findTeacher();
        CacheBean.getClient().setLocLatitude(null); // a known fix without coordinates: the screen geocodes it itself
        CacheBean.getClient().setLocLongitude(null);
        FindTeacherActivity f = findTeacher();
        ListView list = view(f, R.id.find_teacher_list_content);
        assertEquals("39.915", CacheBean.getClient().getLocLatitude()); // the geocoder's value has 3 decimals
        // The row index of 陈静 is kept for the tap made later while the list reloads.
        int chen = find(list, "陈静");
        assertTrue(row(list, chen).startsWith("陈静|助教|北京市 北京市|"));
        pageToTheEnd(list);

        tap(popupList(f, R.id.find_teacher_lyt_classification, R.id.ft_sort_lv), 0); // 美术
        waitUntil(() -> count(list) == 3);
        assertEquals("美术|", text(view(f, R.id.find_teacher_lyt_classification)));
        // Picking 北京市 on the left fills the right list; picking a city there closes the popup and
        // reloads with both filters, leaving only 李华.
        tap(popupList(f, R.id.find_teacher_lyt_near, R.id.ft_class_left), 0); // 北京市
        tap((ListView) popup().getContentView().findViewById(R.id.ft_class_right), 0); // 北京市
        waitUntil(() -> count(list) == 1 && row(list, 0).startsWith("李华|"));
        assertFalse(popup().isShowing());

        view(f, R.id.my_title_right).performClick(); // 刷新: filters off
        waitUntil(() -> count(list) >= 5);
        // Refresh puts both tab labels back to their defaults.
        assertEquals("兴趣分类|", text(view(f, R.id.find_teacher_lyt_classification)));
        assertEquals("离我最近|", text(view(f, R.id.find_teacher_lyt_near)));
        SwipeRefreshLayout refresh = view(f, R.id.find_teacher_order_list);
        pull(refresh);
        tap(list, chen); // a shown row, before the reload answers
        // The tapped row's user id is passed as userId.
        assertEquals("1000000004", started(f, MyDetailActivity.class).getStringExtra("userId"));
        waitUntil(() -> !refresh.isRefreshing() && count(list) >= 5);

        view(f, R.id.find_teacher_search).performClick();
        // The search screen is told to search all teachers.
        assertEquals("allTeacher", started(f, SearchActivity.class).getStringExtra("searchTag"));
    }

    @Test
    public void findTeacherIsEmptyWithoutPermissionThenShowsContentAndNetworkError() {
        // Logged in but locate() is not called, so location permission is missing: the screen
        // toasts about it, shows 暂无数据 and hides the content.
        login();
        FindTeacherActivity f = Robolectric.buildActivity(FindTeacherActivity.class).setup().get();
        ErrorHintView hint = view(f, R.id.find_teacher_hint);
        View content = view(f, R.id.find_teacher_order_list);
        ListView list = view(f, R.id.find_teacher_list_content);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您禁用了定位权限"));
        assertEquals("暂无数据", hint(hint));
        assertEquals(View.GONE, content.getVisibility());

        // With location granted, a retry loads the list and clears the hint.
        locate();
        retry(hint);
        waitUntil(() -> count(list) >= 5 && hint(hint).isEmpty());
        assertEquals(View.VISIBLE, content.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) f.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back for the last retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, a pull to refresh ends in the network-error hint and hides the
        // content.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull((SwipeRefreshLayout) content);
        waitUntil(() -> hint(hint).equals("网络连接失败"));
        assertEquals(View.GONE, content.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        retry(hint);
        waitUntil(() -> count(list) >= 5 && hint(hint).isEmpty());
    }

    @Test
    public void reopenedAreaPopupSendsTheAreaItShows() {
        login();
        locate();
        FindTeacherActivity f = findTeacher();
        ListView list = view(f, R.id.find_teacher_list_content);
        ErrorHintView hint = view(f, R.id.find_teacher_hint);
        View near = view(f, R.id.find_teacher_lyt_near);
        tap(popupList(f, R.id.find_teacher_lyt_classification, R.id.ft_sort_lv), 0); // 美术: 李华, 刘洋, 赵磊
        waitUntil(() -> count(list) == 3);
        // Picking 深圳市 starts a reload at once, shown by the loading hint, and only 赵磊 of the three
        // art teachers is in it.
        tap(popupList(f, R.id.find_teacher_lyt_near, R.id.ft_class_left), 4); // 广东省
        tap((ListView) popup().getContentView().findViewById(R.id.ft_class_right), 1); // 深圳市
        assertEquals("加载中…", hint(hint));
        waitUntil(() -> count(list) == 1 && row(list, 0).startsWith("赵磊|"));
        assertEquals("深圳市|", text(near));

        // Reopening the popup shows the cities of the area last sent, 广东省, not of the first area.
        ListView right = popupList(f, R.id.find_teacher_lyt_near, R.id.ft_class_right);
        assertEquals(3, count(right)); // 广东省's cities again
        tap((ListView) popup().getContentView().findViewById(R.id.ft_class_left), 0); // 北京市, then closed
        // A touch down at (1,1) on the popup's content closes it; a pick on the left alone did not
        // change the filter, so the reload keeps 广东省 深圳市.
        popup().getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(popup().isShowing());
        waitUntil(() -> hint(hint).isEmpty() && count(list) == 1); // reloaded with 广东省 深圳市
        right = popupList(f, R.id.find_teacher_lyt_near, R.id.ft_class_right);
        assertEquals(3, count(right));
        // Index 2 of 广东省's cities sends 佛山市, which has no teachers.
        tap(right, 2); // 佛山市 of 广东省
        waitUntil(() -> hint(hint).equals("暂无数据"));
        assertEquals("佛山市|", text(near));
    }

    @Test
    public void anAreaWithoutSubAreasFiltersTheListByItself() {
        // Kept before the edit and run in finally, so the restore runs even when an assertion
        // fails.
        Runnable restore = BackendData.keep(backend, "areas");
        try {
            BackendData.set(backend, "areas", "area1Id", "11", "area2", null); // 北京市, the first area
            login();
            locate();
            FindTeacherActivity f = findTeacher();
            ListView list = view(f, R.id.find_teacher_list_content);
            // An area without sub-areas closes the popup on the left pick and becomes the filter
            // by itself.
            tap(popupList(f, R.id.find_teacher_lyt_near, R.id.ft_class_left), 0);
            assertFalse(popup().isShowing());
            assertEquals("北京市|", text(view(f, R.id.find_teacher_lyt_near)));
            waitUntil(() -> count(list) > 0 && !rows(list).toString().contains("张敏")); // 张敏 is in 上海市
            // Every shown row must carry 北京市 as its area.
            for (String row : rows(list)) assertTrue(row, row.contains("|北京市|"));
        } finally {
            restore.run();
        }
    }

    @Test
    public void nearbyListsStudentsOrTeachersByFlag() {
        login();
        CacheBean.location = locate(); // a fix already had, not yet geocoded: three decimals come back
        // The flag extra picks both the title and the kind of user listed: 学生 here, 老师 below.
        Intent students = new Intent(RuntimeEnvironment.getApplication(), FindNearByActivity.class).putExtra("flag", "学生");
        FindNearByActivity a = Robolectric.buildActivity(FindNearByActivity.class, students).setup().get();
        assertEquals("附近的学生", title(a));
        ListView list = view(a, R.id.find_nearby_list_content);
        // Six students load, and the teacher 陈静 is not among them.
        waitUntil(() -> count(list) == 6);
        assertTrue(row(list, 0).startsWith("周小雨|"));
        assertFalse(rows(list).toString().contains("陈静"));
        SwipeRefreshLayout refresh = view(a, R.id.find_nearby_srlyt);
        pull(refresh);
        tap(list, 0); // a shown row, before the reload answers
        // Row 0, 周小雨, opens with its user id.
        assertEquals("2000000001", started(a, MyDetailActivity.class).getStringExtra("userId"));
        waitUntil(() -> !refresh.isRefreshing() && count(list) == 6);
        // With all six shown, scrolling to the end brings the no-more-data toast.
        scrollToEnd(list);
        waitForToast(noMoreData());

        Intent teachers = new Intent(RuntimeEnvironment.getApplication(), FindNearByActivity.class).putExtra("flag", "老师");
        FindNearByActivity t = Robolectric.buildActivity(FindNearByActivity.class, teachers).setup().get();
        assertEquals("附近的老师", title(t));
        ListView tlist = view(t, R.id.find_nearby_list_content);
        waitUntil(() -> count(tlist) >= 5);
        // The teachers list must not contain the student 周小雨.
        assertFalse(rows(tlist).toString().contains("周小雨"));
    }
}
