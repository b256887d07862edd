/*
 * Shows one calendar day cell on screen and delegates all layout and painting to a DayData that
 * the caller supplies and may share with other cells. Construction feeds text sizes from dimension
 * resources into DayData, and a size change makes it recompute its layout. Each draw paints the
 * backgrounds, then a one-pixel border, then an optional dim overlay, and finally the day numbers
 * on top.
 */
package com.solroren.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.solroren.prayers.lite.R;

public class DayView extends View {
	private static final int X = 0;
	private static final int Y = 1;
	private static final int X_END = 2;
	private static final int Y_END = 3;
	
	private static final int PRIMARY = 0;
	private static final int SECONDARY = 1;
	private static final int THIRD = 2;
	
	private DayData m_ddCellData;
	private Paint m_pntBorderPaint;
	
	public DayView(Context context, DayData dayData) {
		super(context);
		init(context, dayData);
	}

	/**
	 * Text sizes come from resources in whole pixels. They are set before any size change because
	 * refresh applies them to the paints.
	 */
	private void init(Context paramContext, DayData dayData) {
		float otherTextSize = this.getContext().getResources()
				.getDimensionPixelSize(R.dimen.otherTextSize);
		float baseTextSize = this.getContext().getResources()
				.getDimensionPixelSize(R.dimen.baseTextSize);

		Paint blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setColor(Color.BLACK);
		
		m_ddCellData = dayData;
		m_ddCellData.setBaseTextSize(baseTextSize);
		m_ddCellData.setOtherTextSize((float) otherTextSize);

		m_pntBorderPaint = m_ddCellData.getBorderPaint();
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * refresh measures the DayData's day text, so that text must already be set when the view
	 * first gets a size.
	 */
	protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4) {
		m_ddCellData.refresh(paramInt1, paramInt2);
		super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
	}

	/**
	 * Takes the spec sizes whatever their mode, so the cell fills exactly the size its parent
	 * offers.
	 */
	protected void onMeasure(int paramInt1, int paramInt2) {
		setMeasuredDimension(MeasureSpec.getSize(paramInt1),
				MeasureSpec.getSize(paramInt2));
	}

	/**
	 * Backgrounds are drawn first, the border over them, then the dim overlay, and the text last
	 * so nothing covers it. Slots 1 and 2 are drawn only when the DayData has that many other
	 * calendars.
	 */
	protected void onDraw(Canvas paramCanvas) {

		m_ddCellData.drawCalendarCell(paramCanvas, m_ddCellData.m_DayBackPaints,PRIMARY);
		if(m_ddCellData.m_nOtherCalendarCount > 0) {
			m_ddCellData.drawCalendarCell(paramCanvas, m_ddCellData.m_DayBackPaints,SECONDARY);			
		}
		if(m_ddCellData.m_nOtherCalendarCount > 1) {
			m_ddCellData.drawCalendarCell(paramCanvas, m_ddCellData.m_DayBackPaints, THIRD);
		}
		drawBorder(paramCanvas);
		
		if (m_ddCellData.isDimmed()) {
			m_ddCellData.drawDimmedBitmap(paramCanvas);
		}
		m_ddCellData.drawPrimaryText(paramCanvas);
		if(m_ddCellData.m_nOtherCalendarCount > 0) {			
			m_ddCellData.drawOtherCalendarText(paramCanvas, SECONDARY);
		}
		if(m_ddCellData.m_nOtherCalendarCount > 1) {
			m_ddCellData.drawOtherCalendarText(paramCanvas, THIRD);
		}

		super.onDraw(paramCanvas);
	}
	
	/**
	 * The right and bottom lines sit at width - 1 and height - 1 so they fall inside the view's
	 * pixels: a cell 100 wide draws its right edge at x 99.
	 */
	private void drawBorder(Canvas paramCanvas) {
		paramCanvas.drawLine(0, 0, getWidth(), 0, m_pntBorderPaint); // Top
		
		paramCanvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), m_pntBorderPaint); // Right
		paramCanvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, m_pntBorderPaint); // Bottom
		paramCanvas.drawLine(0, 0, 0, getHeight(), m_pntBorderPaint); //Left
	}

	public static class TextBounds {

		public double m_dblHalfHeight;
		public double m_dblHalfWidth;
		public String m_sText;
		public Paint m_Paint;
		
		public TextBounds() {
			m_Paint = new Paint();
			this.m_Paint.setTypeface(Typeface.DEFAULT);
		}

		/**
		 * Stores half of the text's tight pixel bounds for the current paint, and m_sText must be
		 * non-null.
		 */
		public void calcBounds() {
			Rect localRect = new Rect();
			this.m_Paint.getTextBounds(this.m_sText, 0, this.m_sText.length(),localRect);
			this.m_dblHalfHeight = ((0.5D * localRect.height()));
			this.m_dblHalfWidth = ((0.5D * localRect.width()));
		}
	}

	/**
	 * Ordinals 0 to 2 double as indices into DayData's text and background paint arrays.
	 */
	enum CellType {
		GREGORIAN,
		HIJRI,		
		PERSIAN;
	}


}
