package com.welverex.sns.bean.socket_bean;

/**
 * 推荐视频邀请 (recommend.video)
 */
public class RecommendBean {
}
