package com.welverex.sns.bean;

/**
 * 对方推荐微信 (recommend.wx)
 */
public class WxRecommendBean {
}
