/*
 * One shape serves both the count reply and the rank reply; a key missing from the data leaves its
 * field at null.
 */
package com.welverex.sns.bean;

/**
 * 匹配人数与排名 (match.count, Room.Live/matchCount, Room.Live/matchRank)
 */
public class MatchCountBean {

    private String match_num;
    private String match_rank;

    public String getMatch_num() {
        return match_num;
    }

    public String getMatch_rank() {
        return match_rank;
    }
}
