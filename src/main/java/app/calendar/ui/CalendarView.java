/*
 * A View that hands layout and painting to the CalendarRenderer it is given. init loads the two
 * text sizes from DimenResources into the renderer, onSizeChanged forwards each new size to
 * resize, and onDraw paints the sections, the border, an optional cached bitmap and then the
 * labels, so each step covers the ones before it.
 */
package app.calendar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import app.res2.DimenResources;

public class CalendarView extends View {

   private Paint borderPaint;
   private CalendarRenderer renderer;

   public CalendarView(Context context, CalendarRenderer renderer) {
      super(context);
      this.init(context, renderer);
   }

   /**
    * The right and bottom lines use width - 1 and height - 1 so they fall on the last pixel column
    * and row inside the view.
    */
   private void drawBorder(Canvas canvas) {
      canvas.drawLine(0.0F, 0.0F, (float)this.getWidth(), 0.0F, this.borderPaint);
      canvas.drawLine((float)(this.getWidth() - 1), 0.0F, (float)(this.getWidth() - 1), (float)this.getHeight(), this.borderPaint);
      canvas.drawLine(0.0F, (float)(this.getHeight() - 1), (float)this.getWidth(), (float)(this.getHeight() - 1), this.borderPaint);
      canvas.drawLine(0.0F, 0.0F, 0.0F, (float)this.getHeight(), this.borderPaint);
   }

   /**
    * Text sizes arrive as whole pixel sizes and must reach the renderer before its first resize.
    * The border is drawn with the renderer's shared text paint, black and anti-aliased, and the
    * background is set fully transparent.
    */
   private void init(Context context, CalendarRenderer renderer) {
      int otherTextSize = this.getContext().getResources().getDimensionPixelSize(DimenResources.otherTextSize);
      int baseTextSize = this.getContext().getResources().getDimensionPixelSize(DimenResources.baseTextSize);
      Paint borderPaint = new Paint();
      borderPaint.setAntiAlias(true);
      borderPaint.setColor(Color.BLACK);

      this.renderer = renderer;
      renderer.setBaseTextSize((float)baseTextSize);
      renderer.setOtherTextSize((float)otherTextSize);
      this.borderPaint = renderer.getTextPaint();
      this.setBackgroundColor(0);
   }


   @Override
   protected void onDraw(Canvas canvas) {
      // Slot 0 fills the whole view first so the rounded corner slots drawn next sit on top of it.
      this.renderer.drawSection(canvas, this.renderer.calendarPaints, 0);
      if (this.renderer.maxIndex > 0) {
         this.renderer.drawSection(canvas, this.renderer.calendarPaints, 1);
      }

      if (this.renderer.maxIndex > 1) {
         this.renderer.drawSection(canvas, this.renderer.calendarPaints, 2);
      }

      this.drawBorder(canvas);
      if (this.renderer.isUseBitmap()) {
         this.renderer.drawCachedBitmap(canvas);
      }

      // Labels are drawn last so no section or bitmap hides them.
      this.renderer.drawMainLabel(canvas);
      if (this.renderer.maxIndex > 0) {
         this.renderer.drawLabel(canvas, 1);
      }

      if (this.renderer.maxIndex > 1) {
         this.renderer.drawLabel(canvas, 2);
      }


      super.onDraw(canvas);
   }


   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Takes the size from each spec whatever its mode, so an unspecified spec can yield 0.
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      this.setMeasuredDimension(width, height);
   }

   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      // Recomputes the renderer's layout for the new size before the next draw.
      this.renderer.resize(width, height);

      super.onSizeChanged(width, height, oldWidth, oldHeight);
   }

   /**
    * Ordinals index the renderer's paint and label arrays and match the codes 0, 1 and 2 used by
    * setCalendarOrder and setFirstCalendar, so the constant order must not change.
    */
   enum CalendarType {
      GREGORIAN,
      HIJRI,
      PERSIAN
   }

   /**
    * Holds one label's text and paint, plus half of its measured text bounds, which layoutRects
    * adds or subtracts to centre the text.
    */
   public static class LabelInfo {
      public String text;
      public Paint paint;
      public double halfWidth;
      public double halfHeight;

      public LabelInfo() {
         this.paint = new Paint();
         this.paint.setTypeface(Typeface.DEFAULT);
      }

      /**
       * Text must be set first. getTextBounds gives the tight box of the glyphs; a 40 by 20 box
       * gives halfWidth 20 and halfHeight 10.
       */
      public void measure() {
         Rect bounds = new Rect();
         this.paint.getTextBounds(this.text, 0, this.text.length(), bounds);
         this.halfHeight = (double)bounds.height() * 0.5;
         this.halfWidth = (double)bounds.width() * 0.5;
      }
   }
}
