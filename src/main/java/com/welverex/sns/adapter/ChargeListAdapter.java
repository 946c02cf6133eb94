/*
 * Binds recharge packages into rows showing coins, price, bonus texts, a selection background and
 * an optional recommend icon loaded from a URL. All binding runs inside one try block, so an
 * exception stops the row part way and is only printed.
 */
package com.welverex.sns.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.ChargePackageBean;

/**
 * Charge list adapter
 */

public class ChargeListAdapter extends BaseQuickAdapter<ChargePackageBean.ListBean, BaseViewHolder> {

    public ChargeListAdapter() {
        super(R.layout.charge_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChargePackageBean.ListBean item) {
        try {
            helper.setText(R.id.gold_num_tv, item.getCoin());
            // The price is formatted through the gold_money string resource, with getMoney as its
            // argument.
            helper.setText(R.id.sum_tv, mContext.getString(R.string.gold_money, item.getMoney()));

            if (!TextUtils.isEmpty(item.getDesc())) {
                helper.getView(R.id.send_gold_num_tv).setVisibility(View.VISIBLE);
                helper.setText(R.id.send_gold_num_tv, item.getDesc());
            } else {
                helper.getView(R.id.send_gold_num_tv).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getVip_desc())) {
                helper.getView(R.id.vip_send_gold_num_tv).setVisibility(View.VISIBLE);
                helper.setText(R.id.vip_send_gold_num_tv, item.getVip_desc());
            } else {
                helper.getView(R.id.vip_send_gold_num_tv).setVisibility(View.GONE);
            }
            // When both descriptions are empty, the VIP line becomes INVISIBLE instead of GONE, so
            // it is hidden but still takes its layout space.
            if (TextUtils.isEmpty(item.getDesc()) && TextUtils.isEmpty(item.getVip_desc())) {
                helper.getView(R.id.vip_send_gold_num_tv).setVisibility(View.INVISIBLE);
            }
            // isChecked is read on every bind, so a selection change shows once the row is
            // rebound.
            if (item.isChecked()) {
                helper.getView(R.id.bg_layout).setBackgroundResource(R.mipmap.charge_item_select);
            } else {
                helper.getView(R.id.bg_layout).setBackgroundResource(R.mipmap.charge_item_unselect);
            }
            // 充值列表"推荐"图标
            if(!TextUtils.isEmpty(item.getIcon_url())){
                // The recommend icon is shown only when an icon URL exists, and Glide loads that
                // image into it.
                helper.getView(R.id.recommend_flag_iv).setVisibility(View.VISIBLE);

                Glide.with(mContext).load(item.getIcon_url()).into((ImageView) helper.getView(R.id.recommend_flag_iv));
            }else {
                helper.getView(R.id.recommend_flag_iv).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
