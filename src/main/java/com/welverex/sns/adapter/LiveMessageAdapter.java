/*
 * Shows live messages as bare TextViews, one per message, and reuses the recycled view when one is
 * passed in. The item id is the position, and each row's text and color depend only on the message
 * type string.
 */
package com.welverex.sns.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverex.sns.bean.LiveIMMsg;

import java.util.List;

/**
 * 通话房间和游戏直播间的消息列表: 推荐话题 (type "2") 和功能提示 (type "3") 等, 见 LiveIMMsg
 */
public class LiveMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so after the caller changes this list, notifyDataSetChanged is needed
     * before getCount and getView see the change.
     */
    private final List<LiveIMMsg> messages;

    public LiveMessageAdapter(Context context, List<LiveIMMsg> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast on a recycled view holds because this adapter only ever returns TextViews.
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        LiveIMMsg message = messages.get(position);
        // 聊天 ("1") 和进场 ("4") 带上昵称
        boolean named = "1".equals(message.getType()) || "4".equals(message.getType());
        textView.setText(named ? message.getName() + "：" + message.getMessage() : message.getMessage());
        textView.setTextColor("3".equals(message.getType()) ? Color.parseColor("#FFD74B") : Color.WHITE);
        return textView;
    }
}
