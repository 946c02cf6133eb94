package com.welverex.sns.bean;

/**
 * 直播间在线用户 (game/Room/onlineLists)
 */
public class OnlinUserBean extends UserBaseBean {
}
