/*
 * Binds visitors to visitor_list_item rows, each showing the avatar in head_img and the nickname.
 * Rows come from the list passed to the constructor.
 */
package com.welverex.sns.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.MyVisitorBean;

import java.util.List;

/**
 * 我的访客
 */
public class VisitorAdapter extends BaseQuickAdapter<MyVisitorBean, BaseViewHolder> {

    public VisitorAdapter(List<MyVisitorBean> data) {
        super(R.layout.visitor_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyVisitorBean item) {
        // The default head image shows while the avatar loads, and centerCrop fills head_img,
        // cropping what overflows.
        Glide.with(mContext)
                .load(item.getAvatar())
                .centerCrop()
                .placeholder(R.mipmap.default_head)
                .into((ImageView) helper.getView(R.id.head_img));
        helper.setText(R.id.nick_name_tv, item.getNickname());
    }
}
