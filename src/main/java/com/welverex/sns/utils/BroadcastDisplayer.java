package com.welverex.sns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.welverex.sns.bean.LotteryBroadCast;
import com.welverex.sns.bean.VideoCallBroadCast;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 以弹幕显示全站广播: 先在后台加载头像和礼物图片, 再交给 BroadcastDanmakuDrawer 绘制
 * (tag 1 送出者头像, 2 接收者头像, 3 礼物图标)
 */
public class BroadcastDisplayer {

    private final Context context;
    private final DanmakuView danmakuView;
    private final DanmakuContext danmakuContext;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BroadcastDisplayer(Context context, DanmakuView danmakuView) {
        this.context = context;
        this.danmakuView = danmakuView;
        danmakuContext = DanmakuContext.create();
        danmakuContext.setCacheStuffer(new BroadcastDanmakuDrawer(context), null);
        danmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
        danmakuView.start();
    }

    public void showVideoCall(final VideoCallBroadCast broadCast) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                show(broadCast, loadBitmap(broadCast.getFromUser().getAvatar()),
                        loadBitmap(broadCast.getToUser().getAvatar()),
                        loadBitmap(broadCast.getData().getGift_icon()));
            }
        });
    }

    public void showLottery(final LotteryBroadCast broadCast) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                show(broadCast, loadBitmap(broadCast.getFromUser().getAvatar()), null, null);
            }
        });
    }

    private Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Glide.with(context).load(url).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            return null;
        }
    }

    private void show(final Object broadCast, final Bitmap fromHead, final Bitmap toHead, final Bitmap gift) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, danmakuContext);
                danmaku.tag = broadCast;
                danmaku.setTag(1, fromHead);
                danmaku.setTag(2, toHead);
                danmaku.setTag(3, gift);
                danmaku.setTime(danmakuView.getCurrentTime());
                danmakuView.addDanmaku(danmaku);
            }
        });
    }
}
