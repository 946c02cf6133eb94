/*
 * Binds album photos to album_list_item cells, loading each image with Glide and center-cropping
 * it into album_img.
 */
package com.welverex.sns.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.MyPhotoItemBean;

/**
 * 相册照片, 不可查看的照片盖上会员标记
 */
public class PhotoAdapter extends BaseQuickAdapter<MyPhotoItemBean, BaseViewHolder> {

    public PhotoAdapter() {
        super(R.layout.album_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyPhotoItemBean item) {
        Glide.with(mContext)
                .load(item.getImage_url())
                .centerCrop()
                .into((ImageView) helper.getView(R.id.album_img));
        // Only album_status "1" hides the lock label. Any other value, null included, leaves it
        // visible, because equals is called on the literal.
        helper.getView(R.id.lock_tv).setVisibility("1".equals(item.getAlbum_status()) ? View.GONE : View.VISIBLE);
    }
}
