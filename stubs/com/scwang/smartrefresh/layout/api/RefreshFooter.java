package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout v1: the pull-up footer.
 */
public interface RefreshFooter {

    View getView();
}
