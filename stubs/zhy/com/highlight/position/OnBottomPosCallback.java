package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/**
 * Stand-in for HighLight's position callback (zhy.com.highlight, not served): the tip goes below
 * the light, offset pixels down.
 */
public class OnBottomPosCallback implements HighLight.OnPosCallback {

    private final float offset;

    public OnBottomPosCallback(float offset) {
        this.offset = offset;
    }

    @Override
    public void getPos(RectF rect, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = rect.left;
        marginInfo.topMargin = rect.bottom + offset;
    }
}
