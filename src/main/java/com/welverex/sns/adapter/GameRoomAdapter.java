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

    public GameRoomAdapter() {
        super(R.layout.game_anchor_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameRoomBean item) {
        RelativeLayout layout = (RelativeLayout)helper.b(R.id.layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width= ScreenUtils.getScreenSize(mContext)[0];
        params.height=params.width;
        layout.setLayoutParams(params);
        Glide.b(mContext)
                .a(item.getPage_cover())
                .b(R.mipmap.default_head)
                .a((ImageView) helper.b(R.id.head_img));
        // An empty nickname leaves the text view untouched, so a recycled tile may still show an
        // earlier nickname.
        if (!TextUtils.isEmpty(item.getNickname())) {
            helper.a(R.id.nick_name_tv, item.getNickname());
        }
        // Only room type "0" shows the game flag. Any other value, including null, hides it.
        if ("0".equals(item.getRoom_type())) {
            helper.b(R.id.game_flag).setVisibility(View.VISIBLE);
        } else {
            helper.b(R.id.game_flag).setVisibility(View.GONE);
        }
    }
}
