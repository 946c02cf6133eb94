/*
 * Binds hot recommended users to hot_anchor_list_item rows, loading each avatar with Glide into
 * head_img and showing the nickname beside it.
 */
package com.welverex.sns.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.HotRecommendBean;

import java.util.List;

/**
 * 搜索页热门主播adapter
 */
public class HotAnchorAdapter extends BaseQuickAdapter<HotRecommendBean.DataBean.ListBean, BaseViewHolder> {
    /**
     * The context given to the constructor, used as the Glide scope for every avatar load.
     */
    private Context context;

    public HotAnchorAdapter(Context context, List<HotRecommendBean.DataBean.ListBean> data) {
        super(R.layout.hot_anchor_list_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HotRecommendBean.DataBean.ListBean item) {
        // The default head image shows while the avatar loads, and centerCrop fills head_img,
        // cropping whatever overflows.
        Glide.with(context)
                .load(item.getAvatar())
                .centerCrop()
                .placeholder(R.mipmap.anchor_default_head)
                .into((ImageView) helper.getView(R.id.head_img));
        helper.setText(R.id.name_tv, item.getNickname());
    }
}
