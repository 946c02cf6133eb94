/*
 * Wraps a DanmakuView to show scrolling danmaku drawn by custom views. The constructor creates a
 * DanmakuContext and installs the given DanmakuCache as its cache stuffer. It then prepares the
 * view with a parser that yields an empty set and starts it, so all content comes from addDanmaku.
 * Each added item becomes a right-to-left scrolling danmaku whose tag is the item itself. When the
 * library renders it, DanmakuCache.onBindViewHolder hands that tag to the holder's onBind.
 */
package com.welverex.sns.game.data.view;

import android.text.TextPaint;
import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 以自定义 View 显示的弹幕: 每条弹幕的 tag 是加入的条目, 由 DanmakuCache 创建的 holder 绑定显示
 */
public class DanmakuHelper<T> {

    private final DanmakuView danmakuView;
    private final DanmakuContext danmakuContext;

    public DanmakuHelper(DanmakuView danmakuView, DanmakuCache cache) {
        this.danmakuView = danmakuView;
        danmakuContext = DanmakuContext.create();
        danmakuContext.setCacheStuffer(cache, null);
        danmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
        danmakuView.start();
    }

    public void addDanmaku(T item) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, danmakuContext);
        danmaku.tag = item;
        // Timed at the view's current time, so the danmaku enters the screen right away instead of
        // at a later point on the timeline.
        danmaku.setTime(danmakuView.getCurrentTime());
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * 自定义样式的弹幕条目, 显示内容在 tag 里, 文字传空串
     */
    public static class DanmakuItem<D> {

        private D tag;

        /**
         * The text argument is ignored; only the tag set through setTag is kept.
         */
        public DanmakuItem(String text) {
        }

        public D getTag() {
            return tag;
        }

        public void setTag(D tag) {
            this.tag = tag;
        }
    }

    /**
     * 按弹幕类型创建 holder, 绑定时把弹幕的条目交给 holder
     */
    public abstract static class DanmakuCache extends ViewCacheStuffer<ViewCacheStuffer.ViewHolder> {

        /**
         * Subclasses still create the holders. The cast here requires every holder they create to
         * extend BaseDanmakuViewHolder.
         */
        @Override
        public void onBindViewHolder(int viewType, ViewCacheStuffer.ViewHolder viewHolder, BaseDanmaku danmaku,
                                     AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint paint) {
            ((BaseDanmakuViewHolder) viewHolder).onBind(danmaku.tag);
        }
    }

    public abstract static class BaseDanmakuViewHolder extends ViewCacheStuffer.ViewHolder {

        public BaseDanmakuViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(Object item);
    }
}
