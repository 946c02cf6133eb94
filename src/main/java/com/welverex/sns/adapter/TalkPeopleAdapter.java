/*
 * Binds conversation entries to friend_talk_rv_item: avatar, an optional grade view, name, last
 * message, the raw update_at string, an unread-count badge kept on the bean, and a VIP mark. Each
 * bind sets every optional view's visibility both ways, so recycled rows carry nothing over.
 */
package com.welverex.sns.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.refoctbean.TalkPeopleBean;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.view.GradeView;

import java.util.List;

public class TalkPeopleAdapter extends BaseQuickAdapter<TalkPeopleBean, BaseViewHolder> {
    private Activity activity;

    /**
     * The Activity serves only as the Glide context for avatar loads.
     */
    public TalkPeopleAdapter(@Nullable List<TalkPeopleBean> data, Activity activity) {
        super(R.layout.friend_talk_rv_item, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, TalkPeopleBean person) {
        LogUtils.log("jaxo", "bean " + person);
        ImageView iv_img = (ImageView) helper.getView(R.id.iv_img);
        Glide.with(activity).load(person.avatar).into(iv_img);
        GradeView gradeView = (GradeView) helper.getView(R.id.grade_view);
        // The grade view is shown only when level is non-empty. setGrade gets true only when
        // user_type is exactly "2".
        if (!TextUtils.isEmpty(person.level)) {
            gradeView.setVisibility(View.VISIBLE);
            gradeView.setGrade("2".equals(person.user_type), person.level);
        } else {
            gradeView.setVisibility(View.GONE);
        }
        helper.setText(R.id.tv_name, person.nickname);
        helper.setText(R.id.tv_message, person.last_msg);
        helper.setText(R.id.tv_time, person.update_at);
        // The badge object belongs to the bean, not the view holder. Each bind rebinds it to this
        // row's tv_number and reapplies the same style before its number is set.
        q.rorbin.badgeview.Badge badge = person.badge;
        LogUtils.log("jaxo", "bean.msg_count " + person.msg_count);
        badge.bindTarget(helper.getView(R.id.tv_number))
                .setBadgeGravity(Gravity.BOTTOM | Gravity.END)
                .setBadgePadding(3, true)
                .setGravityOffset(0, 0, true)
                .setBadgeTextSize(11, true)
                .setShowShadow(false);
        // An empty or missing count, like "0", hides the badge. Any other value is parsed as an
        // int, so non-numeric counts throw NumberFormatException.
        if (TextUtils.isEmpty(person.msg_count) || "0".equals(person.msg_count)) {
            badge.hide(false);
        } else {
            badge.setBadgeNumber(Integer.parseInt(person.msg_count));
        }
        ImageView vipFlagImg = (ImageView) helper.getView(R.id.vip_flag_img);
        // An is_svip of "1" takes precedence over is_vip. When neither flag is exactly "1", the
        // mark is hidden.
        if ("1".equals(person.is_svip)) {
            vipFlagImg.setVisibility(View.VISIBLE);
            vipFlagImg.setImageResource(R.mipmap.super_vip_flag);
        } else if ("1".equals(person.is_vip)) {
            vipFlagImg.setVisibility(View.VISIBLE);
            vipFlagImg.setImageResource(R.mipmap.vip_flag);
        } else {
            vipFlagImg.setVisibility(View.GONE);
        }
    }
}
