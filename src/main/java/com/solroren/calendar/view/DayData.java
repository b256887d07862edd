/*
 * Lays out and paints one calendar day cell that shows one, two or three day numbers, one per
 * calendar, with a background block behind each. Callers set types, day text, colours and text
 * sizes, then call refresh with the cell size. Refresh measures the text and computes background
 * rectangles and text baselines, which drawCalendarCell, drawPrimaryText and drawOtherCalendarText
 * then read. Two index schemes share the size-3 arrays: layout slots (PRIMARY, SECONDARY, THIRD)
 * and CellType ordinals, which the text and background setters use. The copy constructor shares
 * most arrays and paints with its source, so several cells can reuse one set of types and
 * backgrounds.
 */
package com.solroren.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.solroren.utils.LanguageUtils;

public class DayData {
	private static final int X = 0;
	private static final int Y = 1;
	private static final int X_END = 2;
	private static final int Y_END = 3;

	private static final int PRIMARY = 0;
	private static final int SECONDARY = 1;
	private static final int THIRD = 2;
	
	final Context m_Context;

    /**
     * Number of calendars beyond the primary, set to the constructor's count minus one. Values 0,
     * 1 and 2 select the three layouts in calcAllCoordinatesNew, and each refresh and draw step
     * for slot SECONDARY or THIRD runs only when this is above 0 or 1 respectively.
     */
    int m_nOtherCalendarCount;
	/**
	 * Holds text, paint and measured half sizes for indices 0 to 2. Setters fill it by CellType
	 * ordinal, while layout and drawing read it by slot.
	 */
	private DayView.TextBounds[] m_textBounds;
    /**
     * Background paints of the cell, indexed by cell type.
     */
    public Paint[] m_DayBackPaints;
    
	final private Paint[] m_AllDimPaint;
    final private Paint[] m_AllTodayPaint;
	final private int[][] m_nnTextCoordinates;
	final private DayView.CellType[] m_CellType;
	final private Paint m_fBorderPaint;
	private boolean m_bDimmed;
	private boolean m_bIsToday;
	private int[][] m_nnDayBackCoordinates;
	private int[] m_nnPrimaryOnlyTextCoordinates;
	private int m_nCornerRadius;
	private int m_nCellWidth;
	private int m_nCellHeight;
	int m_nTextSize;
	private float m_fPrimaryTextSize;
	private float m_fOtherTextSize;
	/**
	 * Drawn scaled to the cell when the cell is dimmed, so it must be set before a dimmed cell is
	 * drawn.
	 */
	private Bitmap m_DimmedBitmap;
    private Bitmap m_TodayBitmap;

    public void setBaseTextSize(float fTextSize) {m_fPrimaryTextSize = fTextSize;}

    public void setToday(boolean bToday){m_bIsToday = bToday;}
    public boolean isToday() {return m_bIsToday;}

    public void setOtherTextSize(float fTextSize) {m_fOtherTextSize = fTextSize;}
	
	/**
	 * nCalTypeCount counts all calendars shown, the primary included, so 1 gives a single centred
	 * number.
	 */
	public DayData(Context context, int nCalTypeCount) {
		m_Context = context;
		m_nOtherCalendarCount = nCalTypeCount - 1;
		m_textBounds = new DayView.TextBounds[] { new DayView.TextBounds(), new DayView.TextBounds(), new DayView.TextBounds()};
		m_DayBackPaints = new Paint[3];
		m_AllDimPaint = new Paint[3];
        m_AllTodayPaint = new Paint[3];
		m_nnTextCoordinates = new int[3][2];
		m_CellType = new DayView.CellType[3];
		
		m_fBorderPaint = new Paint();
		m_fBorderPaint.setColor(Color.BLACK);
		m_fBorderPaint.setAntiAlias(true);
		
		m_bDimmed = false;
		m_bIsToday = false;
	}

	/**
	 * Type, background, dim and today arrays, the border paint and both bitmaps are shared by
	 * reference with paramDayData. Text coordinates and text bounds are new, so this copy needs
	 * its own setDaysText, text colours and refresh before drawing. The dimmed and today flags
	 * start false.
	 */
	public DayData(DayData paramDayData, Context context) {
        m_Context = context;
        m_nnPrimaryOnlyTextCoordinates = paramDayData.m_nnPrimaryOnlyTextCoordinates;
        m_nnTextCoordinates = new int[3][2];
        m_textBounds = new DayView.TextBounds[] { new DayView.TextBounds(), new DayView.TextBounds(), new DayView.TextBounds()};
        m_CellType = paramDayData.m_CellType;
        // This array is shared with the source instance. calcAllCoordinatesNew reuses it when
        // non-null, so a later refresh on either instance rewrites the background rectangles of
        // both.
        m_nnDayBackCoordinates = paramDayData.m_nnDayBackCoordinates;
        m_DayBackPaints = paramDayData.m_DayBackPaints;
        m_AllDimPaint = paramDayData.m_AllDimPaint;
        m_AllTodayPaint = paramDayData.m_AllTodayPaint;
        m_nCellHeight = paramDayData.m_nCellHeight;
        m_nCellWidth = paramDayData.m_nCellWidth;
        m_nCornerRadius = paramDayData.m_nCornerRadius;
        m_fPrimaryTextSize = paramDayData.m_fPrimaryTextSize;
        m_fOtherTextSize = paramDayData.m_fOtherTextSize;
        m_fBorderPaint = paramDayData.m_fBorderPaint;
        m_nOtherCalendarCount = paramDayData.m_nOtherCalendarCount;
        m_bDimmed = false;
        m_bIsToday = false;
        m_DimmedBitmap = paramDayData.m_DimmedBitmap;
        m_TodayBitmap = paramDayData.m_TodayBitmap;
	}
	
	
	/**
	 * Maps 0, 1 and 2 to GREGORIAN, HIJRI and PERSIAN. Any other value leaves the primary type
	 * unchanged.
	 */
	public void setPrimaryType(int paramInt) {
		switch (paramInt) {
		case 0:
			setPrimaryType(DayView.CellType.GREGORIAN);
			break;
		case 1:
			setPrimaryType(DayView.CellType.HIJRI);
			break;
		case 2:
			setPrimaryType(DayView.CellType.PERSIAN);
			break;
		}
	}

	public void setPrimaryType(DayView.CellType paramCellType) {
		m_CellType[PRIMARY] = paramCellType;
	}

	/**
	 * Entry 0 sets the secondary slot and every later entry sets the third, so with more than two
	 * entries the last one wins. An unknown value stores null in that slot, and drawCalendarCell
	 * needs a non-null type for each slot it draws.
	 */
	public void setOtherTypes(int[] paramArrayOfInt) {
		
		DayView.CellType arrayOfCellType[] = new DayView.CellType[paramArrayOfInt.length];
		
		for(int i =0; i < paramArrayOfInt.length; ++i) {
			switch (paramArrayOfInt[i]) {
				case 0:
					arrayOfCellType[i] = DayView.CellType.GREGORIAN;
					break;
				case 1:
					arrayOfCellType[i] = DayView.CellType.HIJRI;
					break;
				case 2:
					arrayOfCellType[i] = DayView.CellType.PERSIAN;
					break;
			}
			
			if (i == 0) {
				m_CellType[SECONDARY] = arrayOfCellType[i];
			} else {
				m_CellType[THIRD] = arrayOfCellType[i];
			}
		}
	}

	/**
	 * Requires day text from setDaysText first, because calcBounds measures m_sText. The corner
	 * radius is a twelfth of the smaller side: a 120 by 96 cell gives 96 / 12 = 8. Text size is
	 * applied only to the paints of slots in use, then the text is measured and all coordinates
	 * are recomputed.
	 */
	public void refresh(int paramInt1, int paramInt2) {
		m_nCellWidth = paramInt1;
		m_nCellHeight = paramInt2;
		
		m_nCornerRadius = ((paramInt1 < paramInt2) ? paramInt1 : paramInt2) / 12;
		
		m_textBounds[PRIMARY].m_Paint.setTextSize(m_fPrimaryTextSize);
		m_textBounds[PRIMARY].m_Paint.setAntiAlias(true);
		m_textBounds[PRIMARY].m_Paint.setFakeBoldText(false);

		if(m_nOtherCalendarCount > 0) {
			m_textBounds[SECONDARY].m_Paint.setTextSize(m_fOtherTextSize);
			m_textBounds[SECONDARY].m_Paint.setAntiAlias(true);
			m_textBounds[SECONDARY].m_Paint.setFakeBoldText(false);
		}
		if(m_nOtherCalendarCount > 1) {
			m_textBounds[THIRD].m_Paint.setTextSize(m_fOtherTextSize);
			m_textBounds[THIRD].m_Paint.setAntiAlias(true);
			m_textBounds[THIRD].m_Paint.setFakeBoldText(false);
		}				
		
		m_textBounds[PRIMARY].calcBounds();
		if(m_nOtherCalendarCount > 0) {
			m_textBounds[SECONDARY].calcBounds();
		}
		if(m_nOtherCalendarCount > 1) {
			m_textBounds[THIRD].calcBounds();
		}
		calcAllCoordinatesNew();
	}

	/**
	 * Call this before refresh. Each colour replaces that entry's Paint with a new one, which
	 * drops the text size set by an earlier refresh. Colours go by CellType ordinal, so paramInt2
	 * colours entry 1 whichever calendar sits in the secondary slot.
	 */
	public void setTextColors(int paramInt1, int paramInt2, int paramInt3) {
		setTextColor(DayView.CellType.GREGORIAN, paramInt1);

		if(m_nOtherCalendarCount > 0) {
			setTextColor(DayView.CellType.HIJRI, paramInt2);
		}
		
		if(m_nOtherCalendarCount > 1) {
			setTextColor(DayView.CellType.PERSIAN, paramInt3);
		}
	}

	private void setTextColor(DayView.CellType paramCellType, int paramInt) {
			m_textBounds[paramCellType.ordinal()].m_Paint = new Paint();
			m_textBounds[paramCellType.ordinal()].m_Paint.setAntiAlias(true);
			m_textBounds[paramCellType.ordinal()].m_Paint.setColor(paramInt);
	}

	/**
	 * The array needs at least one element. Elements 0 to 2 go into text entries 0 to 2 in order,
	 * and extra elements are ignored.
	 */
	public void setDaysText(int[] paramArrayOfInt) {
		setDay(DayView.CellType.GREGORIAN, paramArrayOfInt[0]);
		if(paramArrayOfInt.length > 1) {
			setDay(DayView.CellType.HIJRI, paramArrayOfInt[1]);
		}
		if(paramArrayOfInt.length > 2) {
			setDay(DayView.CellType.PERSIAN, paramArrayOfInt[2]);
		}
	}

	private void setDay(DayView.CellType paramCellType, int paramInt) {
		m_textBounds[paramCellType.ordinal()].m_sText = String.valueOf(paramInt);
	}

	/**
	 * For the current cell size and measured text, fills each used slot's background rectangle (x,
	 * y, x end, y end) and its drawText position, whose y is a baseline. Example with one other
	 * calendar, a 100 by 100 cell, primary half width 10 and half height 8: the primary text goes
	 * to x = 40 - 10 = 30, y = 80 - 8 = 72. The secondary block spans x 60 to 100 and y 0 to 40,
	 * with its text centred on x 80 and its baseline at 20 plus half its height.
	 */
	private void calcAllCoordinatesNew()
    {
        if (m_nnDayBackCoordinates == null)
        {
            m_nnDayBackCoordinates = new int[3][4];
        }
        if (m_nOtherCalendarCount == 0)
        {
         // Main Text at center
         m_nnDayBackCoordinates[PRIMARY][X] = 0;
         m_nnDayBackCoordinates[PRIMARY][X_END] = m_nCellWidth;
         m_nnTextCoordinates[PRIMARY][X] = (int)((double)(m_nCellWidth / 2) - m_textBounds[PRIMARY].m_dblHalfWidth);
         m_nnDayBackCoordinates[PRIMARY][Y] = 0;
         m_nnDayBackCoordinates[PRIMARY][Y_END] = m_nCellHeight;
         m_nnTextCoordinates[PRIMARY][Y] = (int)((double)(m_nCellHeight / 2) - m_textBounds[PRIMARY].m_dblHalfHeight);            
        }
        else if (m_nOtherCalendarCount == 1)
        {
         // Main Text at left-bottom
         m_nnDayBackCoordinates[PRIMARY][X] = 0;
         m_nnDayBackCoordinates[PRIMARY][X_END] = m_nCellWidth;
         m_nnTextCoordinates[PRIMARY][X] = (int)((m_nCellWidth * 2f / 5f) - m_textBounds[PRIMARY].m_dblHalfWidth);
         m_nnDayBackCoordinates[PRIMARY][Y] = 0;
         m_nnDayBackCoordinates[PRIMARY][Y_END] = m_nCellHeight;

         m_nnTextCoordinates[PRIMARY][Y] = (int)((m_nCellHeight * 4f / 5f) - m_textBounds[PRIMARY].m_dblHalfHeight);
            
         // Secondary Text at right-top             		
         m_nnDayBackCoordinates[SECONDARY][X] = m_nCellWidth * 3 / 5;
         m_nnDayBackCoordinates[SECONDARY][X_END] = m_nCellWidth;
         m_nnTextCoordinates[SECONDARY][X] = (int)((m_nCellWidth * 4 / 5) - m_textBounds[SECONDARY].m_dblHalfWidth);
         m_nnDayBackCoordinates[SECONDARY][Y] = 0;
         m_nnDayBackCoordinates[SECONDARY][Y_END] = m_nCellHeight * 2 / 5;
         m_nnTextCoordinates[SECONDARY][Y] = (int)((m_nCellHeight / 5) + m_textBounds[SECONDARY].m_dblHalfHeight);
        }
        else if (m_nOtherCalendarCount == 2)
        {
         // Main Text at left
         m_nnDayBackCoordinates[PRIMARY][X] = 0;
         m_nnDayBackCoordinates[PRIMARY][X_END] = m_nCellWidth;
         // Three-fifths of the width, halved, centres the primary text in the left three-fifths: a
         // width of 100 gives 30 before subtracting half the text width.
         m_nnTextCoordinates[PRIMARY][X] = (int)((m_nCellWidth * 3 / 5 / 2) - m_textBounds[PRIMARY].m_dblHalfWidth);
         m_nnDayBackCoordinates[PRIMARY][Y] = 0;
         m_nnDayBackCoordinates[PRIMARY][Y_END] = m_nCellHeight;
         m_nnTextCoordinates[PRIMARY][Y] = (int)((m_nCellHeight * 3 / 5) - m_textBounds[PRIMARY].m_dblHalfHeight);
            
            // Secondary Text at right-top             		
         m_nnDayBackCoordinates[SECONDARY][X] = m_nCellWidth * 3 / 5;
         m_nnDayBackCoordinates[SECONDARY][X_END] = m_nCellWidth;
         m_nnTextCoordinates[SECONDARY][X] = (int)((m_nCellWidth * 4 / 5) - m_textBounds[SECONDARY].m_dblHalfWidth);
         m_nnDayBackCoordinates[SECONDARY][Y] = 0;
         m_nnDayBackCoordinates[SECONDARY][Y_END] = m_nCellHeight * 2 / 5;
         m_nnTextCoordinates[SECONDARY][Y] = (int)((m_nCellHeight / 5) + m_textBounds[SECONDARY].m_dblHalfHeight);
         
            // Third Text at Right-Bottom             
         m_nnDayBackCoordinates[THIRD][X] = m_nCellWidth * 3 / 5;
         m_nnDayBackCoordinates[THIRD][X_END] = m_nCellWidth;
         m_nnTextCoordinates[THIRD][X] = (int)((m_nCellWidth * 4 / 5) - m_textBounds[THIRD].m_dblHalfWidth);
         m_nnDayBackCoordinates[THIRD][Y] = m_nCellHeight * 3 / 5;
         m_nnDayBackCoordinates[THIRD][Y_END] = m_nCellHeight;
            
            m_nnTextCoordinates[THIRD][Y] = (int)((m_nCellHeight * 4 / 5) + m_textBounds[THIRD].m_dblHalfHeight);
            
        }
        
        // Fill out Primary only text coordinates
        {
            // drawPrimaryText uses these when no other calendar is shown. Adding half the text
            // height to the centre places the baseline so the glyphs' middle sits at the cell
            // centre, and the centre is integer-halved, so a width of 101 gives 50. The array is
            // allocated anew on each call, so it stops being shared with a copied instance.
            m_nnPrimaryOnlyTextCoordinates = new int[2];
            m_nnPrimaryOnlyTextCoordinates[X] = (int)((double)(this.m_nCellWidth / 2) - m_textBounds[PRIMARY].m_dblHalfWidth);
            m_nnPrimaryOnlyTextCoordinates[Y] = (int)((double)(this.m_nCellHeight / 2) + m_textBounds[PRIMARY].m_dblHalfHeight);
        }
    }

	/**
	 * paramInt is a slot index, and that slot must have a type set. The paint is chosen by the
	 * slot's CellType ordinal, so background colour follows the calendar, not the slot. The
	 * primary slot fills its whole rectangle, and the other slots are drawn over it as paths with
	 * one rounded corner.
	 */
	public void drawCalendarCell(Canvas paramCanvas, Paint[] paramArrayOfPaint, int paramInt) {
	 float[] radii;
        if (paramInt == PRIMARY)
        {        
            paramCanvas.drawRect(    m_nnDayBackCoordinates[paramInt][X], m_nnDayBackCoordinates[paramInt][Y], 
                            	     m_nnDayBackCoordinates[paramInt][X_END], m_nnDayBackCoordinates[paramInt][Y_END], 
                            	     paramArrayOfPaint[m_CellType[paramInt].ordinal()] ); 
        } 
        else
        {

         RectF localRectF = new RectF(  m_nnDayBackCoordinates[paramInt][X], m_nnDayBackCoordinates[paramInt][Y], 
                                        m_nnDayBackCoordinates[paramInt][X_END], m_nnDayBackCoordinates[paramInt][Y_END]);

         if (paramInt == SECONDARY)
         {
            // Radii run in x,y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners. Only the bottom-left corner of the top-right block is rounded, the one
            // facing into the cell.
            radii = new float[] { 0, 0, 0, 0, 0, 0, m_nCornerRadius, m_nCornerRadius };
         } 
         else 
         {
            // Only the top-left corner of the bottom-right block is rounded, again the one facing
            // the cell's interior.
            radii = new float[] { m_nCornerRadius, m_nCornerRadius, 0, 0, 0, 0, 0, 0 };
         } 
         
         Path localPath = new Path();
         localPath.addRoundRect(localRectF, radii, Path.Direction.CW);
         paramCanvas.drawPath(localPath, paramArrayOfPaint[m_CellType[paramInt].ordinal()]);
        }
	}

	/**
	 * Both branches pass the primary text through LanguageUtils. They differ only in position,
	 * taking the centred coordinates when no other calendar is shown.
	 */
	public void drawPrimaryText(Canvas paramCanvas) {
	    String str;
        if (m_nOtherCalendarCount != 0)
        {
    		str = LanguageUtils.fixNumbersToArOrHindi(this.m_Context, this.m_textBounds[PRIMARY].m_sText);
            paramCanvas.drawText(   str, 
            						m_nnTextCoordinates[PRIMARY][X], 
            						m_nnTextCoordinates[PRIMARY][Y], 
            						this.m_textBounds[PRIMARY].m_Paint);
        }
        else
        {
    		str = LanguageUtils.fixNumbersToArOrHindi(this.m_Context, this.m_textBounds[PRIMARY].m_sText);
            paramCanvas.drawText(   str, 
            						m_nnPrimaryOnlyTextCoordinates[X], 
            						m_nnPrimaryOnlyTextCoordinates[Y], 
            						this.m_textBounds[PRIMARY].m_Paint);
        }
	}

	/**
	 * paramInt indexes the text entries directly, so slot 1 draws the second value given to
	 * setDaysText in the second colour from setTextColors.
	 */
	public void drawOtherCalendarText(Canvas paramCanvas, int paramInt) {
	    String str;
		str = LanguageUtils.fixNumbersToArOrHindi(this.m_Context, this.m_textBounds[paramInt].m_sText);
        paramCanvas.drawText(   str, m_nnTextCoordinates[paramInt][X], m_nnTextCoordinates[paramInt][Y],  m_textBounds[paramInt].m_Paint);
	}
	
	/**
	 * A scaled bitmap is made at the cell size on every draw, and createScaledBitmap throws on a
	 * width or height of 0, so refresh must have run with a non-empty size. The scaled result may
	 * be the source itself, so only a new bitmap is recycled and the stored one stays usable.
	 */
	public void drawDimmedBitmap(Canvas paramCanvas) {
		Bitmap localBitmap = getScaledBack(m_DimmedBitmap, m_nCellWidth, m_nCellHeight);
		if (!localBitmap.isRecycled()) {
			paramCanvas.drawBitmap(localBitmap, 0.0F, 0.0F, null);
		}
		if (m_DimmedBitmap != localBitmap) {
			localBitmap.recycle();
		}
	}
	
	public void setDimmedBitmap(Bitmap DimmedBitmap) {
		m_DimmedBitmap = DimmedBitmap;
	}
	
	private Bitmap getScaledBack(Bitmap paramBitmap, float paramFloat1, float paramFloat2) {
		return Bitmap.createScaledBitmap(paramBitmap, (int) paramFloat1, (int) paramFloat2, false);
	}
	
	public void setDimmed(boolean paramBoolean) {
		m_bDimmed = paramBoolean;
	}
	
	public boolean isDimmed() {
		return m_bDimmed;
	}
	
	/**
	 * Allocates a fresh paint array before filling it, so this instance stops sharing backgrounds
	 * with any copy. setBackColor alone writes into the shared array and recolours every instance
	 * holding it.
	 */
	public void setBackColorDeep(int paramInt1, int paramInt2, int paramInt3) {
		this.m_DayBackPaints = new Paint[3];

		setBackColor(paramInt1, paramInt2, paramInt3);
	}

	public void setBackColor(int paramInt1, int paramInt2, int paramInt3) {
		setBackColor(DayView.CellType.GREGORIAN, paramInt1);
		setBackColor(DayView.CellType.HIJRI, paramInt2);
		setBackColor(DayView.CellType.PERSIAN, paramInt3);
	}

	/**
	 * The paint is stored by CellType ordinal, matching how drawCalendarCell looks it up.
	 */
	private void setBackColor(DayView.CellType paramCellType, int paramInt) {
		m_DayBackPaints[paramCellType.ordinal()] = new Paint();
		m_DayBackPaints[paramCellType.ordinal()].setAntiAlias(false);
		m_DayBackPaints[paramCellType.ordinal()].setColor(paramInt);
	}
	
	public Paint getBorderPaint() {
		return m_fBorderPaint;
	}
}
