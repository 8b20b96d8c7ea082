/*
 * Keeps one shared registry of Fragments keyed by int, and records the order in which each key was
 * first registered. getCount and getId(index) walk that order like tab positions, and getFragment
 * looks a Fragment up by key. releaseFragment empties both collections; only getInstance is
 * synchronized.
 */
package com.dev.yqxt.utils;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页标签Fragment登记表, 按登记顺序
 */
public class FragmentFactory {
    private static FragmentFactory instance;

    private final List<Integer> keys = new ArrayList<>();
    private final Map<Integer, Fragment> fragments = new HashMap<>();

    public static synchronized FragmentFactory getInstance() {
        if (instance == null) {
            instance = new FragmentFactory();
        }
        return instance;
    }

    public void releaseFragment() {
        keys.clear();
        fragments.clear();
    }

    public void registerFragment(int key, Fragment fragment) {
        // Registering a key again replaces its Fragment but keeps its first position, so keys
        // never holds duplicates.
        if (!fragments.containsKey(key)) {
            keys.add(key);
        }
        fragments.put(key, fragment);
    }

    public Fragment getFragment(int key) {
        return fragments.get(key);
    }

    public int getCount() {
        return keys.size();
    }

    /**
     * 第index个登记的key
     */
    public int getId(int index) {
        return keys.get(index);
    }
}
