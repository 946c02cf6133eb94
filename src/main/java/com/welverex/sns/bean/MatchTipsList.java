/*
 * Wraps the list of tip strings; getTips returns null if the data has no tips key.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 匹配页提示 (Home.avatar/tips)
 */
public class MatchTipsList {

    private List<String> tips;

    public List<String> getTips() {
        return tips;
    }
}
