/*
 * Builds MainActivity under Robolectric and checks the bottom tabs, the fragment singletons they
 * show, a recreate, the home and find tabs, and a video row reloading when the post page returns.
 * The four tab fragments come from their getInstance singletons and from FragmentFactory, so the
 * tests compare them by identity. TABS and KEYS are parallel arrays: index i holds one tab's
 * button id and its label string, in the order home, video, find, my.
 */
package com.dev.yqxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqxt.AppTest;
import com.dev.yqxt.R;
import com.dev.yqxt.entity.Video;
import com.dev.yqxt.fragment.FindFragment;
import com.dev.yqxt.fragment.HomeFragment;
import com.dev.yqxt.fragment.MyFragment;
import com.dev.yqxt.fragment.VideoChoiceFragment;
import com.dev.yqxt.fragment.VideoFragment;
import com.dev.yqxt.utils.FragmentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static com.dev.yqxt.Flows.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (start, tabs, the post page's 1003 result), the home tab and the find tab. */
public class MainActivityTest extends AppTest {
    private static final int[] TABS = {R.id.bottom_home, R.id.bottom_video, R.id.bottom_find, R.id.bottom_my};
    private static final int[] KEYS = {R.string.bottom_tv_home, R.string.bottom_tv_video, R.string.bottom_tv_find, R.string.bottom_tv_my};

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void fourTabsAndTappingShowsOnlyThatOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        List<Fragment> tabs = Arrays.asList(HomeFragment.getInstance(), VideoFragment.getInstance(),
                FindFragment.getInstance(), MyFragment.getInstance());
        // The factory holds exactly these four fragments, keyed by the label strings, and each
        // sits in main_content.
        assertEquals(4, FragmentFactory.getInstance().getCount());
        for (int i = 0; i < 4; i++) {
            assertSame(tabs.get(i), FragmentFactory.getInstance().getFragment(KEYS[i]));
            assertEquals(R.id.main_content, tabs.get(i).getId());
            assertEquals(main.getString(KEYS[i]), ((TextView) view(main, TABS[i])).getText().toString());
        }
        // -1 checks the start state without a click; then my, video, find and home are tapped, and
        // after each only that tab is shown and selected. Math.max maps -1 to home (0).
        int[] order = {-1, 3, 1, 2, 0}; // at start the home tab shows
        for (int o : order) {
            if (o >= 0) {
                view(main, TABS[o]).performClick();
                idle();
            }
            int t = Math.max(o, 0);
            for (int i = 0; i < 4; i++) {
                assertEquals("tab " + t + " / fragment " + i, i != t, tabs.get(i).isHidden());
                assertEquals(i == t, view(main, TABS[i]).isSelected());
                assertEquals(i == t, tabs.get(i).getView().isShown());
            }
        }

        view(main, R.id.bottom_find).performClick();
        idle();
        controller.recreate(); // a rotation: after it only the selected tab shows, once
        idle();
        ViewGroup content = view(controller.get(), R.id.main_content);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).isShown()) shown++;
        }
        assertEquals(1, shown);
        assertTrue(HomeFragment.getInstance().getView().isShown());
        // After the recreate the home tab is selected again, not the find tab tapped before it.
        assertTrue(view(controller.get(), R.id.bottom_home).isSelected());
    }

    @Test
    public void homeTabIsTitledPage() {
        start();
        View home = HomeFragment.getInstance().getView();
        assertTrue(home.isShown());
        // The home page is titled 首页 and its title image is hidden.
        assertEquals("首页", ((TextView) home.findViewById(R.id.my_title_text)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.my_title_image).getVisibility());
    }

    @Test
    public void findTabOpensTeacherSearchAndNearby() {
        MainActivity main = start();
        view(main, R.id.bottom_find).performClick();
        idle();
        View find = FindFragment.getInstance().getView();
        assertTrue(find.isShown());
        find.findViewById(R.id.find_tv_teacher).performClick();
        assertEquals(FindTeacherActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        int[] rows = {R.id.find_tv_near_student, R.id.find_tv_near_teacher};
        String[] flags = {"学生", "老师"};
        // Both nearby rows start FindNearByActivity; the flag extra is 学生 for students and 老师 for
        // teachers.
        for (int k = 0; k < 2; k++) {
            find.findViewById(rows[k]).performClick();
            Intent i = nextStarted(main);
            assertEquals(FindNearByActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(flags[k], i.getStringExtra("flag"));
        }
    }

    @Test
    public void mainScreenStartedAgainShowsItsOwnVideoPages() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        view(first.get(), R.id.bottom_video).performClick();
        idle();
        first.pause().saveInstanceState(new Bundle()).stop(); // as under the certification, whose last step starts it again
        MainActivity second = start();
        view(second, R.id.bottom_video).performClick();
        idle();
        ListView list = view(second, R.id.video_list_content);
        // The second screen's video list must load its own entries.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    @Test
    public void closedPostPageRefreshesItsRow() {
        MainActivity main = start();
        view(main, R.id.bottom_video).performClick();
        idle();
        ListView list = VideoChoiceFragment.getInstance().getView().findViewById(R.id.video_list_content);
        // Header rows such as the banner shift adapter positions, so video items are read from
        // index head on.
        int head = list.getHeaderViewsCount();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > head + 1);
        ListAdapter adapter = list.getAdapter();
        Video first = (Video) adapter.getItem(head), before = (Video) adapter.getItem(head + 1);
        // Taps the second video; the page intent's position is 1, counted without the header.
        list.performItemClick(adapter.getView(head + 1, null, list), head + 1, adapter.getItemId(head + 1));
        Intent page = nextStarted(main);
        assertEquals(ViewWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("position", -1));
        view(main, R.id.video_tv_classification).performClick(); // the types tab, tapped as the page opens

        ViewWebActivity web = Robolectric.buildActivity(ViewWebActivity.class, page).setup().get();
        view(web, R.id.title_img_left).performClick(); // back: the page returns its own extras
        assertTrue(web.isFinishing());
        // The page's result replaces only that row's Video with a reloaded object for the same
        // note and title; the first row keeps its object.
        shadowOf(main).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        waitUntil(() -> adapter.getItem(head + 1) != before);
        assertSame(first, adapter.getItem(head));
        Video after = (Video) adapter.getItem(head + 1);
        assertEquals(before.getNoteId(), after.getNoteId());
        assertEquals(before.getTitle(), after.getTitle());
    }
}
