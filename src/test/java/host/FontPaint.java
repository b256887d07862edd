package host;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * The host's font for Robolectric's legacy graphics, which measure no text (empty bounds, zero
 * font metrics) while a device's font does: each character is half the text size wide, the
 * ascent 0.8 and the descent 0.2 of it. Tests that draw text into bitmaps use it through
 * {@code @Config(shadows = FontPaint.class)}.
 */
@Implements(Paint.class)
public class FontPaint extends ShadowPaint {
    @RealObject
    private Paint paint;

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float size = paint.getTextSize();
        bounds.set(0, Math.round(-0.8f * size), Math.round((end - start) * size / 2), Math.round(0.2f * size));
    }

    @Implementation
    protected float getFontMetrics(Paint.FontMetrics metrics) {
        float size = paint.getTextSize();
        if (metrics != null) {
            metrics.top = -0.9f * size;
            metrics.ascent = -0.8f * size;
            metrics.descent = 0.2f * size;
            metrics.bottom = 0.25f * size;
            metrics.leading = 0;
        }
        return 1.15f * size;
    }
}
