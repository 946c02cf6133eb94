package com.welverex.sns.bean;

/**
 * 列表接口返回的结构 {code, msg, data:{list}}
 */
public class BaseListBean<T> extends BaseBean<ListBean<T>> {
}
