package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Stand-in for glide-transformations' BlurTransformation (its Glide 3 line is not served): a box
 * blur of the given radius, across then down.
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        int[] across = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two box-blur passes, across then down, so results differ from the library, which blurs
        // with RenderScript or a stack blur; the same radius will not match its look.
        blur(pixels, across, height, width, width, 1);
        blur(across, pixels, width, height, 1, width);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Each line starts lineStep after the previous one and has length pixels step apart; each
     * pixel becomes the mean of the 2 * radius + 1 around it on its line, edges repeated.
     */
    private void blur(int[] in, int[] out, int lines, int length, int lineStep, int step) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int first = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[first + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[first + i * step] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
                add(sum, in[first + clamp(i - radius, length) * step], -1);
                add(sum, in[first + clamp(i + radius + 1, length) * step], 1);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
