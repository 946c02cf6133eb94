/*
 * Binds a video grid with two row kinds. Type 0 rows load a cover with Glide and toggle a lock
 * label and a select checkbox, while type 1 upload rows are left exactly as inflated. isSelf and
 * editMode decide which overlays show.
 */
package com.welverex.sns.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.MyVideoItemBean;

import java.util.List;

/**
 * 我的视频: 类型 0 为视频, 类型 1 为上传占位; 编辑模式下显示选中状态
 */
public class MyVideoAdapter extends BaseMultiItemQuickAdapter<MyVideoItemBean, BaseViewHolder> {

    private final boolean isSelf;
    /**
     * A change reaches rows that are already bound only after the caller refreshes the adapter,
     * for example with notifyDataSetChanged.
     */
    private boolean editMode;

    public MyVideoAdapter(List<MyVideoItemBean> data, boolean isSelf) {
        super(data);
        this.isSelf = isSelf;
        addItemType(0, R.layout.my_video_list_item);
        addItemType(1, R.layout.my_video_upload_item);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyVideoItemBean item) {
        if (item.getItemType() == 1) {
            return;
        }
        Glide.with(mContext)
                .load(item.getImageUrl())
                .centerCrop()
                .into((ImageView) helper.getView(R.id.video_img));
        // 别人的视频未通过时盖上会员标记
        helper.getView(R.id.lock_tv).setVisibility(isSelf || "1".equals(item.getVideoStatus()) ? View.GONE : View.VISIBLE);
        CheckBox selectBox = helper.getView(R.id.select_cb);
        selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checked state is set on every bind, so a recycled row never keeps the tick of the
        // item it showed before.
        selectBox.setChecked(item.isSelect());
    }
}
