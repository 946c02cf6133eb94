/*
 * Binds each received gift to a row: sender avatar and nickname, gift icon, a line combining gift
 * name and count, and a formatted time.
 */
package com.welverex.sns.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.GiftReceivedBean;
import com.welverex.sns.utils.ElapsedTimeFormatter;

/**
 * 我的礼物adapter: 送礼人、礼物、数量、时间
 */
public class GiftsAdapter extends BaseQuickAdapter<GiftReceivedBean, BaseViewHolder> {

    public GiftsAdapter() {
        super(R.layout.gifts_received_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftReceivedBean item) {
        // The avatar is fetched as a 150-pixel-high copy via the OSS query, with the default head
        // while loading.
        Glide.with(mContext)
                .load(item.getAvatar() + "?x-oss-process=image/resize,h_150")
                .placeholder(R.mipmap.default_head)
                .into((ImageView) helper.getView(R.id.head_img));
        Glide.with(mContext).load(item.getIcon()).into((ImageView) helper.getView(R.id.gift_img));
        helper.setText(R.id.name_tv, item.getNickname());
        // Gift name and count fill the format string resource, yielding one text line.
        helper.setText(R.id.gift_name_tv, mContext.getString(R.string.gift_received_text, item.getName(), item.getNum()));
        // create_at arrives as a numeric string and is parsed to long before formatting, so a null
        // or non-numeric value throws NumberFormatException while the row is bound.
        helper.setText(R.id.time_tv, ElapsedTimeFormatter.getInstance().formatTime(Long.parseLong(item.getCreate_at())));
    }
}
