/*
 * Shows a fixed list of ready-made views as ViewPager pages, attaching each to the container when
 * the pager asks for its position and detaching it when that position is dropped.
 */
package com.welverex.sns.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final List<View> views;

    public GuidePagerAdapter(Context context, List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself because instantiateItem returns it, so an identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
