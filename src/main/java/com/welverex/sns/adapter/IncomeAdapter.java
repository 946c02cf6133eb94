/*
 * Binds invite-income records to income_item rows, showing nickname, commission and creation time
 * as the record's strings with no formatting. The adapter is built without data, so rows come from
 * whatever list the caller later hands to the base adapter.
 */
package com.welverex.sns.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.ShareIncomeBean;

/**
 * 邀请收益记录
 */
public class IncomeAdapter extends BaseQuickAdapter<ShareIncomeBean.IncomeBean, BaseViewHolder> {

    public IncomeAdapter() {
        super(R.layout.income_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareIncomeBean.IncomeBean item) {
        helper.setText(R.id.nick_name_tv, item.getNickname());
        helper.setText(R.id.commission_tv, item.getCommission());
        helper.setText(R.id.time_tv, item.getCreate_time());
    }
}
