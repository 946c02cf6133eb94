package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout v1 (not served by a registry): the refresh layout's interface.
 */
public interface RefreshLayout {

    RefreshLayout setPrimaryColorsId(int... primaryColorIds);
}
