/*
 * Draws broadcast danmaku items for the danmaku library. It inflates a layout, fills it from the
 * item's tag and paints a bitmap of that view onto the library's canvas. VideoCallBroadCast tags
 * use a layout with two users, grades, a VIP flag and an optional gift image; LotteryBroadCast
 * tags show a name, note and prize. measure builds and fills the view and stores its size on the
 * item. drawDanmaku measures again so the shared view fields match the item being drawn, sets the
 * bitmaps held in the item's numbered tags, and copies the view's drawing cache to the canvas.
 * Both methods are synchronized because they share one set of view fields.
 */
package com.welverex.sns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.sns.R;
import com.welverex.sns.bean.LotteryBroadCast;
import com.welverex.sns.bean.VideoCallBroadCast;
import com.welverex.sns.view.CircleImageView;
import com.welverex.sns.view.GradeView;

class BroadcastDanmakuDrawer extends master.flame.danmaku.danmaku.model.android.BaseCacheStuffer {

    private LayoutInflater inflater;
    private Handler handler;
    private Context context;

    /**
     * Hold the most recently measured item; every measure call replaces them, so they are only
     * valid until the next call.
     */
    private View view;
    private ImageView giftImg;
    private CircleImageView userHeadImg, anchorHeadImg, headImg;
    private ImageView vipFlagImg;
    private TextView userNickName, anchorNickName, nameTv, noteTv, prizeTv;
    private TextView contentTv;
    private GradeView anchorGradeView, userGradeView;

    public BroadcastDanmakuDrawer(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = new Handler();
    }

    /**
     * Inflates a new layout on each call and fills its text, visibility and grades. Any exception,
     * such as a null user or data object, is printed, and the item keeps its earlier paint size.
     */
    @Override
    public synchronized void measure(master.flame.danmaku.danmaku.model.BaseDanmaku danmu, TextPaint paint, boolean fromWorkerThread) {
        try {
            if (danmu.tag instanceof VideoCallBroadCast) {
                VideoCallBroadCast mBroadcast = (VideoCallBroadCast) danmu.tag;
                view = inflater.inflate(R.layout.video_call_broadcast_layout, null);
                userHeadImg = (CircleImageView) view.findViewById(R.id.user_head_img);
                anchorHeadImg = (CircleImageView) view.findViewById(R.id.anchor_head_img);
                vipFlagImg = (ImageView) view.findViewById(R.id.vip_flag_img);
                userNickName = (TextView) view.findViewById(R.id.user_nick_name);
                anchorNickName = (TextView) view.findViewById(R.id.anchor_nick_name);
                contentTv = (TextView) view.findViewById(R.id.content_tv);
                giftImg = (ImageView) view.findViewById(R.id.gift_img);
                userGradeView = (GradeView) view.findViewById(R.id.user_grade_view);
                anchorGradeView = (GradeView) view.findViewById(R.id.anchor_grade_view);
                String broadcastType = mBroadcast.getData().getBroadcast_type();
                String note = mBroadcast.getData().getNote();
                userNickName.setText(mBroadcast.getFromUser().getNickname());
                anchorNickName.setText(mBroadcast.getToUser().getNickname());
                contentTv.setText(note);
                // Broadcast type "2" shows the gift image; any other value hides it.
                if ("2".equals(broadcastType)) {
                    giftImg.setVisibility(View.VISIBLE);
                } else {
                    giftImg.setVisibility(View.GONE);
                }

                String isSvip = mBroadcast.getFromUser().getIs_svip();
                String isVip = mBroadcast.getFromUser().getIs_vip();
                // SVIP takes precedence over VIP. The user grade is shown only when neither flag
                // is "1" and the level is not empty.
                if ("1".equals(isSvip)) {
                    vipFlagImg.setVisibility(View.VISIBLE);
                    vipFlagImg.setImageResource(R.mipmap.super_vip_flag);
                } else if ("1".equals(isVip)) {
                    vipFlagImg.setVisibility(View.VISIBLE);
                    vipFlagImg.setImageResource(R.mipmap.vip_flag);
                } else {
                    vipFlagImg.setVisibility(View.GONE);
                    String userLevel = mBroadcast.getFromUser().getLevel();
                    if (!TextUtils.isEmpty(userLevel)) {
                        userGradeView.setVisibility(View.VISIBLE);
                        userGradeView.setGrade(false, mBroadcast.getFromUser().getLevel());
                    }
                }

                // Anchor grades are drawn with true and user grades with false as the first
                // argument of setGrade.
                String anchorLevel = mBroadcast.getToUser().getLevel();
                if (!TextUtils.isEmpty(anchorLevel)) {
                    anchorGradeView.setVisibility(View.VISIBLE);
                    anchorGradeView.setGrade(true, mBroadcast.getToUser().getLevel());
                }
            } else if (danmu.tag instanceof LotteryBroadCast) {
                LotteryBroadCast mBroadcast = (LotteryBroadCast) danmu.tag;
                view = inflater.inflate(R.layout.lottery_broadcast_layout, null);
                headImg = (CircleImageView) view.findViewById(R.id.head_img);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                noteTv = (TextView) view.findViewById(R.id.note_tv);
                prizeTv = (TextView) view.findViewById(R.id.prize_tv);
                String nameStr = mBroadcast.getFromUser().getNickname();
                String noteStr = mBroadcast.getData().getNote();
                String prizeStr = mBroadcast.getData().getPrize();
                nameTv.setText(nameStr);
                noteTv.setText(noteStr);
                prizeTv.setText(prizeStr);
            }
            // 0 is an UNSPECIFIED MeasureSpec, so the view takes its natural size. The library
            // uses paintWidth and paintHeight to reserve space for the item.
            view.measure(0, 0);
            danmu.paintWidth = view.getMeasuredWidth();
            danmu.paintHeight = view.getMeasuredHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No cache is kept between items, so there is nothing to release.
     */
    @Override
    public void clearCaches() {

    }

    /**
     * Rebuilds the view for this item before filling it; the paint argument of measure is passed
     * as null because measure does not read it. Exceptions are printed and the item is simply not
     * drawn.
     */
    @Override
    public synchronized void drawDanmaku(master.flame.danmaku.danmaku.model.BaseDanmaku danmuku, Canvas canvas,
                            float left, float top, boolean fromWorkerThread,
                            master.flame.danmaku.danmaku.model.android.AndroidDisplayer.DisplayerConfig displayer) {
        try {
            // The view and its child fields hold the item measured last, which may be another one:
            // they are built again for this item.
            measure(danmuku, null, fromWorkerThread);

            if (danmuku.tag instanceof VideoCallBroadCast) {
                VideoCallBroadCast mBroadcast = (VideoCallBroadCast) danmuku.tag;

                // Tags 1, 2 and 3 are read as the sender avatar, receiver avatar and gift icon. A
                // missing tag gives null, and the matching ImageView shows no image.
                Bitmap fromHeadBmp = (Bitmap) danmuku.getTag(1);
                Bitmap toHeadBmp = (Bitmap) danmuku.getTag(2);
                Bitmap giftBmp = (Bitmap) danmuku.getTag(3);
                mBroadcast.getFromUser().getAvatar();
                mBroadcast.getToUser().getAvatar();

                String fromUserName = mBroadcast.getFromUser().getNickname();
                String toUserName = mBroadcast.getToUser().getNickname();
                String broadcastType = mBroadcast.getData().getBroadcast_type();
                String note = mBroadcast.getData().getNote();
                mBroadcast.getData().getGift_icon();

                if ("2".equals(broadcastType)) {
                    giftImg.setVisibility(View.VISIBLE);
                    giftImg.setImageBitmap(giftBmp);
                } else {
                    giftImg.setVisibility(View.GONE);
                }
                userHeadImg.setImageBitmap(fromHeadBmp);
                anchorHeadImg.setImageBitmap(toHeadBmp);
                userNickName.setText(fromUserName);
                anchorNickName.setText(toUserName);
                contentTv.setText(note);

                // Drawn at the canvas origin; the left and top arguments are not applied here.
                Bitmap tmp = getViewBitmap(view);
                canvas.drawBitmap(tmp, 0.0F, 0.0F, new Paint());

                // The view bitmap and the tag bitmaps are recycled after this draw, so a tag
                // bitmap is good for one draw only.
                if (tmp != null) {
                    tmp.recycle();
                }

                if (fromHeadBmp != null)
                    fromHeadBmp.recycle();

                if (toHeadBmp != null)
                    toHeadBmp.recycle();

                if (giftBmp != null)
                    giftBmp.recycle();
            } else if (danmuku.tag instanceof LotteryBroadCast) {
                LotteryBroadCast mBroadcast = (LotteryBroadCast) danmuku.tag;

                // Lottery items read only tag 1, the sender avatar.
                Bitmap fromHeadBmp = (Bitmap) danmuku.getTag(1);
                String fromUserName = mBroadcast.getFromUser().getNickname();
                String noteStr = mBroadcast.getData().getNote();
                String prizeStr = mBroadcast.getData().getPrize();

                headImg.setImageBitmap(fromHeadBmp);
                nameTv.setText(fromUserName);
                noteTv.setText(noteStr);
                prizeTv.setText(prizeStr);

                Bitmap tmp = getViewBitmap(view);
                canvas.drawBitmap(tmp, 0.0F, 0.0F, new Paint());

                if (tmp != null) {
                    tmp.recycle();
                }

                if (fromHeadBmp != null)
                    fromHeadBmp.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures with UNSPECIFIED in both directions, lays the view out at that size and builds its
     * drawing cache. It returns the view's own cache bitmap rather than a new copy.
     */
    public Bitmap getViewBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

}
