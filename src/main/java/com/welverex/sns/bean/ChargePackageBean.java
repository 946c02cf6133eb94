/*
 * Holds the coin balance and the recharge packages on offer. Package fields come from JSON as
 * strings, while checked is client-side state that callers change through setChecked to mark the
 * chosen package.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 金币余额与充值套餐 (Wallet.Recharge/package)
 */
public class ChargePackageBean {

    private String coin;
    private List<ListBean> list;

    public String getCoin() {
        return coin;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String id;
        private String coin;
        private String money;
        private String desc;
        private String vip_desc;
        private String icon_url;
        private String tag;
        /**
         * When deserialized it stays false unless the JSON carries a checked key, so by default no
         * package starts selected.
         */
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getCoin() {
            return coin;
        }

        public String getMoney() {
            return money;
        }

        public String getDesc() {
            return desc;
        }

        public String getVip_desc() {
            return vip_desc;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getTag() {
            return tag;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
