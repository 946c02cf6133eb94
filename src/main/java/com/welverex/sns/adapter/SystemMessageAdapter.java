/*
 * Binds system messages to system_message_item rows: the content, a time formatted by
 * ElapsedTimeFormatter, and a jump entry that shows only when the message has a uri. Taps on
 * rl_jump go to the base adapter's child click listener.
 */
package com.welverex.sns.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.refoctbean.SystemMessageDetailBean;
import com.welverex.sns.utils.ElapsedTimeFormatter;

import java.util.List;

/**
 * 系统消息adapter, 带 uri 的消息显示跳转入口 rl_jump
 */
public class SystemMessageAdapter extends BaseQuickAdapter<SystemMessageDetailBean, BaseViewHolder> {
    public SystemMessageAdapter(List<SystemMessageDetailBean> data, Activity activity) {
        super(R.layout.system_message_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemMessageDetailBean item) {
        helper.setText(R.id.content_tv, item.getContent());
        // create_at must be a numeric string. A null or non-numeric value makes Long.parseLong
        // throw NumberFormatException, and the bind does not finish.
        helper.setText(R.id.time_tv, ElapsedTimeFormatter.getInstance().formatTime(Long.parseLong(item.getCreate_at())));
        helper.setText(R.id.uri_text_tv, item.getUri_text());
        helper.getView(R.id.rl_jump).setVisibility(TextUtils.isEmpty(item.getUri()) ? View.GONE : View.VISIBLE);
        helper.addOnClickListener(R.id.rl_jump);
    }
}
