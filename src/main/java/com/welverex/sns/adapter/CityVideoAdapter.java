/*
 * Binds short-video feed rows with a thumbnail, the author's avatar, a looping autoplay video, a
 * grade badge, counters, and the like and follow states. The video view fades the thumbnail and
 * play icon in or out in response to MediaPlayer info events. Child views are registered for the
 * base adapter's child-click callback. The update methods write new values into the bound bean and
 * rebind from that position, so convert redraws the row.
 */
package com.welverex.sns.adapter;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.MyApplication;
import com.welverex.sns.R;
import com.welverex.sns.bean.CityVideoBean;
import com.welverex.sns.view.GradeView;
import com.welverex.sns.view.TextureVideoView;

public class CityVideoAdapter extends BaseQuickAdapter<CityVideoBean, BaseViewHolder> {

    public CityVideoAdapter() {
        super(R.layout.city_video_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, CityVideoBean item) {
        Glide.with(mContext)
                .load(item.getImage_url())
                .into((ImageView) helper.getView(R.id.img_thumb));

        Glide.with(mContext)
                .load(item.getAvatar())
                .into((ImageView) helper.getView(R.id.head_img));
        TextureVideoView textureView = (TextureVideoView) helper.getView(R.id.texture_view);
        // Setup runs only while the view is not playing, so a rebind from one of the update
        // methods leaves a running video untouched.
        if (!textureView.isPlaying()) {
            textureView.setVideoURI(Uri.parse(item.getVideo_url()));
            textureView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts once the source is prepared, and the player loops so the
                    // clip repeats.
                    textureView.start();
                    mp.setLooping(true);
                }
            });
            textureView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // When the player is not playing, the thumbnail and play icon fade back in;
                    // otherwise both fade out to uncover the video.
                    if (!mp.isPlaying()) {
                        helper.getView(R.id.img_thumb).animate()
                                .alpha(1f)
                                .start();

                        helper.getView(R.id.img_play).animate()
                                .alpha(1f)
                                .start();
                    } else {
                        helper.getView(R.id.img_play).animate()
                                .alpha(0f)
                                .start();

                        helper.getView(R.id.img_thumb).animate()
                                .alpha(0f)
                                .start();
                    }
                    // Returning false reports the info event as unhandled.
                    return false;
                }
            });
        }

        final GradeView gradeView = helper.getView(R.id.grade_view);
        // user_type "2" passes true to setGrade along with the level.
        gradeView.setGrade("2".equals(item.getUser_type()), item.getLevel());

        helper.setText(R.id.tv_name, item.getNickname());
        helper.setText(R.id.tv_comments, item.getComment_num());
        helper.setText(R.id.tv_share, item.getShare_num());
        helper.setText(R.id.tv_love, item.getLove_num());
        helper.setText(R.id.tv_click, item.getClick_num());

        // Only is_love "1" picks the filled heart. The icon sits above the love count and needs
        // explicit bounds for setCompoundDrawables.
        if (item.getIs_love().equals("1")) {
            Drawable drawable = MyApplication.getContext().getResources().getDrawable(R.mipmap.heart_icon_p);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) helper.getView(R.id.tv_love)).setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = MyApplication.getContext().getResources().getDrawable(R.mipmap.heart_icon_n);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) helper.getView(R.id.tv_love)).setCompoundDrawables(null, drawable, null, null);
        }

        // is_attention "1" gives the follow button the black circle background; any other value
        // gives the red one.
        if (item.getIs_attention().equals("1")) {
            ((ImageView) helper.getView(R.id.iv_attention)).setBackground(MyApplication.getContext().getResources().getDrawable(R.drawable.circle_big_black));
        } else {
            ((ImageView) helper.getView(R.id.iv_attention)).setBackground(MyApplication.getContext().getResources().getDrawable(R.drawable.circle_big_red));
        }

        // These ids are reported to the base adapter's item-child click listener, where the host
        // decides what each click does.
        helper.addOnClickListener(R.id.head_img);
        helper.addOnClickListener(R.id.iv_attention);
        helper.addOnClickListener(R.id.tv_love);
        helper.addOnClickListener(R.id.tv_comments);
        helper.addOnClickListener(R.id.tv_share);
        helper.addOnClickListener(R.id.tv_click);
        helper.addOnClickListener(R.id.tv_call_video);
    }

    /**
     * Stores the new follow state and rebinds from position, passing the whole list size as the
     * count.
     */
    public void updateAttention(int position,String state)
    {
        getData().get(position).setIs_attention(state);
        notifyItemRangeChanged(position,getData().size());
    }

    /**
     * isLove is stored as the loved flag, where only "1" shows the filled heart on rebind.
     */
    public void updateLove(int position,String loveNum,String isLove)
    {
        // The count and the flag are both written before the rebind, so the row shows a matching
        // heart and number.
        getData().get(position).setLove_num(loveNum);
        getData().get(position).setIs_love(isLove);
        notifyItemRangeChanged(position,getData().size());
    }

    /**
     * Like updateAttention, this and updateShareNum write into the list's bean and rely on
     * rebinding from position for the row to show the new count.
     */
    public void updateCommentNum(int position,String number)
    {
        getData().get(position).setComment_num(number);
        notifyItemRangeChanged(position,getData().size());
    }

    public void updateShareNum(int position,String shareNum)
    {
        getData().get(position).setShare_num(shareNum);
        notifyItemRangeChanged(position,getData().size());
    }
}
