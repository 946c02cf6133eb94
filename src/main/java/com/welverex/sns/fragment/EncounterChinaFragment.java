package com.welverex.sns.fragment;

/**
 * 邂逅-国内: 与国际 (EncounterFreignFrgment) 同一页面, 请求国内主播
 */
public class EncounterChinaFragment extends EncounterFreignFrgment {

    @Override
    protected String overseasAnchors() {
        // The only change from the parent page: "0" as this value requests domestic anchors.
        return "0";
    }
}
