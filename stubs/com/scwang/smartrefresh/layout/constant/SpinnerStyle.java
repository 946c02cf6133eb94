package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout v1: how a header or footer moves while pulled.
 */
public enum SpinnerStyle {
    /**
     * Only Translate exists in this stub; SmartRefreshLayout v1 also has Scale, FixedBehind,
     * FixedFront and MatchLayout.
     */
    Translate
}
