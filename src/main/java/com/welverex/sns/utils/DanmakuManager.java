package com.welverex.sns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.welverex.sns.R;
import com.welverex.sns.game.data.view.DanmakuHelper;

import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 直播间弹幕: 头像和 "昵称：内容", 头像在后台加载好后再显示
 */
public class DanmakuManager {

    private final Context context;
    private final DanmakuHelper<Item> helper;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DanmakuManager(final Context context, DanmakuView danmakuView) {
        this.context = context;
        helper = new DanmakuHelper<>(danmakuView, new DanmakuHelper.DanmakuCache() {
            @Override
            public ViewCacheStuffer.ViewHolder onCreateViewHolder(int viewType) {
                return new DanmakuHelper.BaseDanmakuViewHolder(View.inflate(context, R.layout.danmaku_item, null)) {
                    @Override
                    public void onBind(Object item) {
                        ((ImageView) itemView.findViewById(R.id.danmaku_head_img)).setImageBitmap(((Item) item).head);
                        ((TextView) itemView.findViewById(R.id.danmaku_content_tv)).setText(((Item) item).text);
                    }
                };
            }
        });
    }

    public void addDanmaku(final String avatar, final String nickname, final String msg) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap head = null;
                try {
                    head = Glide.with(context).load(avatar).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (Exception e) {
                    // 头像加载失败时只显示文字
                }
                final Item item = new Item(head, nickname + "：" + msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        helper.addDanmaku(item);
                    }
                });
            }
        });
    }

    private static class Item {
        final Bitmap head;
        final String text;

        Item(Bitmap head, String text) {
            this.head = head;
            this.text = text;
        }
    }
}
