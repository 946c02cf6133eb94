/*
 * A Glide transformation that redraws a bitmap with rounded corners, the radius given in dp and
 * turned into pixels once using the screen density.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角变换, 圆角半径以 dp 计, 默认 4dp
 */
public class RoundedCornerTransform extends BitmapTransformation {

    private final float radius;

    public RoundedCornerTransform(Context context) {
        this(context, 4);
    }

    public RoundedCornerTransform(Context context, int radiusDp) {
        super(Glide.get(context).getBitmapPool());
        // E.g. 4 dp on a screen of density 3 gives a 12-pixel radius.
        radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source's size rather than outWidth and outHeight; a pooled bitmap
        // is reused when Glide has one, otherwise a new one is made.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle matches the source size exactly, so the shader maps source pixels one to
        // one and CLAMP is never reached.
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id includes the pixel radius so Glide caches results for different radii apart.
        return "RoundedCornerTransform" + radius;
    }
}
