/*
 * A small, centred label with white text that shows "Lv" followed by the given level, using one
 * background colour for anchors and another for ordinary users.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 等级标识: 主播和用户颜色不同
 */
public class GradeView extends TextView {

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
    }

    public void setGrade(boolean isAnchor, String level) {
        setBackgroundColor(isAnchor ? 0xFFFF6FA5 : 0xFF4A90E2);
        setText("Lv" + level);
    }
}
