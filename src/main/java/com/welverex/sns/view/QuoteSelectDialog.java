/*
 * Lets the user pick a per-minute price between min and max coins on a wheel, each entry labelled
 * with the coin count and its converted amount; the listener hears each wheel change and,
 * separately, the confirm tap.
 */
package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.welverex.sns.R;

/**
 * 选择每分钟报价 (min 到 max 金币), 每项附带按兑换比例折算的金额
 */
public class QuoteSelectDialog extends Dialog {

    private OnQuoteSelectListener listener;

    public QuoteSelectDialog(Context context, int themeResId, final int min, int max, int ratio) {
        super(context, themeResId);
        setContentView(R.layout.dialog_quote_select);
        NumberPicker picker = findViewById(R.id.quote_picker);
        // One label per whole coin value, inclusive: e.g. min 10, max 20, ratio 10 gives 11
        // labels, the first formatted with 10 and 1.0.
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(R.string.quote_item_text, min + i, (min + i) / (float) ratio);
        }
        // The wheel's values are indices 0..n-1 into labels; min is added back on change, so index
        // 3 with min 10 reports "13".
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // onSelected fires only on a change, so confirming without moving the wheel
                    // sends no value before onConfirm.
                    listener.onSelected(String.valueOf(min + newVal));
                }
            }
        });
        findViewById(R.id.quote_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setOnQuoteSelectListener(OnQuoteSelectListener listener) {
        this.listener = listener;
    }

    public interface OnQuoteSelectListener {
        void onSelected(String value);

        void onConfirm();
    }
}
