/*
 * Drives the video tab of the main screen, the per-type video list and the uploads screen against
 * the test backend, asserting on rendered rows, toasts and started intents. Each test keeps the
 * videos data before it runs and restores it afterwards. The two video page singletons are
 * released on both sides of every test, so deletions and play-count edits in one test don't leak
 * into the next. The after-hook also sets the user's authStatus back to 2, which
 * uploadIsRefusedWhenNotCertified relies on after lowering it.
 */
package com.dev.yqxt;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;
import com.dev.libs.override.TopTitleView;
import com.dev.yqxt.activity.*;
import com.dev.yqxt.entity.VideoTypes;
import com.dev.yqxt.fragment.VideoChoiceFragment;
import com.dev.yqxt.fragment.VideoClassFragment;
import com.dev.yqxt.ui.activity.MyUpLoadActivity;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import java.util.*;

import static com.dev.yqxt.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video tab, its choice list and types grid, and my uploads. */
public class VideoTest extends AppTest {
    /**
     * Set in keepVideos and run in putVideosBack; holds whatever BackendData.keep returned for the
     * videos table.
     */
    private Runnable restore;

    @Before
    public void keepVideos() {
        // Taken before any page loads, so the after-hook can undo the deletes and play-count
        // changes a test makes.
        restore = BackendData.keep(backend, "videos");
        freshPages();
    }

    /** As in a fresh app process, the video pages are built anew with the main screen. */
    private static void freshPages() {
        // Both fragments are released so the next MainActivity builds new ones, rather than
        // reusing views and list data from an earlier test.
        VideoChoiceFragment.releaseInstance();
        VideoClassFragment.releaseInstance();
    }

    @After
    public void putVideosBack() {
        // Released again after the test, so later tests and classes also start with new pages.
        freshPages();
        restore.run();
        // Runs after every test, which undoes uploadIsRefusedWhenNotCertified setting authStatus
        // to 1.
        BackendData.set(backend, "users", "userId", USER_ID, "authStatus", "2");
    }

    /**
     * Taps the video tab and waits until the choice list counts more than one entry; the count
     * includes the banner header (row 0), so this waits for at least one loaded video.
     */
    private MainActivity videoTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(main, R.id.bottom_video).performClick();
        waitUntil(() -> main.findViewById(R.id.video_list_content) != null
                && count((ListView) view(main, R.id.video_list_content)) > 1);
        return main;
    }

    /** The post page opened from a list closes with back; its result goes to the caller. */
    private void openAndClosePost(Activity caller, Intent open) {
        // The post page is built from the same intent the caller started, so its result can be fed
        // back against that request.
        ViewWebActivity web = Robolectric.buildActivity(ViewWebActivity.class, open).setup().get();
        ((TopTitleView) view(web, R.id.view_web_title)).getImgLeft().performClick();
        assertTrue(web.isFinishing());
        // Delivers the page's result code and intent to the caller as if the page had finished;
        // this is what makes the callers' rows reload.
        shadowOf(caller).receiveResult(open, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void videoTabKeepsPagesAndTabsInStepAndOpensSearch() {
        MainActivity main = videoTab();
        ViewPager pager = view(main, R.id.video_view_pager);
        TextView choice = view(main, R.id.video_tv_choice), types = view(main, R.id.video_tv_classification);
        assertTrue(choice.isSelected());
        types.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(types.isSelected() && !choice.isSelected());
        // The tab highlight follows the page change asynchronously, hence the wait below.
        pager.setCurrentItem(0); // swipe back
        waitUntil(() -> choice.isSelected() && !types.isSelected());
        ((TopTitleView) view(main, R.id.video_main_title)).getImgRight().performClick();
        // The right title icon opens search scoped to all videos.
        assertEquals("allVideo", started(main, SearchActivity.class).getStringExtra("searchTag"));
    }

    @Test
    public void choiceListShowsAdsPagesRefreshesOpensAndDeletesOwnVideo() {
        login();
        MainActivity main = videoTab();
        ListView list = view(main, R.id.video_list_content);
        // First page: banner plus five videos (6 entries); each scroll to the end adds a page,
        // giving 11 and then 14, and a third scroll finds nothing more and shows the no-more-data
        // toast.
        waitUntil(() -> row(list, 0).contains("春季美术班火热招生")); // the banner is the list header
        assertEquals(6, count(list));
        assertTrue(row(list, 1).startsWith("人物速写示范|王晓明|播放 1532 次"));
        scrollToEnd(list);
        waitUntil(() -> count(list) == 11);
        scrollToEnd(list);
        waitUntil(() -> count(list) == 14);
        scrollToEnd(list);
        waitForToast(noMoreData());
        SwipeRefreshLayout refresh = view(main, R.id.video_view_choice);
        View shown = list.getChildAt(1);
        pull(refresh);
        touch(list, shown.getWidth() / 2, shown.getTop() + shown.getHeight() / 2, 0); // where a row showed, before the reload answers
        waitUntil(() -> count(list) == 6 && !refresh.isRefreshing());
        // Drops whatever the tap during the reload may have started, so the checks below see only
        // later starts.
        shadowOf(main).getNextStartedActivity();

        list.setSelection(0); // back at the top
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        View banner = list.getChildAt(0), first = list.getChildAt(1);
        touch(list, banner.getWidth() / 2, banner.getHeight() / 2, 0); // the banner takes its own taps
        touch(list, banner.getWidth() / 2, banner.getHeight() / 2, 1000);
        // Neither banner tap may start an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        touch(list, first.getWidth() / 2, first.getTop() + first.getHeight() / 2, 0);
        Intent open = started(main, ViewWebActivity.class);
        // The detail URL carries the note id, note type V and the logged-in user's id.
        assertTrue(open.getStringExtra("loadUrl").endsWith("/note/detail?noteId=V0001&noteType=V&userId=" + USER_ID));
        BackendData.set(backend, "videos", "noteId", "V0001", "playTimes", "1600"); // watched meanwhile
        openAndClosePost(main, open);
        // The row is reloaded after the post page returns, so the count changed on the server
        // shows.
        waitUntil(() -> row(list, 1).contains("播放 1600 次"));

        // Row 1 is the logged-in user's own video, so its long press opens the delete popup.
        longPress(list, 1);
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.del_popwind_delete).performClick();
        waitForToast("删除成功");
        waitUntil(() -> !rows(list).toString().contains("人物速写示范"));
        // After the delete the next video moves up to row 1.
        assertTrue(row(list, 1).startsWith("静物素描基础"));
    }

    @Test
    public void choiceListDeletesOnlyOwnVideosAndKeepsTheRowWhenTheServerRefuses() {
        login();
        MainActivity main = videoTab();
        ListView list = view(main, R.id.video_list_content);
        // The popup seen before any long press; getting the same one back after row 3 shows no
        // delete popup opened for another user's video.
        PopupWindow before = popup();
        longPress(list, 3); // 色彩静物写生, 李华's
        assertSame(before, popup());
        longPress(list, 2); // 静物素描基础, own, but already gone on the server
        // The row is taken out of the server's table after the popup is already open, so the app
        // still lists it but its delete request fails.
        synchronized (BackendData.state(backend)) {
            ((List<?>) BackendData.table(backend, "videos")).remove(BackendData.row(backend, "videos", "noteId", "V0002"));
        }
        popup().getContentView().findViewById(R.id.del_popwind_delete).performClick();
        waitForToast("删除失败,请稍后重试");
        // On refusal the popup closes and the row stays where it was.
        assertFalse(popup().isShowing());
        assertTrue(row(list, 2).startsWith("静物素描基础"));
    }

    @Test
    public void typeGridOpensTheTypeWithItsVideos() {
        MainActivity main = videoTab();
        view(main, R.id.video_tv_classification).performClick();
        GridView grid = view(main, R.id.video_gview_content);
        // The types grid has five entries; a grid row's text is the type name followed by the
        // separator.
        waitUntil(() -> count(grid) == 5);
        assertEquals("速写|", row(grid, 0));
        tap(grid, 0);
        Intent open = started(main, VideoClassActivity.class);
        // The tapped type travels to the type screen as a serialized VideoTypes extra.
        assertEquals("速写", ((VideoTypes) open.getSerializableExtra("VideoTypes")).getTypeNm());
        VideoClassActivity types = Robolectric.buildActivity(VideoClassActivity.class, open).setup().get();
        assertEquals("速写", title(types));
        ListView list = view(types, R.id.title_list_lv);
        // 速写 has three videos, so the first page is already the end and scrolling only brings the
        // no-more-data toast.
        waitUntil(() -> count(list) == 3);
        assertEquals("人物速写示范|街头速写实录|动物速写技巧|", titles(list));
        scrollToEnd(list);
        waitForToast(noMoreData());
        assertEquals(3, count(list));
    }

    @Test
    public void myUploadsListOpenRefreshRowDeleteAndUpload() {
        login();
        MyUpLoadActivity uploads = Robolectric.buildActivity(MyUpLoadActivity.class).setup().get();
        ListView list = view(uploads, R.id.upload_list);
        waitUntil(() -> count(list) == 3);
        // Uploads are listed with their review state; the unpublished one opens no post page when
        // tapped.
        assertTrue(row(list, 0).startsWith("风景速写（审核中）|未发布"));
        assertTrue(row(list, 1).startsWith("人物速写示范|已发布"));
        tap(list, 0); // not published: no post page
        assertNull(shadowOf(uploads).getNextStartedActivity());
        tap(list, 1);
        Intent open = started(uploads, ViewWebActivity.class);
        // The uploads list passes the note id to the post page as an extra.
        assertEquals("V0001", open.getStringExtra("noteId"));
        BackendData.set(backend, "videos", "noteId", "V0001", "playTimes", "1700");
        openAndClosePost(uploads, open);
        waitUntil(() -> row(list, 1).contains("播放 1700 次"));

        longPress(list, 2);
        popup().getContentView().findViewById(R.id.del_popwind_delete).performClick();
        waitForToast("删除成功");
        // Deleting the third upload leaves two.
        waitUntil(() -> count(list) == 2);
        assertFalse(titles(list).contains("静物素描基础"));

        ((TopTitleView) view(uploads, R.id.upload_title)).getImgRight().performClick();
        assertFalse(((TopTitleView) view(uploads, R.id.upload_title)).getImgRight().isEnabled()); // no second check while one runs
        // A certified user passes the check: the uploads screen finishes and UploadVideoActivity
        // is started.
        waitUntil(uploads::isFinishing);
        started(uploads, UploadVideoActivity.class);
    }

    @Test
    public void myUploadsPageToTheEndAgainAfterARefresh() {
        login();
        MyUpLoadActivity uploads = Robolectric.buildActivity(MyUpLoadActivity.class).setup().get();
        ListView list = view(uploads, R.id.upload_list);
        SwipeRefreshLayout refresh = view(uploads, R.id.swipe_refresh_layout);
        waitUntil(() -> count(list) == 3);
        scrollToEnd(list);
        waitForToast(noMoreData());
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(3, count(list));
        // Cleared so the wait below can only match a toast raised after the refresh.
        ShadowToast.reset();
        scrollToEnd(list); // the end is looked for again after the refresh
        waitForToast(noMoreData());
    }

    @Test
    public void uploadIsRefusedWhenNotCertified() {
        // Lowered before login so the logged-in user info carries status 1; putVideosBack sets it
        // back to 2.
        BackendData.set(backend, "users", "userId", USER_ID, "authStatus", "1");
        login();
        MyUpLoadActivity uploads = Robolectric.buildActivity(MyUpLoadActivity.class).setup().get();
        TopTitleView bar = view(uploads, R.id.upload_title);
        bar.getImgRight().performClick();
        waitForToast("您的信息还未认证，暂不能上传视频");
        // The refused user stays on the uploads screen.
        assertFalse(uploads.isFinishing());
    }
}
