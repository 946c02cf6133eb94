/*
 * Fills call-history rows with an avatar, a VIP flag, a level badge, a name, the call direction, a
 * time, an online state and an intimacy row of up to five stars. The three call-direction icons
 * are built once in the constructor and shared by every row, while the online icons are loaded on
 * each bind. The branches set visibility as well as content because a recycled row view keeps
 * whatever the previous record left in it.
 */
package com.welverex.sns.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.CallRecordBean;
import com.welverex.sns.view.GradeView;

/**
 * 通话记录adapter
 */

public class CallRecordAdapter extends BaseQuickAdapter<CallRecordBean, BaseViewHolder> {
    /**
     * Icons for call types "0", "1" and "2". Each gets its bounds once so that
     * setCompoundDrawables can draw it with no further sizing.
     */
    private Drawable dialDrawable, answerDrawable, matchDrawable;

    public CallRecordAdapter(Context context) {
        super(R.layout.call_records_list_item);

        dialDrawable = context.getResources().getDrawable(R.mipmap.call_record_dial);
        // setCompoundDrawables relies on the drawable's bounds. Here the width is the minimum
        // width and the height is the intrinsic height.
        dialDrawable.setBounds(0, 0, dialDrawable.getMinimumWidth(), dialDrawable.getIntrinsicHeight());
        answerDrawable = context.getResources().getDrawable(R.mipmap.call_record_answer);
        answerDrawable.setBounds(0, 0, answerDrawable.getMinimumWidth(), answerDrawable.getIntrinsicHeight());
        matchDrawable = context.getResources().getDrawable(R.mipmap.call_record_match);
        matchDrawable.setBounds(0, 0, matchDrawable.getMinimumWidth(), matchDrawable.getIntrinsicHeight());
    }


    @Override
    protected void convert(BaseViewHolder helper, CallRecordBean item) {
        // 头像
        Glide.with(mContext)
                .load(item.getAvatar() + "?x-oss-process=image/resize,h_150")
                .centerCrop()
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .into((ImageView) helper.getView(R.id.head_img));

        // vip旗
        ImageView vipFlagImage = helper.getView(R.id.vip_flag_img);
        // SVIP is tested first, so a record with both flags set to "1" shows the super VIP flag.
        if ("1".equals(item.getIs_svip())) {
            vipFlagImage.setVisibility(View.VISIBLE);
            vipFlagImage.setImageResource(R.mipmap.super_vip_flag);
        } else if ("1".equals(item.getIs_vip())) {
            vipFlagImage.setVisibility(View.VISIBLE);
            vipFlagImage.setImageResource(R.mipmap.vip_flag);
        } else {
            helper.getView(R.id.vip_flag_img).setVisibility(View.GONE);
        }
        // 主播等级
        GradeView gradeView = helper.getView(R.id.grade_view);
        // An empty or null level hides the badge, and user_type "2" passes true to setGrade.
        if (!TextUtils.isEmpty(item.getLevel())) {
            gradeView.setVisibility(View.VISIBLE);
            gradeView.setGrade("2".equals(item.getUser_type()), item.getLevel());
        } else
            gradeView.setVisibility(View.GONE);
        // 名字
        helper.setText(R.id.name_tv, item.getNickname());

        // 拨打状态
        TextView recordTypeText = helper.getView(R.id.record_type_tv);
        // Only "0", "1" and "2" set text and icon; any other call_type leaves this view as it was.
        if ("0".equals(item.getCall_type())) {
            // 拨打
            recordTypeText.setText("拨打");
            recordTypeText.setCompoundDrawables(dialDrawable, null, null, null);
        } else if ("1".equals(item.getCall_type())) {
            // 接听
            recordTypeText.setText("接听");
            recordTypeText.setCompoundDrawables(answerDrawable, null, null, null);
        } else if ("2".equals(item.getCall_type())) {
            // 匹配
            recordTypeText.setText("匹配");
            recordTypeText.setCompoundDrawables(matchDrawable, null, null, null);
        }

        //　拨打时间
        helper.setText(R.id.time_tv, item.getCreateTime());

        TextView onlineStatusText = helper.getView(R.id.online_status);
        // Only "1" counts as online; null or any other value shows offline.
        if ("1".equals(item.getOnlineStatus())) {
            onlineStatusText.setText(R.string.str_online);
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.call_records_online);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
            onlineStatusText.setCompoundDrawables(drawable, null, null, null);
        } else {
            onlineStatusText.setText(R.string.str_offline);
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.call_records_offline);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
            onlineStatusText.setCompoundDrawables(drawable, null, null, null);
        }

        // 亲密度
        String intimacy = item.getIntimacy();
        // Integer.parseInt throws NumberFormatException on null or non-numeric intimacy after the
        // gray reset runs, so such a record shows no stars.
        try {
            // All five stars are reset to gray first, so a recycled row never keeps the lit stars
            // of a previous record.
            helper.setImageResource(R.id.star_img_01, R.mipmap.intimacy_gray);
            helper.setImageResource(R.id.star_img_02, R.mipmap.intimacy_gray);
            helper.setImageResource(R.id.star_img_03, R.mipmap.intimacy_gray);
            helper.setImageResource(R.id.star_img_04, R.mipmap.intimacy_gray);
            helper.setImageResource(R.id.star_img_05, R.mipmap.intimacy_gray);
            int star_num = Integer.parseInt(intimacy);
            // Values above five are capped, so "8" lights all five stars; zero or a negative
            // number lights none.
            star_num = Math.min(star_num, 5);
            // Each index i lights star i + 1 with its own image. For example, intimacy "3" lights
            // stars 1 to 3 with intimacy_01 to intimacy_03 and leaves stars 4 and 5 gray.
            for (int i = 0; i < star_num; i++) {
                switch (i) {
                    case 0:
                        helper.setImageResource(R.id.star_img_01, R.mipmap.intimacy_01);
                        break;
                    case 1:
                        helper.setImageResource(R.id.star_img_02, R.mipmap.intimacy_02);
                        break;
                    case 2:
                        helper.setImageResource(R.id.star_img_03, R.mipmap.intimacy_03);
                        break;
                    case 3:
                        helper.setImageResource(R.id.star_img_04, R.mipmap.intimacy_04);
                        break;
                    case 4:
                        helper.setImageResource(R.id.star_img_05, R.mipmap.intimacy_05);
                        break;
                }
            }
        } catch (NumberFormatException e) {
            // The failure is only printed, and the row stays bound with gray stars.
            e.printStackTrace();
        }
    }
}
