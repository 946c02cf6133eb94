/*
 * Binds each blocked user to a row with a resized avatar and nickname. The row and its remove icon
 * are registered as child-click targets, so the hosting screen's child-click listener can tell
 * opening a user from removing them.
 */
package com.welverex.sns.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.BlackListBean;

import java.util.List;

/**
 * 黑名单adapter
 */
public class BlackListAdapter extends BaseQuickAdapter<BlackListBean, BaseViewHolder> {
    /**
     * Glide loads are tied to this activity's lifecycle.
     */
    private Activity activity;

    public BlackListAdapter(List<BlackListBean> data, Activity activity) {
        super(R.layout.black_list_item, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, BlackListBean item) {
        Glide.with(activity)
                .load(item.getAvatar() + "?x-oss-process=image/resize,h_150")
                .placeholder(R.mipmap.default_head)
                .into((ImageView) helper.getView(R.id.head_img));
        helper.setText(R.id.name_tv, item.getNickname());
        // Both ids arrive through BaseQuickAdapter's child-click callback; the listener tells them
        // apart by view id.
        helper.addOnClickListener(R.id.rl_item);
        helper.addOnClickListener(R.id.iv_remove);
    }
}
