package com.welverex.sns.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.welverex.sns.R;
import com.welverex.sns.bean.ChargePackageBean;

/**
 * Charge list adapter
 */

public class ChargeListAdapter extends b_2<ChargePackageBean.ListBean, c_2> {

    public ChargeListAdapter() {
        super(R.layout.charge_list_item);
    }

    /**
     * Fills one package row. Any exception is printed and swallowed, and the row keeps whatever
     * was set before the throw.
     */
    @Override
    protected void a(c_2 helper, ChargePackageBean.ListBean item) {
        try {
            helper.a(R.id.gold_num_tv, item.getCoin());
            helper.a(R.id.sum_tv, b.getString(R.string.gold_money, item.getMoney()));

            if (!TextUtils.isEmpty(item.getDesc())) {
                helper.b(R.id.send_gold_num_tv).setVisibility(View.VISIBLE);
                helper.a(R.id.send_gold_num_tv, item.getDesc());
            } else {
                helper.b(R.id.send_gold_num_tv).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getVip_desc())) {
                helper.b(R.id.vip_send_gold_num_tv).setVisibility(View.VISIBLE);
                helper.a(R.id.vip_send_gold_num_tv, item.getVip_desc());
            } else {
                helper.b(R.id.vip_send_gold_num_tv).setVisibility(View.GONE);
            }
            // With neither description, the VIP line becomes INVISIBLE rather than GONE, so it
            // still takes its space and the row keeps its height.
            if (TextUtils.isEmpty(item.getDesc()) && TextUtils.isEmpty(item.getVip_desc())) {
                helper.b(R.id.vip_send_gold_num_tv).setVisibility(View.INVISIBLE);
            }
            if (item.isChecked()) {
                helper.b(R.id.bg_layout).setBackgroundResource(R.mipmap.charge_item_select);
            } else {
                helper.b(R.id.bg_layout).setBackgroundResource(R.mipmap.charge_item_unselect);
            }
            // 充值列表"推荐"图标
            if(!TextUtils.isEmpty(item.getIcon_url())){
                // Shown only for a non-empty icon url. Otherwise it is hidden so a reused row
                // drops the previous icon.
                helper.b(R.id.recommend_flag_iv).setVisibility(View.VISIBLE);

                Glide.with(b).load(item.getIcon_url()).into((ImageView) helper.b(R.id.recommend_flag_iv));
            }else {
                helper.b(R.id.recommend_flag_iv).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
