/*
 * One person in a chat list: public String fields read and written directly, plus a Badge view
 * object kept with the data.
 */
package com.welverex.sns.refoctbean;

import q.rorbin.badgeview.Badge;

/**
 * 聊天的人
 */
public class TalkPeopleBean {

    // 最后的消息
    public String last_msg;
    public String uid;
    public String avatar;
    public String nickname;
    public String update_at;
    public String is_vip;
    public String is_svip;
    public String user_type;
    public String msg_count;
    public String level;
    public String _request_id;
    public Badge badge;

}
