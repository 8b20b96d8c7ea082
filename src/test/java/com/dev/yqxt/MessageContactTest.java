/*
 * Drives the my-messages and my-contacts screens under Robolectric against the backend, reading
 * rows as "|"-joined texts through the Screens helpers. Each test can change the notice, friend
 * and organisation-relation tables, so a snapshot of them is taken before each test and restored
 * after it. The next test then starts from the same rows.
 */
package com.dev.yqxt;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.*;
import com.dev.yqxt.activity.*;
import com.dev.yqxt.fragment.ContactStudentFragment;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.dev.yqxt.Screens.*;
import static org.junit.Assert.*;

/** My messages (notices, requests, trends) and my contacts. */
public class MessageContactTest extends AppTest {
    private Runnable restore;

    @Before
    public void keepNotices() {
        restore = BackendData.keep(backend, "notices", "friends", "orgRelations");
    }

    @After
    public void putNoticesBack() {
        restore.run();
    }

    /**
     * Waits for the first page of notices (10 rows) before returning, so callers can index rows
     * without racing the load.
     */
    private MyMessageActivity messages() {
        MyMessageActivity m = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView list = view(m, R.id.msg_notice_main_list);
        waitUntil(() -> count(list) == 10);
        return m;
    }

    /** Taps notice pos: its request dialog shows. */
    private static Dialog open(ListView list, int pos) {
        tap(list, pos);
        // The latest dialog is the one the tap created; asserting it is showing proves the tap
        // opened a request dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void messagesPageNoticesOpenPostsAndHandleRequests() {
        login();
        MyMessageActivity m = messages();
        assertEquals("我的消息", title(m));
        ListView list = view(m, R.id.msg_notice_main_list);
        assertEquals("孙浩然|孙浩然申请加您为好友|", row(list, 0));
        // The first scroll to the end loads a second page that brings the count to 12; the second
        // scroll gets nothing more, and the app shows the no-more-data toast.
        scrollToEnd(list);
        waitUntil(() -> count(list) == 12);
        scrollToEnd(list);
        waitForToast(noMoreData());

        SwipeRefreshLayout notices = view(m, R.id.msg_notice_main_view);
        pull(notices);
        // Tapping row 2 while the refresh is still running checks that rows stay usable
        // mid-refresh.
        tap(list, 2); // 周小雨评论了你的视频, before the refreshed page arrives
        assertTrue(started(m, ViewWebActivity.class).getStringExtra("loadUrl").endsWith("/note/detail?noteId=V0001&noteType=V"));
        // After the refresh the count is back to 10, so a refresh replaces the list instead of
        // appending to it.
        waitUntil(() -> !notices.isRefreshing() && count(list) == 10);

        Dialog d = open(list, 0);
        assertEquals("孙浩然", ((TextView) d.findViewById(R.id.confirm_friend_name)).getText().toString());
        d.findViewById(R.id.confirm_friend_btn_agrren).performClick();
        waitForToast("好友申请处理成功");
        waitUntil(() -> row(list, 0).endsWith("|已处理|"));

        d = open(list, 1);
        assertEquals("星光艺术培训中心邀请您成为机构签约老师",
                ((TextView) d.findViewById(R.id.confirm_friend_content)).getText().toString());
        d.findViewById(R.id.confirm_friend_btn_disagrren).performClick();
        waitForToast("机构申请处理成功");
        waitUntil(() -> row(list, 1).endsWith("|已处理|"));
        assertFalse(d.isShowing());
        // Since a handled row opens nothing, the latest dialog is still the dismissed one, which
        // is why isShowing is false.
        tap(list, 0); // handled: no dialog again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        view(m, R.id.tab_pager_tv_second).performClick();
        assertEquals(1, ((ViewPager) view(m, R.id.tab_pager_view_pager)).getCurrentItem());
        SwipeRefreshLayout trends = view(m, R.id.msg_trends_main);
        pull(trends);
        waitUntil(() -> !trends.isRefreshing());
        assertEquals("暂无数据", hint(view(m, R.id.msg_trends_view_item_hint)));
    }

    @Test
    public void contactsSortedWithSidebarSearchOpenAndSelect() {
        login();
        MyContactActivity c = Robolectric.buildActivity(MyContactActivity.class).setup().get();
        assertEquals("我的联系人", title(c));
        ListView list = view(c, R.id.contact_lv_link);
        waitUntil(() -> count(list) == 4);
        // Rows are sorted by initial letter, and only the first row of each letter group carries
        // the letter.
        assertEquals("[F|冯子豪|, W|吴小凡|, Z|周小雨|, 郑可欣|]", rows(list).toString());
        ListView sideBar = view(c, R.id.contact_sidrbar);
        // A sidebar tap selects the first row under that letter: Z is at position 2.
        tap(sideBar, ContactStudentFragment.sideBarLetters.indexOf("Z"));
        assertEquals(2, list.getSelectedItemPosition());
        tap(sideBar, ContactStudentFragment.sideBarLetters.indexOf("A")); // nobody under A: stays
        assertEquals(2, list.getSelectedItemPosition());

        ((EditText) view(c, R.id.contact_search)).setText("zh");
        assertEquals("[Z|周小雨|, 郑可欣|]", rows(list).toString());
        tap(list, 1);
        Intent open = started(c, MyDetailActivity.class);
        assertEquals("2000000003", open.getStringExtra("userId"));
        MyDetailActivity detail = Robolectric.buildActivity(MyDetailActivity.class, open).setup().get();
        waitUntil(() -> ((TextView) view(detail, R.id.my_detail_tv_name)).getText().toString().equals("姓名：郑可欣"));

        longPress(list, 0);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.item_contact_name);
        // The row is drawn afresh with getView, so the highlight must be held in adapter state and
        // not only in the pressed view.
        assertEquals(0xFFDDEEFF, ((ColorDrawable) name.getBackground()).getColor());
        ((EditText) view(c, R.id.contact_search)).setText("");
        assertEquals(4, count(list));
    }
}
