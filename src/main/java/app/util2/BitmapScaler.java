/*
 * Loads an image resource as a bitmap sized to a requested width or height while keeping its
 * aspect ratio. The constructor first reads only the image bounds to choose a power-of-two sample
 * size. It then decodes at that reduced size and resizes the result exactly with a matrix. A width
 * above zero takes priority over height, and with neither above zero the image keeps its own size.
 * getBitmap returns null when decoding fails.
 */
package app.util2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapScaler {

    /**
     * Holds the decoded bitmap, then the scaled one; stays null if the resource could not be
     * decoded.
     */
    private Bitmap bitmap;

    public BitmapScaler(Resources resources, int resourceId, int width, int height) {
        ScaleParams params = computeScaleParams(resources, resourceId, width, height);
        decodeScaled(resources, resourceId, params);

        // scaleBitmap reads the bitmap's width and height, so it must run only after a decode that
        // produced one.
        if(this.bitmap != null) {
            scaleBitmap(width, height);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private ScaleParams computeScaleParams(Resources resources, int resourceId, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
        // memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, opts);
        return calculateSampling(opts.outWidth, opts.outHeight, width, height);
    }

    /**
     * Doubles the sample size while half the current size still keeps both sides at or above the
     * target. For example, 1000x800 with destWidth 300 gives destHeight 240; halving once to
     * 500x400 fits, but halving again gives a width of 250, which is under 300, so sampleSize is
     * 2.
     */
    private ScaleParams calculateSampling(int origWidth, int origHeight, int destWidth, int destHeight) {
        ScaleParams params = new ScaleParams();
        params.sampleSize = 1;

        if (destWidth > 0) {
            params.scale = (float) origWidth / destWidth;
            destHeight = (int) (origHeight / params.scale);
        } else if (destHeight > 0) {
            params.scale = (float) origHeight / destHeight;
            destWidth = (int) (origWidth / params.scale);
        } else {
            params.scale = 1;
            destWidth = origWidth;
            destHeight = origHeight;
        }

        int width = origWidth;
        int height = origHeight;

        while (true) {
            if (width / 2 <= 0 || width / 2 < destWidth || height / 2 < destHeight) {
                break;
            }
            width /= 2;
            height /= 2;
            params.sampleSize *= 2;
        }
        return params;
    }

    private void decodeScaled(Resources resources, int resourceId, ScaleParams params) {
        Matrix matrix = new Matrix();
        matrix.postScale(params.scale, params.scale);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = params.sampleSize;

        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
            System.gc();
        }
        this.bitmap = BitmapFactory.decodeResource(resources, resourceId, opts);
        System.gc();
    }

    private void scaleBitmap(int width, int height) {
        float scaleX = 1f;
        float scaleY = 1f;
        int w = this.bitmap.getWidth();
        int h = this.bitmap.getHeight();

        // Height is derived from the width ratio and truncated to whole pixels, so a 500x400
        // bitmap with width 300 gives reqHeight 240 and 0.6 on both axes.
        if (width > 0) {
            scaleX = (float) width / (float) w;
            float ratio = (float) this.bitmap.getWidth() / (float) width;
            int reqHeight = (int) ((float) h / ratio);
            scaleY = (float) reqHeight / (float) h;
        } else if (height > 0) {
            scaleY = (float) height / (float) h;
            float ratio = (float) this.bitmap.getHeight() / (float) height;
            int reqWidth = (int) ((float) w / ratio);
            scaleX = (float) reqWidth / (float) w;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        try {
            this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, w, h, matrix, true);
        } catch (OutOfMemoryError error) {
            LogFileManager.logError("BitmapScaler: scaleImage(), OutOfMemory[W:"+w+",H:"+h+"]");
        }catch (NullPointerException e){
            LogFileManager.logError("BitmapScaler: scaleImage(), NullPointerException: "+e.getMessage()+"[W:"+w+"H:"+h+"]");
        }catch (IllegalArgumentException e){
            LogFileManager.logError("BitmapScaler: scaleImage(), IllegalArgumentException: "+e.getMessage()+"[W:"+w+"H:"+h+"]");
        }
    }

    private static class ScaleParams {
        float scale;
        int sampleSize;
    }
}
