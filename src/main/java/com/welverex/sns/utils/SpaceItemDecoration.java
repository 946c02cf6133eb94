/*
 * Gives every list item a bottom gap of space pixels. The one-argument constructor also turns on
 * an equal top gap for the first item.
 */
package com.welverex.sns.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纵向列表的行间距, includeTop 时第一行上方也留出间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean includeTop;

    public SpaceItemDecoration(int space) {
        this(space, true);
    }

    public SpaceItemDecoration(int space, boolean includeTop) {
        this.space = space;
        this.includeTop = includeTop;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        // Position 0 is the first adapter item, so with includeTop there are gaps above the first
        // row and below every row, including the last.
        if (includeTop && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
