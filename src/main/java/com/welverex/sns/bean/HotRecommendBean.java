/*
 * Nests the recommended users under DataBean.list. Each ListBean carries only the shared user
 * fields.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 热门推荐 (User.Info/recommendList)
 */
public class HotRecommendBean {

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean extends UserBaseBean {
        }
    }
}
