/*
 * Shows recharge packages in a grid, each cell with an optional short tag, a coin count, bonus
 * texts, a price and a selected or unselected look. Cells are recycled through a holder kept in
 * the view tag. The optional parts set visibility in both branches, so a reused cell drops the
 * previous package's state. The adapter keeps the caller's list and reads each package's checked
 * flag on bind, so a selection shows once the grid redraws.
 */
package com.welverex.sns.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welverex.sns.R;
import com.welverex.sns.bean.ChargePackageBean;
import com.welverex.sns.view.LeanTextView;

import java.util.List;

/**
 * 充值套餐
 */

public class ChargePackageAdapter extends BaseAdapter {
    private List<ChargePackageBean.ListBean> packages;
    /**
     * Kept for resolving the selected price color in getView.
     */
    private Context context;
    private LayoutInflater inflater;

    public ChargePackageAdapter(Context context, List<ChargePackageBean.ListBean> packages) {
        this.context = context;
        this.packages = packages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, while getItem and getView still read the list directly.
        return packages == null ? 0 : packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargePackageViewHolder viewHolder;
        if (convertView == null) {
            // A new cell is inflated and its views are looked up once; the holder then rides in
            // the tag for reuse.
            convertView = inflater.inflate(R.layout.charge_package_grid_item, null);
            viewHolder = new ChargePackageViewHolder();
            viewHolder.background = convertView.findViewById(R.id.bg_layout);
            viewHolder.flagText = convertView.findViewById(R.id.flag_tv);
            viewHolder.flagImage = convertView.findViewById(R.id.flag_img);
            viewHolder.goldNumText = (TextView) convertView.findViewById(R.id.gold_num_tv);
            viewHolder.sendGoldNumText = (TextView) convertView.findViewById(R.id.send_gold_num_tv);
            viewHolder.vipSendGoldNumText = (TextView) convertView.findViewById(R.id.vip_send_gold_num_tv);
            viewHolder.sumText = (TextView) convertView.findViewById(R.id.sum_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChargePackageViewHolder) convertView.getTag();
        }
        ChargePackageBean.ListBean item = packages.get(position);
        String tag = "";
        // A tag is shown cut to its first two characters. For example, "超值推荐" becomes "超值",
        // while a tag of one or two characters is shown whole.
        if (!TextUtils.isEmpty(item.getTag())) {
            tag = item.getTag().substring(0, Math.min(2, item.getTag().length()));
        }
        // Flag text and flag image are shown or hidden together, and both are hidden when the
        // package has no tag.
        if (TextUtils.isEmpty(tag)) {
            viewHolder.flagText.setVisibility(View.GONE);
            viewHolder.flagImage.setVisibility(View.GONE);
        } else {
            viewHolder.flagText.setVisibility(View.VISIBLE);
            viewHolder.flagImage.setVisibility(View.VISIBLE);
            viewHolder.flagText.setText(tag);
        }
        viewHolder.goldNumText.setText(item.getCoin());
        // Each bonus line is hidden when its description is empty or null, so a cell without
        // bonuses shows only coins and price.
        if (!TextUtils.isEmpty(item.getDesc())) {
            viewHolder.sendGoldNumText.setText(item.getDesc());
            viewHolder.sendGoldNumText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sendGoldNumText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getVip_desc())) {
            viewHolder.vipSendGoldNumText.setText(item.getVip_desc());
            viewHolder.vipSendGoldNumText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipSendGoldNumText.setVisibility(View.GONE);
        }
        // The price gets a yuan sign prefix, so money "30" shows "¥30".
        viewHolder.sumText.setText("¥" + item.getMoney());

        // Both branches set the background and the price color together, so a recycled cell never
        // mixes the selected background with the gray price.
        if (item.isChecked()) {
            viewHolder.background.setBackgroundResource(R.mipmap.charge_package_grid_item_bg_select);
            viewHolder.sumText.setTextColor(ContextCompat.getColor(context, R.color.cFF4636));
        } else {
            viewHolder.background.setBackgroundResource(R.mipmap.charge_package_grid_item_bg);
            viewHolder.sumText.setTextColor(Color.parseColor("#A4A4A4"));
        }

        return convertView;
    }

    /**
     * Holds one cell's views so that getView looks them up only when a cell is first inflated.
     */
    class ChargePackageViewHolder {
        RelativeLayout background;
        LeanTextView flagText;
        ImageView flagImage;
        TextView goldNumText, sendGoldNumText, vipSendGoldNumText, sumText;
    }
}
