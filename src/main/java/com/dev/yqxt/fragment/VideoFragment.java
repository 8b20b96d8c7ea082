/*
 * A two-tab video screen: a ViewPager holds a choice page and a class page, and two text tabs
 * above it are kept in step with it. onActivityCreated runs initView, initData and initListener in
 * that order. Tab clicks and page swipes both end in setTabSelection, which recolors the tabs and
 * moves the pager. getInstance lazily creates one shared fragment, and releaseInstance drops it
 * together with the two shared page instances.
 */
package com.dev.yqxt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.libs.override.TopTitleView;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.SearchActivity;
import com.dev.yqxt.common.BaseVFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseVFragment implements View.OnClickListener {
    /**
     * These indices double as positions in pagerList and the pager, because initData adds the
     * choice page first and the class page second.
     */
    private static final int VIEW_CHOICE = 0;
    private static final int VIEW_CLASS = 1;

    /**
     * Only getInstance fills this field; newInstance builds fragments that are never stored here.
     */
    private static VideoFragment instance;

    private ViewPager viewPager;
    private TextView tvTabsChoice, tvTabsClass;

    private VideoPageListAdapter videoPageListAdapter;
    private List<Fragment> pagerList = new ArrayList<Fragment>();

    private int selPosition = 0;

    /**
     * The first call creates the fragment, and every later call returns that same object until
     * releaseInstance sets the field back to null.
     */
    public static synchronized VideoFragment getInstance() {
        if (instance == null) instance = new VideoFragment();
        return instance;
    }

    /**
     * Clears the shared instance and its pages, so the next getInstance call builds a new fragment
     * with pages of its own (a page belongs to one fragment manager).
     */
    public static void releaseInstance() {
        instance = null;
        VideoChoiceFragment.releaseInstance();
        VideoClassFragment.releaseInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initData uses viewPager and the tab views that initView finds, and
        // initListener hands the pager the adapter that initData creates.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_tv_choice:
                setTabSelection(VIEW_CHOICE);
                break;
            case R.id.video_tv_classification:
                setTabSelection(VIEW_CLASS);
                break;
            case R.id.title_img_right:
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("searchTag", "allVideo");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        mTitleView = (TopTitleView) getView().findViewById(R.id.video_main_title);
        mTitleView.setTitle(getString(R.string.video_tv_title));
        mTitleView.getTitle().setTextColor(getResources().getColor(R.color.black));
        mTitleView.setBackgroundColor(getResources().getColor(R.color.white));
        mTitleView.setImgRight(R.drawable.video_btn_search);
        viewPager = (ViewPager) getView().findViewById(R.id.video_view_pager);
        tvTabsChoice = (TextView) getView().findViewById(R.id.video_tv_choice);
        tvTabsClass = (TextView) getView().findViewById(R.id.video_tv_classification);
    }

    @Override
    protected void initData() {
        // Clearing first keeps a repeat run on the same instance from appending pages again;
        // without it, a second view creation would grow the list from 2 to 4 entries.
        pagerList.clear();
        VideoChoiceFragment choiceFragment = VideoChoiceFragment.getInstance();
        Bundle choiceBundle = new Bundle();
        // Each page receives its own class simple name under the key "fragmentType".
        choiceBundle.putString("fragmentType", VideoChoiceFragment.class.getSimpleName());
        choiceFragment.setArguments(choiceBundle);
        pagerList.add(choiceFragment);
        VideoClassFragment classFragment = VideoClassFragment.getInstance();
        Bundle classBundle = new Bundle();
        classBundle.putString("fragmentType", VideoClassFragment.class.getSimpleName());
        classFragment.setArguments(classBundle);
        pagerList.add(classFragment);
        // Pages are nested in this fragment, so they live in its child fragment manager.
        videoPageListAdapter = new VideoPageListAdapter(getChildFragmentManager(), pagerList);
        // With only two pages, a limit of 2 keeps both pages alive, so switching tabs never
        // rebuilds the other page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(videoPageListAdapter);
        // Starting on the choice tab also sets the initial tab colors, which otherwise depend on
        // the layout.
        setTabSelection(VIEW_CHOICE);
    }

    @Override
    protected void initListener() {
        viewPager.setOnPageChangeListener(videoPageListAdapter);
        mTitleView.getImgRight().setOnClickListener(this);
        tvTabsChoice.setOnClickListener(this);
        tvTabsClass.setOnClickListener(this);
    }

    /**
     * Both tabs are first reset to unselected black, and then only the chosen one turns white. A
     * position other than 0 or 1 leaves both tabs black but still moves the pager.
     */
    private void setTabSelection(int position) {
        selPosition = position;
        clearSelection();
        switch (position) {
            case VIEW_CHOICE:
                tvTabsChoice.setSelected(true);
                tvTabsChoice.setTextColor(getResources().getColor(R.color.white));
                break;
            case VIEW_CLASS:
                tvTabsClass.setSelected(true);
                tvTabsClass.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        // When onPageSelected is the caller, the pager already shows this position, so no page
        // change happens here.
        viewPager.setCurrentItem(position, true);
    }

    private void clearSelection() {
        tvTabsChoice.setSelected(false);
        tvTabsClass.setSelected(false);
        tvTabsChoice.setTextColor(getResources().getColor(R.color.black));
        tvTabsClass.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Unlike getInstance, this returns a fresh fragment on every call.
     */
    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    public void refreshSingleNote(String noteId, String videoId, int position) {
        // Only the choice page opens post pages, so its row is refreshed whichever tab is selected.
        VideoChoiceFragment f = (VideoChoiceFragment) pagerList.get(VIEW_CHOICE);
        f.refreshSingleNote(noteId, videoId, position);
    }

    /**
     * The same object serves as the pager's page-change listener (set in initListener), so swipes
     * update the tabs through onPageSelected.
     */
    private class VideoPageListAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private List<Fragment> pagerList;
        /**
         * This becomes false when a drag starts and true once the pager settles, and it is read at
         * idle to decide on wraparound.
         */
        private boolean isAutoPlay = true;

        private VideoPageListAdapter(FragmentManager fm) {
            super(fm);
        }

        public VideoPageListAdapter(FragmentManager fm, List<Fragment> pagerList) {
            super(fm);
            this.pagerList = pagerList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return pagerList == null ? 0 : pagerList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pagerList.get(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Wraparound happens only when a drag goes straight to idle with no settling, as when
            // the user pulls past an edge. With 2 pages, idle at page 1 (count 2 minus 1) jumps to
            // page 0, and idle at page 0 jumps to page 1.
            switch (arg0) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isAutoPlay = true;
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // This keeps the tab highlight matched to the page reached by swiping.
            setTabSelection(position);
        }
    }

}
