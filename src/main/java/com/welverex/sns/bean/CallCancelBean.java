package com.welverex.sns.bean;

/**
 * 呼叫被取消或拒绝 (live.cancel, live.refuse)
 */
public class CallCancelBean {
}
