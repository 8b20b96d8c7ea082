/*
 * Creates the main screen's four tab fragments and switches between them. load must run first: it
 * clears the FragmentFactory, registers Home, Video, Find and My under their tab label string ids,
 * adds each to the main_content container and asks the view to select the home tab. load does not
 * commit its transaction. Because showFragment reuses an open transaction, the first switch
 * commits the adds together with hiding all fragments and showing the chosen one.
 */
package com.dev.yqxt.presenter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.MainActivity;
import com.dev.yqxt.fragment.FindFragment;
import com.dev.yqxt.fragment.HomeFragment;
import com.dev.yqxt.fragment.MyFragment;
import com.dev.yqxt.fragment.VideoFragment;
import com.dev.yqxt.utils.FragmentFactory;
import com.dev.yqxt.view.IMainView;

public class MainPresenter {
    protected Context mContext;
    protected IMainView mView;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private FragmentFactory factory = FragmentFactory.getInstance();

    public MainPresenter(Context mContext, IMainView view) {
        this.mContext = mContext;
        mView = view;
    }

    public FragmentFactory getFragmentFactory(){
        return factory;
    }
    /**
     * 初始化几个界面
     */
    public void load() {
        factory.releaseFragment();
        // The cast requires the context to be a MainActivity, and showFragment needs the manager
        // set here.
        mFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // 添加homeFragment
        HomeFragment.releaseInstance();
        factory.registerFragment(R.string.bottom_tv_home, HomeFragment.getInstance());
        mFragmentTransaction.add(R.id.main_content, factory.getFragment(R.string.bottom_tv_home));
        // 添加VideoFragment
        VideoFragment.releaseInstance();
        factory.registerFragment(R.string.bottom_tv_video, VideoFragment.getInstance());
        mFragmentTransaction.add(R.id.main_content, factory.getFragment(R.string.bottom_tv_video));
        // 添加FindFragment
        FindFragment.releaseInstance();
        factory.registerFragment(R.string.bottom_tv_find, FindFragment.getInstance());
        mFragmentTransaction.add(R.id.main_content, factory.getFragment(R.string.bottom_tv_find));
        // 添加MyFragment
        MyFragment.releaseInstance();
        factory.registerFragment(R.string.bottom_tv_my, MyFragment.getInstance());
        mFragmentTransaction.add(R.id.main_content, factory.getFragment(R.string.bottom_tv_my));

        mView.setTabSelection(R.string.bottom_tv_home);
    }

    public void showFragment(int id) {
        // Does nothing until load has registered fragments.
        if (factory.getCount() > 0) {
            // Only the first call after load finds a transaction open; later calls start a new
            // one.
            if (mFragmentTransaction == null) {
                mFragmentTransaction = mFragmentManager.beginTransaction();
            }
            hideFragments();
            mFragmentTransaction.show(factory.getFragment(id));
            mFragmentTransaction.commit();
            // Cleared because a committed transaction cannot be reused.
            mFragmentTransaction = null;
        }
    }

    public void hideFragments() {
        if (factory.getCount() > 0) {
            // Walks the factory by index, turning each index into its registered id; this assumes
            // mFragmentTransaction is already open, as showFragment ensures.
            for (int i = 0; i < factory.getCount(); i++) {
                int id = factory.getId(i);
                if (factory.getFragment(id) != null)
                    mFragmentTransaction.hide(factory.getFragment(id));
            }
        }
    }
}
