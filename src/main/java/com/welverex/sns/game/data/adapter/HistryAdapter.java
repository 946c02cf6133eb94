/*
 * Shows past round results in a RecyclerView, one row per string in the adapter's own list. Each
 * row has three role icons. All three start as the lose image, and the icon matching the row's
 * value ("1", "2" or "3") switches to the win image. Any other value leaves all three as lose.
 * Only the first row shows the new marker. setDataList replaces the whole list and redraws every
 * row.
 */
package com.welverex.sns.game.data.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.sns.R;

import java.util.ArrayList;
import java.util.List;

public class HistryAdapter extends RecyclerView.Adapter<HistryAdapter.ViewHolder> {

    private Context context;
    /**
     * The adapter owns this list and setDataList copies into it, so later changes to the caller's
     * list do not show up. It starts empty, so getItemCount returns 0 before any data arrives.
     */
    private List<String> data = new ArrayList<>();

    public HistryAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public HistryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.game_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistryAdapter.ViewHolder holder, int position) {
        // Both branches set visibility because holders are recycled. INVISIBLE keeps the marker's
        // space in the row, unlike GONE.
        if (position == 0) {
            holder.gameHistoryItemNew.setVisibility(View.VISIBLE);
        } else {
            holder.gameHistoryItemNew.setVisibility(View.INVISIBLE);
        }
        // Resets all three icons first, since a recycled holder may still show a previous row's
        // win image.
        holder.gameHistoryItemRole1.setImageResource(R.mipmap.icon_game_history_lose);
        holder.gameHistoryItemRole2.setImageResource(R.mipmap.icon_game_history_lose);
        holder.gameHistoryItemRole3.setImageResource(R.mipmap.icon_game_history_lose);
        if (data != null && data.size() > 0) {
            switch (data.get(position)) {
                case "1":
                    holder.gameHistoryItemRole1.setImageResource(R.mipmap.icon_game_history_win);
                    break;
                case "2":
                    holder.gameHistoryItemRole2.setImageResource(R.mipmap.icon_game_history_win);
                    break;
                case "3":
                    holder.gameHistoryItemRole3.setImageResource(R.mipmap.icon_game_history_win);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setDataList(List<String> data) {
        // Clears, then copies. Passing null throws from addAll after the list is already emptied.
        // notifyDataSetChanged rebinds every row.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's four views once, when the row is inflated, so binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView gameHistoryItemNew;
        ImageView gameHistoryItemRole1;
        ImageView gameHistoryItemRole2;
        ImageView gameHistoryItemRole3;

        public ViewHolder(View itemView) {
            super(itemView);
            gameHistoryItemNew = itemView.findViewById(R.id.game_history_item_new);
            gameHistoryItemRole1 = itemView.findViewById(R.id.game_history_item_role1);
            gameHistoryItemRole2 = itemView.findViewById(R.id.game_history_item_role2);
            gameHistoryItemRole3 = itemView.findViewById(R.id.game_history_item_role3);
        }
    }
}
