/*
 * Dialog that lists game history. The constructor sets the layout and a vertical RecyclerView
 * backed by one HistryAdapter. setHisListChange passes a list of winner strings to that adapter.
 */
package com.welverex.sns.game.data.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welverex.sns.R;
import com.welverex.sns.game.data.adapter.HistryAdapter;

import java.util.List;

/**
 * 牌局历史: 每行一局, 标出赢的一方
 */
public class LiveGameHisDialog extends Dialog {

    private final HistryAdapter adapter;

    public LiveGameHisDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_game_history);
        RecyclerView list = findViewById(R.id.game_history_rv);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new HistryAdapter(context);
        list.setAdapter(adapter);
    }

    /**
     * Can be called any number of times while the dialog exists, because the adapter is created
     * once in the constructor.
     */
    public void setHisListChange(List<String> history) {
        adapter.setDataList(history);
    }
}
