/*
 * Binds each account-detail record to a list row, showing its description, coin amount and
 * creation time exactly as given.
 */
package com.welverex.sns.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.AccounDetailVo;

/**
 * 账户明细
 */
public class AccountDetailAdapter extends BaseQuickAdapter<AccounDetailVo, BaseViewHolder> {

    public AccountDetailAdapter() {
        // One row layout for every item; the adapter starts with no data.
        super(R.layout.account_detail_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccounDetailVo item) {
        helper.setText(R.id.desc_tv, item.getDesc());
        helper.setText(R.id.coin_tv, item.getCoin());
        helper.setText(R.id.time_tv, item.getCreate_time());
    }
}
