/*
 * Feeds an AdapterView with recharge notices, each row showing a nickname, an action word and a
 * description. Row views are recycled through a holder stored in the view tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.welverex.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverex.sns.R;
import com.welverex.sns.bean.ChargeNoticeBean;

import java.util.List;

/**
 * 余额界面充值公告
 */

public class ChargeNoticeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, and a null list makes getCount return 0.
     */
    private List<ChargeNoticeBean.ListBean> notices;

    public ChargeNoticeAdapter(Context context, List<ChargeNoticeBean.ListBean> notices) {
        inflater = LayoutInflater.from(context);
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeNoticeViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.charge_notice_item, null);
            viewHolder = new ChargeNoticeViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.type_tv);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content_tv);

            convertView.setTag(viewHolder);
        }else {
            // A reused view already carries its holder, so only the texts below are reset.
            viewHolder = (ChargeNoticeViewHolder) convertView.getTag();
        }
        ChargeNoticeBean.ListBean item = notices.get(position);
        viewHolder.nameText.setText(item.getNickname());
        viewHolder.contentText.setText(item.getDesc());
        // Type "vip" reads "开通" (open), and every other type, null included, reads "充值"
        // (recharge).
        if ("vip".equals(item.getType())) {
            viewHolder.typeText.setText("开通");
        } else {
            viewHolder.typeText.setText("充值");
        }

        return convertView;
    }

    /**
     * Caches the three TextViews of one row so that rebinding skips view lookups.
     */
    class ChargeNoticeViewHolder {
        TextView nameText, typeText, contentText;
    }
}
