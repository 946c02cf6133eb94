/*
 * Feeds online-user avatars to a RecyclerView. setData swaps the whole list and refreshes every
 * row. Each row is the inflated item_online_user view itself, used directly as the ImageView that
 * Glide loads the avatar into.
 */
package com.welverex.sns.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welverex.sns.R;
import com.welverex.sns.bean.OnlinUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间在线用户头像
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    /**
     * Never null: the list starts empty and setData swaps a null argument for a new empty list, so
     * getItemCount needs no check.
     */
    private List<OnlinUserBean> users = new ArrayList<>();

    public void setData(List<OnlinUserBean> data) {
        users = data == null ? new ArrayList<OnlinUserBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext()).load(users.get(position).getAvatar())
                .placeholder(R.mipmap.anchor_default_head).into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        ViewHolder(View itemView) {
            super(itemView);
            // item_online_user must have an ImageView as its root, or this cast throws
            // ClassCastException.
            avatar = (ImageView) itemView;
        }
    }
}
