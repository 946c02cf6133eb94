package com.welverex.sns.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.DomainBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.refoctbean.SystemConfigurationBean;

import java.util.HashMap;

/**
 * 把服务端下发的域名和系统配置存入 ConfigManager, 供各页面读取
 */
public class AppConfigManager {

    private static AppConfigManager instance;

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public void setDomainBean(DomainBean domainBean) {
        if (domainBean == null) {
            return;
        }
        ConfigManager config = ConfigManager.getInstance();
        if (!TextUtils.isEmpty(domainBean.getApi_domain())) {
            config.putString("apiBackUpDomain", domainBean.getApi_domain());
        }
        if (!TextUtils.isEmpty(domainBean.getWeb_domain())) {
            config.putString("webImBackUpDomain", domainBean.getWeb_domain());
        }
        if (!TextUtils.isEmpty(domainBean.getIm_domain())) {
            config.putString("imBackUpDomain", domainBean.getIm_domain());
            config.putString("backUpPort", domainBean.getIm_port());
        }
        if (!TextUtils.isEmpty(domainBean.getCow_domain())) {
            config.putString("backUpCow", domainBean.getCow_domain());
            config.putInt("backUpCowPort", domainBean.getCow_port());
        }
    }

    /**
     * 请求系统配置, 成功时保存升级信息和配置, 再把解析后的 BaseBean 交给 callback; 登录后和带着登录状态启动时都走这里
     */
    public void requestConfig(final HttpCallback callback) {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean<SystemConfigurationBean> baseBean = new Gson().fromJson((String) data,
                        new TypeToken<BaseBean<SystemConfigurationBean>>() {
                        }.getType());
                if ("0".equals(baseBean.getCode())) {
                    if (baseBean.getData().getUpgrade() != null) {
                        saveUpgrade(baseBean.getData().getUpgrade());
                    }
                    saveConfig(baseBean.getData());
                }
                callback.onSuccess(baseBean);
            }

            @Override
            public void onFail(Object data) {
                callback.onFail(data);
            }
        }, "post", new HashMap<String, String>(), "api/User.Info/getConfig");
    }

    public void saveConfig(SystemConfigurationBean bean) {
        ConfigManager config = ConfigManager.getInstance();
        config.putString("coinRatio", bean.getCoin_ratio());
        config.putString("payType", bean.getPay_type());
        config.putString("androidState", bean.getAndroid_state());
        config.putString("matchTimeOut", bean.getMatch_timeout());
        config.putString("applyCancelTime", bean.getMatch_cancel_time());
        config.putString("callVideoRange", bean.getCall_video_range());
        config.putString("callVoiceRange", bean.getCall_voice_range());
        config.putString("customAnchorWx", bean.getCustom_anchor_wx());
        config.putString("checkWechatTips", bean.getText_check_wx());
        config.putString("roomTips", bean.getRoom_tip());
        config.putString("internalVideoMatchCoin", bean.getVideo_coin());
        config.putString("internalVideoVipMatchCoin", bean.getVideo_coin_vip());
        config.putString("foreignVideoMatchCoin", bean.getOverseas_video_coin());
        config.putString("foreignVideoVipMatchCoin", bean.getOverseas_video_coin_vip());
        config.putString("ossHost", bean.getOss_host());
        config.putString("ossBucket", bean.getOss_bucket());
        config.putString("ossEndpoint", bean.getOss_endpoint());
        config.putBoolean("hasSaveConfigInfo", true);
    }

    public void saveUpgrade(SystemConfigurationBean.UpgradeBean upgrade) {
        ConfigManager config = ConfigManager.getInstance();
        config.putString("upgradeVersion", upgrade.getVersion());
        config.putString("upgradeVersionName", upgrade.getVersion_name());
        config.putString("upgradeDesc", upgrade.getDesc());
        config.putString("upgradeForce", upgrade.getForce());
        config.putString("upgradeUrl", upgrade.getUrl());
    }

    /**
     * 系统配置关闭了安卓支付时隐藏充值入口
     */
    public static boolean isChargeHidden() {
        return !"1".equals(ConfigManager.getInstance().getString("androidState", "1"));
    }
}
