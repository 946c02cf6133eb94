/*
 * View holder for one win danmaku. It inflates danmaku_item once in its constructor, and onBind
 * takes the GameWinBean from the item's tag to set the head bitmap and the formatted win text.
 */
package com.welverex.sns.game.data.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.sns.R;
import com.welverex.sns.game.data.bean.GameWinBean;

/**
 * 中奖弹幕: 头像和 "恭喜 xx 赢得 xx 金币"
 */
public class DanmakuGameWinStyle extends DanmakuHelper.BaseDanmakuViewHolder {

    private final ImageView headImage;
    private final TextView contentText;

    public DanmakuGameWinStyle(Context context) {
        super(View.inflate(context, R.layout.danmaku_item, null));
        headImage = itemView.findViewById(R.id.danmaku_head_img);
        contentText = itemView.findViewById(R.id.danmaku_content_tv);
    }

    @Override
    public void onBind(Object item) {
        // Expects item to be a DanmakuItem whose tag is a GameWinBean, so the DanmakuHelper using
        // this style must be fed exactly those; anything else fails the casts.
        GameWinBean win = (GameWinBean) ((DanmakuHelper.DanmakuItem) item).getTag();
        headImage.setImageBitmap(win.getBitmap());
        contentText.setText(itemView.getContext().getString(R.string.game_win_danmaku_text,
                win.getNickname(), win.getWin_money()));
    }
}
