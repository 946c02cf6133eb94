package com.welverex.sns.bean;

/**
 * 支付宝下单结果 (Wallet.Recharge/rechargeVip), 与微信同结构
 */
public class AliPayResultBean extends WeChatPayResultBean {
}
