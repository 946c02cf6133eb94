/*
 * Static dialog that shows the rule layout in MyDialogStyle and closes when the user taps outside
 * it.
 */
package com.welverex.sns.game.data.view;

import android.app.Dialog;
import android.content.Context;

import com.welverex.sns.R;

/**
 * 游戏规则说明
 */
public class RuleGameDialog extends Dialog {

    public RuleGameDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_game_rule);
        setCanceledOnTouchOutside(true);
    }
}
