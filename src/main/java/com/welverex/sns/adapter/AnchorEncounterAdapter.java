/*
 * Binds encounter list items into square tiles that show an avatar, a nickname and a city. Each
 * bind first sizes the tile from the screen width, then loads the avatar through Glide with a crop
 * and rounded corners, and finally sets the two text fields.
 */
package com.welverex.sns.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.EncounterBean;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.view.RoundedCornerTransform;

/**
 * 主播首页adapter
 */

public class AnchorEncounterAdapter extends BaseQuickAdapter<EncounterBean.ListBean, BaseViewHolder> {
    private String userType;
    public AnchorEncounterAdapter() {
        super(R.layout.anchor_encount_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, EncounterBean.ListBean item) {
        RelativeLayout layout = (RelativeLayout) helper.getView(R.id.layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Two tiles share the width left after three 6 dp gaps. With a first screen-size entry of
        // 1080 and 6 dp at 18 px, the width is (1080 - 54) / 2 = 513 px.
        params.width = (ScreenUtils.getScreenSize(mContext)[0] - 3 * DensityUtils.getInstance().dp2px(mContext, 6)) / 2;
        // Height copies width, so each tile is square.
        params.height = params.width;
        layout.setLayoutParams(params);

        Glide.with(mContext)
                .load(item.getAvatar())
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(mContext), new RoundedCornerTransform(mContext)})
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.anchor_default_head)
                .crossFade()
                .into((ImageView) helper.getView(R.id.head_img));

        helper.setText(R.id.nick_name_tv, item.getNickname());
        helper.setText(R.id.city_tv, item.getCity());

    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
