package com.welverex.sns.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.welverex.sns.R;
import com.welverex.sns.bean.EncounterBean;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.view.RoundedCornerTransform;

/**
 * 主播首页adapter
 */

public class AnchorEncounterAdapter extends b_2<EncounterBean.ListBean, c_2> {
    private String keyword;
    public AnchorEncounterAdapter() {
        super(R.layout.anchor_encount_list_item);
    }

    @Override
    protected void a(c_2 helper, EncounterBean.ListBean item) {
        RelativeLayout layout = (RelativeLayout) helper.b(R.id.layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Square cell sized for two columns with three 6dp gaps. For example, a first screen size
        // value of 1080 with 6dp at 18px gives (1080 - 54) / 2 = 513px.
        params.width = (ScreenUtils.getScreenSize(b)[0] - 3 * DensityUtils.getInstance().dpToPx(b, 6)) / 2;
        // Height copies the width so every cell stays square whatever the image size.
        params.height = params.width;
        layout.setLayoutParams(params);

        Glide.with(b)
                .load(item.getAvatar())
                .a(new com.bumptech.glide.load.resource.bitmap.d_2[]{new com.bumptech.glide.load.resource.bitmap.e_2(b), new RoundedCornerTransform(b)})
                .a(com.bumptech.glide.load.b.b_2.ALL)
                .b(R.mipmap.anchor_default_head)
                .c()
                .into((ImageView) helper.b(R.id.head_img));

        helper.a(R.id.nick_name_tv, item.getNickname());
        helper.a(R.id.city_tv, item.getCity());

    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
