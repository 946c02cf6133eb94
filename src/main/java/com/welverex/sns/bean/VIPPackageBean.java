/*
 * Carries VIP status and the packages on sale: a header with the flags, expiry date, note and
 * payment referer string, then a list of packages and a list of privileges, each privilege an icon
 * and a title. Field names mix camelCase and snake_case exactly as they appear in the reply, since
 * nothing here uses SerializedName.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 会员信息与套餐 (Wallet.Recharge/vipPackage)
 */
public class VIPPackageBean {

    private String wxpayReferer;
    private String isVip;
    private String is_svip;
    private String vipExpireDate;
    private String note;
    private List<ListBean> list;
    private List<VipPrivilegesBean> vipPrivileges;

    public String getWxpayReferer() {
        return wxpayReferer;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getIs_svip() {
        return is_svip;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public String getNote() {
        return note;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<VipPrivilegesBean> getVipPrivileges() {
        return vipPrivileges;
    }

    public static class ListBean {

        private String id;
        private String name;
        private String money;
        private String desc;
        /**
         * Per-package String flag, alongside the outer is_svip status.
         */
        private String svip;
        /**
         * Local selection flag, false until setSelected is called; changing one package does not
         * touch the others, so a single-choice picker has to clear the rest itself.
         */
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getMoney() {
            return money;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getSvip() {
            return svip;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public static class VipPrivilegesBean {

        private String icon;
        private String title;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }
}
