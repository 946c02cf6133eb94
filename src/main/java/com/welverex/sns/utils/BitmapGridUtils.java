/*
 * Combines up to four bitmaps into one tile of width × height, with SPACE_SIZE pixels of gap
 * around the pieces. One image fills the whole tile. Two images are each scaled to full size and
 * cut to a central strip, placed left and right. Three images put such a strip on the left and two
 * quarter-size images stacked on the right. Four images form a 2×2 grid. Any other count,
 * including an empty list, returns a blank ARGB_8888 bitmap.
 */
package com.welverex.sns.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

public class BitmapGridUtils {
    // 图片之间的间隔
    private static final int SPACE_SIZE = 3;

    /**
     * 组合图像
     *
     * @param bitmaps 待组合的图片，最多4张
     * @param width   结果图片宽度
     * @param height  结果图片高度
     * @return 组合后的图片
     */
    public static Bitmap createGridBitmap(List<Bitmap> bitmaps, int width, int height) {
        //画出bitmap
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        switch (bitmaps.size()) {
            case 1:
                // Stretched to the exact size with no aspect-ratio preservation; false turns off
                // filtering.
                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmaps.get(0), width, height, false);
                canvas.drawBitmap(bitmap1, 0, 0, null);
                break;
            case 2:
                Bitmap oneBitmap = Bitmap.createScaledBitmap(bitmaps.get(0), width, height, false);    //第一张图片进行缩放
                Bitmap twoBitmap = Bitmap.createScaledBitmap(bitmaps.get(1), width, height, false);    //第二张图片进行缩放
                // Example with width 200 and height 100: the crop covers x = 53 to 150 (97 px
                // wide) of the scaled image and is drawn at x = 0. The second strip is drawn at x
                // = 103 and ends at 200, leaving a 6 px gap from 97 to 103.
                Bitmap one2Bitmap = Bitmap.createBitmap(oneBitmap, width / 4 + SPACE_SIZE, 0, width / 2 - SPACE_SIZE, height);    //截取一张图片中间宽度一半的部分
                Bitmap two2Bitmap = Bitmap.createBitmap(twoBitmap, width / 4 + SPACE_SIZE, 0, width / 2 - SPACE_SIZE, height);    //截取二张图片中间宽度一半的部分
                canvas.drawBitmap(one2Bitmap, 0, 0, null);        //第一张图片画在左边
                canvas.drawBitmap(two2Bitmap, width / 2 + SPACE_SIZE, 0, null);    //第二张图片画在右边
                break;
            case 3:
                Bitmap oneBitmap4 = Bitmap.createScaledBitmap(bitmaps.get(0), width, height, false);
                Bitmap oneBitmap6 = Bitmap.createBitmap(oneBitmap4, width / 4 + SPACE_SIZE, 0, width / 2 - SPACE_SIZE, height);
                // Each right-hand cell is (width/2 − 3) × (height/2 − 3). With 200 × 100 that is
                // 97 × 47, drawn at (103, 0) and (103, 53), so the second cell ends exactly at
                // 100.
                Bitmap twoBitmap4 = Bitmap.createScaledBitmap(bitmaps.get(1), width / 2 - SPACE_SIZE, height / 2 - SPACE_SIZE, false);
                Bitmap threeBitmap4 = Bitmap.createScaledBitmap(bitmaps.get(2), width / 2 - SPACE_SIZE, height / 2 - SPACE_SIZE, false);
                canvas.drawBitmap(oneBitmap6, 0, 0, null);
                canvas.drawBitmap(twoBitmap4, width / 2 + SPACE_SIZE, 0, null);
                canvas.drawBitmap(threeBitmap4, width / 2 + SPACE_SIZE, height / 2 + SPACE_SIZE, null);
                break;
            case 4:
                // Cells leave 6 px between columns and between rows. With odd sizes, integer
                // division can leave a blank edge; for example, width 201 gives 97 px cells whose
                // right column ends at 200.
                Bitmap oneStock = Bitmap.createScaledBitmap(bitmaps.get(0), width / 2 - SPACE_SIZE, height / 2 - SPACE_SIZE, false);
                Bitmap twoStock = Bitmap.createScaledBitmap(bitmaps.get(1), width / 2 - SPACE_SIZE, height / 2 - SPACE_SIZE, false);
                Bitmap threeStock = Bitmap.createScaledBitmap(bitmaps.get(2), width / 2 - SPACE_SIZE, height / 2 - SPACE_SIZE, false);
                Bitmap fourStock = Bitmap.createScaledBitmap(bitmaps.get(3), width / 2 - SPACE_SIZE, height / 2 - SPACE_SIZE, false);
                canvas.drawBitmap(oneStock, 0, 0, null);
                canvas.drawBitmap(twoStock, width / 2 + SPACE_SIZE, 0, null);
                canvas.drawBitmap(threeStock, 0, height / 2 + SPACE_SIZE, null);
                canvas.drawBitmap(fourStock, width / 2 + SPACE_SIZE, height / 2 + SPACE_SIZE, null);
                break;
            default:
                break;
        }
        return result;
    }
}
