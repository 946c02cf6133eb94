package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview, not served by a registry): draws a
 * rounded badge with a number or text over a corner of its target view, through the target's
 * overlay; a number of 0 or hide() takes it away.
 */
public class QBadgeView extends View implements Badge {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable badge = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            drawBadge(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    private View target;
    private String text;
    private int backgroundColor = 0xFFE84E40;
    private int gravity = Gravity.END | Gravity.TOP;
    private float textSize;
    private float padding;
    private float offsetX;
    private float offsetY;
    private boolean showShadow = true;

    public QBadgeView(Context context) {
        super(context);
        textSize = px(11, TypedValue.COMPLEX_UNIT_SP);
        padding = px(5, TypedValue.COMPLEX_UNIT_DIP);
        offsetX = offsetY = px(1, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float px(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    private Badge changed() {
        if (target != null) {
            target.invalidate();
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        text = badgeNum > 99 ? "99+" : badgeNum > 0 ? String.valueOf(badgeNum) : badgeNum < 0 ? "" : null;
        return changed();
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        text = badgeText;
        return changed();
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        return changed();
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundColor = color;
        return changed();
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textSize = isSpValue ? px(size, TypedValue.COMPLEX_UNIT_SP) : size;
        return changed();
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? px(padding, TypedValue.COMPLEX_UNIT_DIP) : padding;
        return changed();
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        return changed();
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? px(offsetX, TypedValue.COMPLEX_UNIT_DIP) : offsetX;
        this.offsetY = isDpValue ? px(offsetY, TypedValue.COMPLEX_UNIT_DIP) : offsetY;
        return changed();
    }

    /** A target shows one badge: binding replaces whatever badge a reused row's view still had. */
    @Override
    public Badge bindTarget(View view) {
        if (target != null) {
            target.getOverlay().remove(badge);
        }
        target = view;
        view.getOverlay().clear();
        view.getOverlay().add(badge);
        return changed();
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored, so the badge just disappears; the library can play a hiding
        // animation instead.
        setBadgeText(null);
    }

    private void drawBadge(Canvas canvas) {
        if (text == null || target == null) {
            return;
        }
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = text.isEmpty() ? padding * 2 : metrics.descent - metrics.ascent + padding;
        float width = Math.max(height, paint.measureText(text) + padding * 2);
        Rect bounds = new Rect();
        Gravity.apply(gravity, (int) width, (int) height, new Rect(0, 0, target.getWidth(), target.getHeight()),
                (int) offsetX, (int) offsetY, bounds, target.getLayoutDirection());
        paint.setColor(backgroundColor);
        if (showShadow) {
            paint.setShadowLayer(height / 10, 0, height / 10, 0x55000000);
        }
        canvas.drawRoundRect(new RectF(bounds), height / 2, height / 2, paint);
        paint.clearShadowLayer();
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
    }
}
