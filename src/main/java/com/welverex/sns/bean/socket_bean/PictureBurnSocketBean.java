package com.welverex.sns.bean.socket_bean;

/**
 * 图片已焚毁 (message.burn)
 */
public class PictureBurnSocketBean {
}
