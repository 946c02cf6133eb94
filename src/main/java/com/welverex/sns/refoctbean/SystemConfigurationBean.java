/*
 * Holds the system settings from the setting request as plain String fields, plus one nested
 * UpgradeBean for version update data. Prices, ranges, times, ratios and on/off states are all
 * kept as text, so a caller doing arithmetic or comparisons must parse them first. It must also
 * handle null, the default of every field that was never set. The accessors only read and write
 * the fields, with no validation or conversion.
 */
package com.welverex.sns.refoctbean;

/**
 * 系统配置setting接口
 */
public class SystemConfigurationBean {

    /**
     * 官方公告
     */
    private String official_accounts;
    /**
     * 安卓支付是否开启
     */
    private String android_state;
    /**
     * 海外VIP 视频通话价格
     */
    private String overseas_video_coin_vip;
    /**
     * These three values are stored independently; nothing here checks that host, bucket and
     * endpoint belong together.
     */
    private String oss_host;
    private String oss_bucket;
    private String oss_endpoint;
    /**
     * Video and voice prices are text, so a value such as "10" must be parsed before any
     * arithmetic, and a blank or null value makes Integer.parseInt throw.
     */
    private String video_coin;
    private String video_coin_vip;
    /**
     * Unlike video, voice has no separate VIP price field here.
     */
    private String voice_coin;
    /**
     * iOS支付是否开启
     */
    private String ios_state;
    /**
     * 在线客服（跳转url）
     */
    private String custom_service;
    /**
     * Null until set, so upgrade details need a null check before getVersion or getForce is read.
     */
    private UpgradeBean upgrade;
    /**
     * 视频通话触发范围
     */
    private String call_video_range;
    /**
     * 语音通话触发范围
     */
    private String call_voice_range;
    /**
     * 用户微信二维码
     */
    private String custom_user_wx;
    /**
     * 主播微信二维码
     */
    private String custom_anchor_wx;
    /**
     * 点点币和人民币转换比例
     */
    private String coin_ratio;
    /**
     * 房间公告
     */
    private String room_tip;
    /**
     * 文本审核通过后微信号
     */
    private String text_check_wx;
    /**
     * 取消匹配
     * 离开匹配模式(n分钟后自动取消)
     */
    private String match_cancel_time;
    /**
     * 闲置开播
     * 连续开播时间(n分钟后自动关播)
     */
    private String live_close_time;
    /**
     * vip消息价格
     */
    private String vip_message_coin;
    /**
     * 非vip消息价格
     */
    private String default_message_coin;
    /**
     * 匹配超时时间
     */
    private String match_timeout;
    /**
     * Non-VIP counterpart of overseas_video_coin_vip above.
     */
    private String overseas_video_coin;
    /**
     * Kept as text like the other settings; no set of allowed values is defined here.
     */
    private String pay_type;// 支付方式
    private String skip_guide;// 是否展示跳过指南
    public String getOfficial_accounts() {
        return official_accounts;
    }

    public void setOfficial_accounts(String official_accounts) {
        this.official_accounts = official_accounts;
    }

    public String getAndroid_state() {
        return android_state;
    }

    public void setAndroid_state(String android_state) {
        this.android_state = android_state;
    }

    public String getOverseas_video_coin_vip() {
        return overseas_video_coin_vip;
    }

    public void setOverseas_video_coin_vip(String overseas_video_coin_vip) {
        this.overseas_video_coin_vip = overseas_video_coin_vip;
    }

    public String getOss_host() {
        return oss_host;
    }

    public void setOss_host(String oss_host) {
        this.oss_host = oss_host;
    }

    public String getOss_bucket() {
        return oss_bucket;
    }

    public void setOss_bucket(String oss_bucket) {
        this.oss_bucket = oss_bucket;
    }

    public String getOss_endpoint() {
        return oss_endpoint;
    }

    public void setOss_endpoint(String oss_endpoint) {
        this.oss_endpoint = oss_endpoint;
    }


    /**
     * The video price getters and setters are declared out of pairing order; each still touches
     * only its own field.
     */
    public String getVideo_coin() {
        return video_coin;
    }

    public String getVideo_coin_vip() {
        return video_coin_vip;
    }

    public void setVideo_coin_vip(String video_coin_vip) {
        this.video_coin_vip = video_coin_vip;
    }

    public void setVideo_coin(String video_coin) {
        this.video_coin = video_coin;
    }

    public String getVoice_coin() {
        return voice_coin;
    }

    public void setVoice_coin(String voice_coin) {
        this.voice_coin = voice_coin;
    }

    public String getIos_state() {
        return ios_state;
    }

    public void setIos_state(String ios_state) {
        this.ios_state = ios_state;
    }

    public String getCustom_service() {
        return custom_service;
    }

    public void setCustom_service(String custom_service) {
        this.custom_service = custom_service;
    }

    public UpgradeBean getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(UpgradeBean upgrade) {
        this.upgrade = upgrade;
    }

    public String getCall_video_range() {
        return call_video_range;
    }

    public void setCall_video_range(String call_video_range) {
        this.call_video_range = call_video_range;
    }

    public String getCall_voice_range() {
        return call_voice_range;
    }

    public void setCall_voice_range(String call_voice_range) {
        this.call_voice_range = call_voice_range;
    }

    public String getCustom_user_wx() {
        return custom_user_wx;
    }

    public void setCustom_user_wx(String custom_user_wx) {
        this.custom_user_wx = custom_user_wx;
    }

    public String getCustom_anchor_wx() {
        return custom_anchor_wx;
    }

    public void setCustom_anchor_wx(String custom_anchor_wx) {
        this.custom_anchor_wx = custom_anchor_wx;
    }

    /**
     * As text, a ratio such as "10" must be parsed before converting amounts; a decimal value
     * needs a floating-point parse, since Integer.parseInt throws on "0.5".
     */
    public String getCoin_ratio() {
        return coin_ratio;
    }

    public void setCoin_ratio(String coin_ratio) {
        this.coin_ratio = coin_ratio;
    }

    public String getRoom_tip() {
        return room_tip;
    }

    public void setRoom_tip(String room_tip) {
        this.room_tip = room_tip;
    }

    public String getText_check_wx() {
        return text_check_wx;
    }

    public void setText_check_wx(String text_check_wx) {
        this.text_check_wx = text_check_wx;
    }

    /**
     * The value is a count of minutes as text, so a timer in milliseconds needs the parsed value
     * times 60000; for example "5" gives 300000.
     */
    public String getMatch_cancel_time() {
        return match_cancel_time;
    }

    public void setMatch_cancel_time(String match_cancel_time) {
        this.match_cancel_time = match_cancel_time;
    }

    /**
     * Also minutes as text, so it needs the same parse and conversion as match_cancel_time.
     */
    public String getLive_close_time() {
        return live_close_time;
    }

    public void setLive_close_time(String live_close_time) {
        this.live_close_time = live_close_time;
    }

    public String getVip_message_coin() {
        return vip_message_coin;
    }

    public void setVip_message_coin(String vip_message_coin) {
        this.vip_message_coin = vip_message_coin;
    }

    public String getDefault_message_coin() {
        return default_message_coin;
    }

    public void setDefault_message_coin(String default_message_coin) {
        this.default_message_coin = default_message_coin;
    }

    public String getMatch_timeout() {
        return match_timeout;
    }

    public void setMatch_timeout(String match_timeout) {
        this.match_timeout = match_timeout;
    }

    public String getOverseas_video_coin() {
        return overseas_video_coin;
    }

    public void setOverseas_video_coin(String overseas_video_coin) {
        this.overseas_video_coin = overseas_video_coin;
    }

    public String getSkip_guide() {
        return skip_guide;
    }

    public void setSkip_guide(String skip_guide) {
        this.skip_guide = skip_guide;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    /**
     * Static, so it can be created without an enclosing SystemConfigurationBean instance, which
     * reflection-based parsers need for nested types.
     */
    public  static class UpgradeBean {
        private String version_name;
        /**
         * version and version_name are separate strings. Ordering versions needs numeric parsing,
         * since as strings "10" sorts before "9".
         */
        private String version ;
        private String desc;
        /**
         * force is text, not a boolean, so callers decide which values mean a forced upgrade.
         */
        private String force;
        /**
         * Returned as given; nothing here checks that it is well formed.
         */
        private String url;

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getForce() {
            return force;
        }

        public void setForce(String force) {
            this.force = force;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }


}
