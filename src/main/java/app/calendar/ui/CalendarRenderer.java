/*
 * Computes and paints a tile of one to three calendar sections, each showing a number label.
 * resize stores the size, applies the text sizes to the label paints, measures the labels and
 * calls layoutRects, which fills the rects and label positions for the slot count held in
 * maxIndex. CalendarView then draws with that layout through drawSection, drawCachedBitmap and the
 * label methods. Slot position i (0 is the full-area primary, 1 and 2 the right-hand corners)
 * indexes rects, textPositions and types, while calendarPaints is indexed by the CalendarType
 * ordinal found in types[i]. Label text, label colors and text sizes must be set before resize,
 * and calendar colors and types before drawing.
 */
package app.calendar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.calendar.ui.CalendarView.CalendarType;
import app.calendar.ui.CalendarView.LabelInfo;
import com.solroren.utils.LanguageUtils;

public class CalendarRenderer {
   /**
    * Highest slot index in use: the constructor stores the calendar count minus one, so 0, 1 or 2
    * for one, two or three sections; CalendarView reads it to decide which slots to draw.
    */
   int maxIndex;
   /**
    * One paint per CalendarType ordinal, filled by setCalendarColors; drawSection picks the entry
    * for the type placed in each slot.
    */
   public Paint[] calendarPaints;
   final Context context;

   private int cornerRadius;
   /**
    * Baseline origin that drawMainLabel uses for the primary label when maxIndex is 0.
    */
   private int[] centerPos;
   /**
    * Text, paint and measured half-sizes of the three labels; resize measures only the entries up
    * to maxIndex.
    */
   private LabelInfo[] labels;
   private final Paint[] highlightPaints;


   private final Paint[] borderPaints;
   /**
    * Per slot, the x and baseline y at which that slot's label is drawn.
    */
   private final int[][] textPositions;
   /**
    * CalendarType shown in each slot: index 0 from setPrimaryType or setFirstCalendar, indices 1
    * and 2 from setCalendarOrder.
    */
   private final CalendarView.CalendarType[] types;
   private Bitmap backupBitmap;

   /**
    * Per slot, {left, top, right, bottom} in view pixels; allocated on the first layout.
    */
   private int[][] rects;
   private int width, height;
   private float baseTextSize, otherTextSize;
   private final Paint textPaint;
   private boolean useBitmap, locked;
   private Bitmap bitmap;

   /**
    * The count is stored minus one, so a count of 3 gives maxIndex 2. Label paints start as plain
    * Paint objects, and calendarPaints stays empty until setCalendarColors fills it.
    */
   public CalendarRenderer(Context context, int maxIndex) {
      this.context = context;
      this.maxIndex = maxIndex - 1;
      labels = new LabelInfo[]{new LabelInfo(), new LabelInfo(), new LabelInfo()};
      calendarPaints = new Paint[3];
      highlightPaints = new Paint[3];
      borderPaints = new Paint[3];
      textPositions = new int[3][2];
      types = new CalendarType[3];
      textPaint = new Paint();
      textPaint.setColor(Color.BLACK);
      textPaint.setAntiAlias(true);
      this.useBitmap = false;
      this.locked = false;
   }

   /**
    * Builds a renderer for another context that shares the source's types, rects, centerPos, paint
    * arrays, text paint and bitmaps by reference, so changing entries of those arrays in one
    * renderer shows in both; labels and textPositions are new, and the bitmap flag and lock start
    * cleared.
    */
   public CalendarRenderer(CalendarRenderer renderer, Context context) {
      this.context = context;
      this.centerPos = renderer.centerPos;
      this.textPositions = new int[3][2];
      this.labels = new LabelInfo[]{new LabelInfo(), new LabelInfo(), new LabelInfo()};
      this.types = renderer.types;
      this.rects = renderer.rects;
      this.calendarPaints = renderer.calendarPaints;
      this.highlightPaints = renderer.highlightPaints;
      this.borderPaints = renderer.borderPaints;
      this.height = renderer.height;
      this.width = renderer.width;
      this.cornerRadius = renderer.cornerRadius;
      this.baseTextSize = renderer.baseTextSize;
      this.otherTextSize = renderer.otherTextSize;
      this.textPaint = renderer.textPaint;
      this.maxIndex = renderer.maxIndex;
      this.useBitmap = false;
      this.locked = false;
      this.bitmap = renderer.bitmap;
      this.backupBitmap = renderer.backupBitmap;
   }

   /**
    * Derives each slot's rectangle and label position from width, height and the measured label
    * half-sizes, so it must run after the labels are measured. In each case the primary rect spans
    * the whole area, and with two or three calendars the extra slots are corners of the right two
    * fifths drawn over it. A maxIndex above 2 sets no rects.
    */
   private void layoutRects() {
      if (this.rects == null) {
         this.rects = new int[3][4];
      }

      int w = this.width;
      int h = this.height;
      if (this.maxIndex == 0) {
         this.rects[0][0] = 0;
         this.rects[0][2] = w;
         // w / 2 is integer division done before widening, so a width of 501 centres on 250.
         this.textPositions[0][0] = (int)((double)(w / 2) - this.labels[0].halfWidth);
         this.rects[0][1] = 0;
         this.rects[0][3] = h;
         this.textPositions[0][1] = (int)((double)(h / 2) - this.labels[0].halfHeight);
      } else if (this.maxIndex == 1) {
         this.rects[0][0] = 0;
         this.rects[0][2] = w;
         this.textPositions[0][0] = (int)((2.0F * (float)w / 5.0F) - this.labels[0].halfWidth);
         this.rects[0][1] = 0;
         this.rects[0][3] = h;
         this.textPositions[0][1] = (int)((4.0F * h) / 5.0F - this.labels[0].halfHeight);
         // Slot 1 is the top-right corner: with w = 500 and h = 250 it spans x 300 to 500 and y 0
         // to 100, and its label centres on x 400 and y 50.
         this.rects[1][0] = 3 * w / 5;
         this.rects[1][2] = w;
         this.textPositions[1][0] = (int)((double)(4 * w / 5) - this.labels[1].halfWidth);
         this.rects[1][1] = 0;
         this.rects[1][3] = 2 * h / 5;
         // drawText takes a baseline y, so adding halfHeight to the middle lowers the baseline
         // enough for the glyphs to sit roughly centred.
         this.textPositions[1][1] = (int)((double)(h / 5) + this.labels[1].halfHeight);
      } else if (this.maxIndex == 2) {
         this.rects[0][0] = 0;
         this.rects[0][2] = w;
         // 3 * w / 5 / 2 centres the primary label in the left three fifths that the corners leave
         // uncovered; w = 500 gives x 150 before halfWidth is subtracted.
         this.textPositions[0][0] = (int)((double)(3 * w / 5 / 2) - this.labels[0].halfWidth);
         this.rects[0][1] = 0;
         this.rects[0][3] = h;
         this.textPositions[0][1] = (int)((double)(3 * h / 5) - this.labels[0].halfHeight);
         this.rects[1][0] = 3 * w / 5;
         this.rects[1][2] = w;
         this.textPositions[1][0] = (int)((double)(4 * w / 5) - this.labels[1].halfWidth);
         this.rects[1][1] = 0;
         this.rects[1][3] = 2 * h / 5;
         this.textPositions[1][1] = (int)((double)(h / 5) + this.labels[1].halfHeight);
         this.rects[2][0] = 3 * w / 5;
         this.rects[2][2] = w;
         this.textPositions[2][0] = (int)((double)(4 * w / 5) - this.labels[2].halfWidth);
         // Slot 2 mirrors slot 1 in the bottom-right corner, from 3h/5 down to the bottom edge.
         this.rects[2][1] = 3 * h / 5;
         this.rects[2][3] = h;
         this.textPositions[2][1] = (int)((double)(4 * h / 5) + this.labels[2].halfHeight);
      }

      // Recomputed on each layout, in a new array so copies do not share it.
      this.centerPos = new int[2];
      this.centerPos[0] = (int)((double)(this.width / 2) - this.labels[0].halfWidth);
      this.centerPos[1] = (int)((double)(this.height / 2) + this.labels[0].halfHeight);

   }

   /**
    * Passing false for filtering scales without bilinear smoothing.
    */
   private Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
      return Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);
   }

   /**
    * A new Paint, with anti-aliasing off, replaces any earlier one for that type.
    */
   private void setCalendarPaint(CalendarType type, int color) {
      this.calendarPaints[type.ordinal()] = new Paint();
      this.calendarPaints[type.ordinal()].setAntiAlias(false);
      this.calendarPaints[type.ordinal()].setColor(color);
   }

   private void setLabelText(CalendarType type, int text) {
      this.labels[type.ordinal()].text = String.valueOf(text);
   }

   private void setLabelPaint(CalendarType type, int color) {
      this.labels[type.ordinal()].paint = new Paint();
      this.labels[type.ordinal()].paint.setAntiAlias(true);
      this.labels[type.ordinal()].paint.setColor(color);
   }

   /**
    * Fills slot i with the paint of the calendar type assigned to it, so setCalendarColors and
    * that slot's type must be set first. Slot 0 is a plain rectangle; slots 1 and 2 go through a
    * Path so that only one of their corners is rounded by cornerRadius.
    */
   public void drawSection(Canvas canvas, Paint[] paints, int i) {
      int[] rect;
      float[] radius;
      if (i != 0) {
         rect = this.rects[i];
         RectF rectF = new RectF((float)rect[0], (float)rect[1], (float)rect[2], (float)rect[3]);
         if (i == 1) {
            // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the bottom-left corner is rounded, the one of the top-right slot that faces the
            // primary area.
            radius = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (float)this.cornerRadius, (float)this.cornerRadius};
         } else {
            // Only the top-left pair is set, rounding the inner corner of the bottom-right slot.
            radius = new float[]{(float)this.cornerRadius, (float)this.cornerRadius, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
         }

         Path path = new Path();
         path.addRoundRect(rectF, radius, Path.Direction.CW);
         canvas.drawPath(path, paints[this.types[i].ordinal()]);
      } else {
         rect = this.rects[i];
         canvas.drawRect((float)rect[0], (float)rect[1], (float)rect[2], (float)rect[3], paints[this.types[i].ordinal()]);
      }

   }

   /**
    * Scales the stored bitmap to the current view size on every call and draws it at the origin; a
    * bitmap must have been set first.
    */
   public void drawCachedBitmap(Canvas canvas) {
      Bitmap scaledBitmap = this.scaleBitmap(this.bitmap, (float)this.width, (float)this.height);
      if (!scaledBitmap.isRecycled()) {
         canvas.drawBitmap(scaledBitmap, 0.0F, 0.0F, (Paint)null);
      }

      // createScaledBitmap returns the source itself when the size already matches, so only a
      // distinct scaled copy is recycled, keeping the stored bitmap usable for later draws.
      if (this.bitmap != scaledBitmap) {
         scaledBitmap.recycle();
      }
   }

   /**
    * Draws slot i's label at its laid-out position after passing its text through
    * LanguageUtils.fixNumbersToArOrHindi with this renderer's context.
    */
   public void drawLabel(Canvas canvas, int i) {
      String text = LanguageUtils.fixNumbersToArOrHindi(context, this.labels[i].text);
      int[] textPosition = this.textPositions[i];
      canvas.drawText(text, (float)textPosition[0], (float)textPosition[1], this.labels[i].paint);
   }

   /**
    * With one calendar the primary label goes at centerPos, the view's centre; with more it uses
    * the slot-0 position computed by layoutRects.
    */
   public void drawMainLabel(Canvas canvas) {
      if (this.maxIndex != 0) {
         String text = LanguageUtils.fixNumbersToArOrHindi(context, this.labels[0].text);
         int[] textPosition = this.textPositions[0];
         canvas.drawText(text, (float)textPosition[0], (float)textPosition[1], this.labels[0].paint);
      } else {
         String text = LanguageUtils.fixNumbersToArOrHindi(context, this.labels[0].text);
         canvas.drawText(text, (float)this.centerPos[0], (float)this.centerPos[1], this.labels[0].paint);
      }

   }

   public Paint getTextPaint() {
      return this.textPaint;
   }

   public boolean isUseBitmap() {
      return this.useBitmap;
   }

   /**
    * Runs on each size change: it sets the corner radius, applies text sizes to the labels in use,
    * measures them and lays out again, in that order because the layout reads the measured sizes.
    * Label texts must already be set, since measuring reads them.
    */
   public void resize(int width, int height) {
      this.width = width;
      this.height = height;
      // The radius is a twelfth of the smaller side; 600 by 240 gives min(50, 20) = 20.
      int size = Math.min(width/12, height/12);
      this.cornerRadius = size;
      this.labels[0].paint.setTextSize(this.baseTextSize);
      this.labels[0].paint.setAntiAlias(true);
      this.labels[0].paint.setFakeBoldText(false);
      if (this.maxIndex > 0) {
         this.labels[1].paint.setTextSize(this.otherTextSize);
         this.labels[1].paint.setAntiAlias(true);
         this.labels[1].paint.setFakeBoldText(false);
      }

      if (this.maxIndex > 1) {
         this.labels[2].paint.setTextSize(this.otherTextSize);
         this.labels[2].paint.setAntiAlias(true);
         this.labels[2].paint.setFakeBoldText(false);
      }

      this.labels[0].measure();
      if (this.maxIndex > 0) {
         this.labels[1].measure();
      }

      if (this.maxIndex > 1) {
         this.labels[2].measure();
      }

      this.layoutRects();
   }

   public void setCalendarColors(int gregorianColor, int hijriColor, int persianColor) {
      this.setCalendarPaint(CalendarType.GREGORIAN, gregorianColor);
      this.setCalendarPaint(CalendarType.HIJRI, hijriColor);
      this.setCalendarPaint(CalendarType.PERSIAN, persianColor);
   }

   /**
    * Allocates a new array before filling it, so a renderer built by the copy constructor stops
    * sharing calendar paints with its source; setCalendarColors alone writes into the shared
    * array.
    */
   public void resetCalendarColors(int gregorianColor, int hijriColor, int persianColor) {
      this.calendarPaints = new Paint[3];
      this.setCalendarColors(gregorianColor, hijriColor, persianColor);
   }

   public void setBaseTextSize(float baseTextSize) {
      this.baseTextSize = baseTextSize;
   }

   /**
    * labels[0] is required and an empty array throws; later entries are optional, so a one-element
    * array sets only the Gregorian text.
    */
   public void setLabels(int[] labels) {
      this.setLabelText(CalendarType.GREGORIAN, labels[0]);
      if (labels.length > 1) {
         this.setLabelText(CalendarType.HIJRI, labels[1]);
      }

      if (labels.length > 2) {
         this.setLabelText(CalendarType.PERSIAN, labels[2]);
      }

   }

   public void setUseBitmap(boolean useBitmap) {
      this.useBitmap = useBitmap;
   }

   public void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   public void setOtherTextSize(float otherTextSize) {
      this.otherTextSize = otherTextSize;
   }

   /**
    * Maps codes 0, 1 and 2 to Gregorian, Hijri and Persian; the first entry fills slot 1 and each
    * later entry overwrites slot 2, so the last one wins. For example {2, 0} puts Persian in slot
    * 1 and Gregorian in slot 2. An unknown code stores null for its slot, and slot 0 is left
    * alone.
    */
   public void setCalendarOrder(int[] order) {
      CalendarType[] calendarTypes = new CalendarType[order.length];

      for(int i = 0; i < order.length; ++i) {
         switch(order[i]) {
         case 0:
            calendarTypes[i] = CalendarType.GREGORIAN;
            break;
         case 1:
            calendarTypes[i] = CalendarType.HIJRI;
            break;
         case 2:
            calendarTypes[i] = CalendarType.PERSIAN;
         }

         if (i == 0) {
            this.types[1] = calendarTypes[i];
         } else {
            this.types[2] = calendarTypes[i];
         }
      }

   }

   /**
    * Uses the same codes as setCalendarOrder for slot 0; any other index leaves the primary type
    * unchanged.
    */
   public void setFirstCalendar(int index) {
      switch(index) {
      case 0:
         this.setPrimaryType(CalendarType.GREGORIAN);
         break;
      case 1:
         this.setPrimaryType(CalendarType.HIJRI);
         break;
      case 2:
         this.setPrimaryType(CalendarType.PERSIAN);
      }

   }

   public void setPrimaryType(CalendarType type) {
      this.types[0] = type;
   }

   /**
    * Replaces the label paints of the calendars in use with new ones, which drops any text size
    * set earlier, so it belongs before resize.
    */
   public void setLabelColors(int gregorianColor, int hijriColor, int persianColor) {
      this.setLabelPaint(CalendarType.GREGORIAN, gregorianColor);
      if (this.maxIndex > 0) {
         this.setLabelPaint(CalendarType.HIJRI, hijriColor);
      }

      if (this.maxIndex > 1) {
         this.setLabelPaint(CalendarType.PERSIAN, persianColor);
      }

   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

}
