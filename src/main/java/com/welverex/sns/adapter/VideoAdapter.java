/*
 * Binds video covers to album_list_item cells, the same layout the photo grid uses, loading each
 * cover with Glide center-cropped into album_img.
 */
package com.welverex.sns.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.MyVideoItemBean;

/**
 * 个人主页的视频封面, 不可播放的视频盖上会员标记
 */
public class VideoAdapter extends BaseQuickAdapter<MyVideoItemBean, BaseViewHolder> {

    public VideoAdapter() {
        super(R.layout.album_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyVideoItemBean item) {
        Glide.with(mContext)
                .load(item.getImageUrl())
                .centerCrop()
                .into((ImageView) helper.getView(R.id.album_img));
        // Only videoStatus "1" hides the lock label. Any other value, null included, keeps it
        // shown, because equals runs on the literal.
        helper.getView(R.id.lock_tv).setVisibility("1".equals(item.getVideoStatus()) ? View.GONE : View.VISIBLE);
    }
}
