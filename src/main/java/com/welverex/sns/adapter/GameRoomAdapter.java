/*
 * Binds game room entries to one tile layout. Each tile is made square, with its side set to the
 * first value returned by ScreenUtils.getScreenSize. The tile shows the cover image and nickname,
 * and shows a flag only for room type "0".
 */
package com.welverex.sns.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.GameRoomBean;
import com.welverex.sns.utils.ScreenUtils;

public class GameRoomAdapter extends BaseQuickAdapter<GameRoomBean, BaseViewHolder> {

    /**
     * No list is passed here, so rows must be supplied to the base adapter later.
     */
    public GameRoomAdapter() {
        super(R.layout.game_anchor_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameRoomBean item) {
        RelativeLayout layout = (RelativeLayout)helper.getView(R.id.layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The side length comes from index 0 of the screen size array. Copying it into the height
        // keeps the tile square.
        params.width= ScreenUtils.getScreenSize(mContext)[0];
        params.height=params.width;
        layout.setLayoutParams(params);
        Glide.with(mContext)
                .load(item.getPage_cover())
                .placeholder(R.mipmap.default_head)
                .into((ImageView) helper.getView(R.id.head_img));
        // An empty nickname clears the text view, so a recycled tile shows no earlier nickname.
        if (!TextUtils.isEmpty(item.getNickname())) {
            helper.setText(R.id.nick_name_tv, item.getNickname());
        } else {
            helper.setText(R.id.nick_name_tv, "");
        }
        // Only the exact string "0" shows game_flag, and any other value, null included, hides it.
        // Visibility is set both ways because views are recycled.
        if ("0".equals(item.getRoom_type())) {
            helper.getView(R.id.game_flag).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.game_flag).setVisibility(View.GONE);
        }
    }
}
