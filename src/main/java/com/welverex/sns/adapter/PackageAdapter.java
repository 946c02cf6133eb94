/*
 * Binds membership packages to vip_package_item rows: name, description, a price formatted through
 * the gold_money string, a buy label and a selected or unselected background. The flags set
 * through setVip and setSvip decide the label.
 */
package com.welverex.sns.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.VIPPackageBean;

/**
 * 会员套餐
 */
public class PackageAdapter extends BaseQuickAdapter<VIPPackageBean.ListBean, BaseViewHolder> {
    private boolean isVip;
    private boolean isSvip;

    public PackageAdapter() {
        super(R.layout.vip_package_item);
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setSvip(boolean svip) {
        isSvip = svip;
    }

    @Override
    protected void convert(BaseViewHolder helper, VIPPackageBean.ListBean item) {
        helper.setText(R.id.name_tv, item.getName());
        helper.setText(R.id.desc_tv, item.getDesc());
        helper.setText(R.id.sum_tv, mContext.getString(R.string.gold_money, item.getMoney()));
        // 已开通同类会员时显示续费
        boolean opened = "1".equals(item.getSvip()) ? isSvip : isVip;
        // An item whose svip is "1" reads isSvip, and any other value, null included, reads isVip.
        // For example, svip "1" with isSvip false shows 开通.
        helper.setText(R.id.buy_tv, opened ? "续费" : "开通");
        helper.getView(R.id.bg_layout).setBackgroundResource(item.isSelected() ? R.mipmap.charge_item_select : R.mipmap.charge_item_unselect);
    }
}
