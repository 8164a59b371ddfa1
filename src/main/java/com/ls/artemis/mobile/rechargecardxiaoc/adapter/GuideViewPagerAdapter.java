/*
 * Serves a fixed list of ready-made Views as ViewPager pages: instantiateItem adds the page's View
 * to the container and returns that View as its key, which is why isViewFromObject compares by
 * identity and destroyItem can cast the key back to remove it.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页的ViewPager适配器, 每页为一个已创建的View
 */
public class GuideViewPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied, so getCount sees the caller's later changes to the list.
     */
    private ArrayList<View> views;

    public GuideViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
