/*
 * Binds each followed user to a row: resized avatar, nickname, and a grade badge shown only when a
 * level is present.
 */
package com.welverex.sns.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.FansBean;
import com.welverex.sns.view.GradeView;

/**
 * 我的关注adapter
 */
public class AttentionAdapter extends BaseQuickAdapter<FansBean, BaseViewHolder> {

    public AttentionAdapter() {
        super(R.layout.fans_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansBean item) {
        Glide.with(mContext)
                .load(item.getAvatar() + "?x-oss-process=image/resize,h_150")
                .placeholder(R.mipmap.default_head)
                .into((ImageView) helper.getView(R.id.head_img));
        helper.setText(R.id.name_tv, item.getNickname());
        GradeView gradeView = helper.getView(R.id.grade_view);
        // Null or empty level hides the badge; setting each state explicitly matters because
        // recycled rows keep a previous item's visibility.
        if (!TextUtils.isEmpty(item.getLevel())) {
            gradeView.setVisibility(View.VISIBLE);
            // Passes whether the user type is "2" along with the level to choose the badge.
            gradeView.setGrade("2".equals(item.getUser_type()), item.getLevel());
        } else {
            gradeView.setVisibility(View.GONE);
        }
    }
}
