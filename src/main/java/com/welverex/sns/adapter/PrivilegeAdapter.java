/*
 * Binds membership privileges to vip_privilege_item rows, each loading its icon with Glide and
 * showing its title.
 */
package com.welverex.sns.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.VIPPackageBean;

/**
 * 会员特权
 */
public class PrivilegeAdapter extends BaseQuickAdapter<VIPPackageBean.VipPrivilegesBean, BaseViewHolder> {

    public PrivilegeAdapter() {
        super(R.layout.vip_privilege_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, VIPPackageBean.VipPrivilegesBean item) {
        // No placeholder is set here, so icon_img shows nothing while the icon loads.
        Glide.with(mContext).load(item.getIcon()).into((ImageView) helper.getView(R.id.icon_img));
        helper.setText(R.id.title_tv, item.getTitle());
    }
}
