/*
 * Draws its text rotated 45 degrees about the view's centre; save and restore keep the rotation
 * from reaching anything drawn on the same canvas afterwards.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 角标文字: 整体旋转 45 度, 放在卡片右上角显示
 */
public class LeanTextView extends TextView {

    public LeanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(45, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
