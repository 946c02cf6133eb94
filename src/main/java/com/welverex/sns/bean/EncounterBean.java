/*
 * Holds the encounter list, where each entry is the shared user fields plus a city, together with
 * meetTime as a raw string.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 邂逅列表 (user.Visitor/meet), meetTime: 距下次免费刷新的秒数
 */
public class EncounterBean {

    private List<ListBean> list;
    private String meetTime;

    public List<ListBean> getList() {
        return list;
    }

    public String getMeetTime() {
        return meetTime;
    }

    public static class ListBean extends UserBaseBean {

        private String city;

        public String getCity() {
            return city;
        }
    }
}
