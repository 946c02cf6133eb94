package com.welverex.sns.adapter;

/**
 * 搜索结果adapter, 条目与我的关注相同
 */
public class SearchResultAdapter extends AttentionAdapter {
}
