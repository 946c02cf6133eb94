package com.welverex.sns.bean;

/**
 * 访客 (User.Visitor/lists)
 */
public class MyVisitorBean extends UserBaseBean {
}
