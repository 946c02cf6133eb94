/*
 * Keeps one RadioButton checked among those anywhere below this layout, not only direct children.
 * Buttons present when inflation finishes are found recursively and share one listener; a button
 * turning checked, by tap or by check, becomes the checked id, the previous button is unchecked
 * and the group listener hears the new id.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组, RadioButton 可以嵌套在子布局里
 */
public class XRadioGroup extends LinearLayout {

    private int checkedId = View.NO_ID;
    /**
     * Set while the group itself changes a button, so the shared child listener ignores those
     * changes instead of re-entering setCheckedId.
     */
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindButtons(this);
    }

    private void bindButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
                if (((RadioButton) child).isChecked()) {
                    // If several start checked, the last one found in depth-first order becomes
                    // the checked id.
                    checkedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    public void check(int id) {
        if (id == checkedId) {
            return;
        }
        View button = findViewById(id);
        if (button instanceof RadioButton) {
            protectFromCheckedChange = true;
            ((RadioButton) button).setChecked(true);
            protectFromCheckedChange = false;
        }
        // This runs even when no RadioButton has the id, so such an id still becomes the checked
        // id and is reported.
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        int previous = checkedId;
        checkedId = id;
        // Ids are compared before looking up the old button, so checking the current id again
        // neither unchecks it nor calls the listener.
        if (previous != View.NO_ID && previous != id) {
            View old = findViewById(previous);
            if (old instanceof RadioButton) {
                protectFromCheckedChange = true;
                ((RadioButton) old).setChecked(false);
                protectFromCheckedChange = false;
            }
        }
        if (onCheckedChangeListener != null && previous != id) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }
}
