package zhy.com.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HighLight (zhy.com.highlight, not served): a dimmed layer over the anchor with a
 * light cut out over each given view and its tip layout placed by the position callback.
 */
public class HighLight {

    private final Context context;
    private final List<Light> lights = new ArrayList<>();
    private ViewGroup anchor;
    private View layer;

    /**
     * Unlike the library, which anchors to the activity's content view by default, no anchor is
     * set here, so anchor(View) must come before show() or remove().
     */
    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight anchor(View anchor) {
        this.anchor = (ViewGroup) anchor;
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        Light light = new Light();
        light.viewId = viewId;
        light.layoutId = decorLayoutId;
        light.pos = onPosCallback;
        light.shape = lightShape;
        lights.add(light);
        return this;
    }

    /**
     * The layer has no touch handling here, so a tap neither removes it nor is held back from the
     * views under it, unlike the library's defaults.
     */
    public void show() {
        final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        FrameLayout frame = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                int save = canvas.saveLayer(null, null);
                canvas.drawColor(0xB0000000);
                for (Light light : lights) {
                    light.shape.shape(canvas, light.rect, clear);
                }
                canvas.restoreToCount(save);
                super.dispatchDraw(canvas);
            }
        };
        int[] origin = new int[2];
        int[] at = new int[2];
        anchor.getLocationInWindow(origin);
        for (Light light : lights) {
            View view = anchor.findViewById(light.viewId);
            view.getLocationInWindow(at);
            light.rect = new RectF(at[0] - origin[0], at[1] - origin[1],
                    at[0] - origin[0] + view.getWidth(), at[1] - origin[1] + view.getHeight());
            MarginInfo margin = new MarginInfo();
            light.pos.getPos(light.rect, margin);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) margin.leftMargin;
            lp.topMargin = (int) margin.topMargin;
            frame.addView(LayoutInflater.from(context).inflate(light.layoutId, frame, false), lp);
        }
        layer = frame;
        anchor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        anchor.removeView(layer);
    }

    /**
     * Places the tip layout beside the light's rectangle (in the anchor's coordinates).
     */
    public interface OnPosCallback {
        void getPos(RectF rect, MarginInfo marginInfo);
    }

    /**
     * Draws the light over the rectangle with the given clearing paint.
     */
    public interface LightShape {
        void shape(Canvas canvas, RectF rect, Paint paint);
    }

    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
    }

    private static class Light {
        int viewId;
        int layoutId;
        OnPosCallback pos;
        LightShape shape;
        RectF rect;
    }
}
