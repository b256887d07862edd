/*
 * Draws a compass that turns with the device heading and an indicator that points along the Qiblah
 * angle, which comes from a Qiblah object built from the saved city, latitude and longitude.
 * Sensor events pass through onSensorChanged to drawQiblah. drawQiblah corrects the heading for
 * screen rotation, snaps and vibrates near the target, then posts drawQiblahSmoothly to the main
 * thread, which steps m_fBearingAngle toward the new heading. Each step marks the cached bitmap
 * stale and invalidates. onDraw rebuilds that bitmap through onBufferDraw only when it is marked
 * stale or missing, then draws it.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.solroren.prayers.Settings;
import com.solroren.prayers.calc.Qiblah;
import com.solroren.prayers.lite.R;

public class QiblahView extends View implements SensorEventListener {
	private Context m_Context;
	private boolean m_bDoVibrate = true;

	public static final int COMPASS_ELLIPSE = 0;
	public static final int COMPASS_ARC = 1;

	private Drawable m_ImgQiblahIndicator, m_ImgCompassCore;

	private boolean m_bEnableSensors;
	private Vibrator m_Vibrator;

	private float m_fBearingAngle;
	private Qiblah m_Qiblah;
	private Canvas m_Canvas;
	private int m_nTopPadding;
	private boolean m_bBufferNeedsUpdate;
	private Bitmap m_BitmapBuffer;
	/**
	 * Bound to the main looper so the angle stepping and invalidate calls run on the UI thread.
	 */
	private final Handler mUpdateQiblahHandler = new Handler(Looper.getMainLooper());

	public QiblahView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public QiblahView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		m_Context = context;
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// m_Context must be set before init() runs, because init() reads Settings through it.
		m_Context = context;
		// Setup default values for class members.
		init();

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.QiblahView, defStyle, 0);

		// Both drawables come from the view's XML attributes, and onBufferDraw draws them without
		// null checks, so the layout is expected to supply both.
		m_ImgQiblahIndicator = a.getDrawable(R.styleable.QiblahView_qiblah_indicator);
		m_ImgCompassCore = a
				.getDrawable(R.styleable.QiblahView_compass_core);

		a.recycle();

		m_Vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void init() {
		Settings settings = Settings.getInstance(m_Context);
		// Rebuilt on every refreshView, so the indicator follows the city and coordinates
		// currently saved in Settings.
		m_Qiblah = new Qiblah(settings.getCityId(), settings.getLatitude(), settings.getLongitude());
		m_nTopPadding = getResources().getDimensionPixelSize(R.dimen.compass_indicator_padding_top);
	}

	private void setBearingAngle(float fBearingAngle) {
		this.m_fBearingAngle = fBearingAngle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bitmap is rebuilt only after a new bearing is set or after a detach has freed it;
		// otherwise the cached image is drawn as it is.
		if (m_bBufferNeedsUpdate || m_BitmapBuffer == null) {
			m_bBufferNeedsUpdate = false;

			onBufferDraw();
		}

		canvas.drawBitmap(m_BitmapBuffer, 0, 0, null);
	}

	private void onBufferDraw() {
		// A negative bearing, or a view that layout has not yet sized, skips the rebuild and keeps
		// the previous buffer.
		if (m_fBearingAngle < 0) {
			return;
		}

		final int width = getWidth();
		final int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}

		// Clean previous bitmap to avoid memory leak.
		if (m_BitmapBuffer != null) {
			m_BitmapBuffer.recycle();
		}

		m_BitmapBuffer = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		// We need to hold a reference to the canvas
		if (m_Canvas != null) {
			// The canvas object is kept between rebuilds and pointed at each new bitmap instead of
			// being allocated again.
			m_Canvas.setBitmap(m_BitmapBuffer);
		} else {
			m_Canvas = new Canvas(m_BitmapBuffer);
		}

		final Canvas canvas = m_Canvas;
		// REPLACE resets the clip to the full bitmap, whatever clip the reused canvas carried.
		canvas.clipRect(new Rect(0, 0, width, height), Region.Op.REPLACE);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);

		// get the center point of the canvas
		int centerX = width / 2;
		int centerY = height / 2;

		// Rotate our perspective so that the 'top' is
		// facing the current orientation of the device
		canvas.rotate(-m_fBearingAngle, centerX, centerY);

		// Draw the compass background
		Drawable d = m_ImgCompassCore;
		d.setBounds(0, 0, width, height);

		d.setFilterBitmap(true);
		d.draw(canvas);

		// The canvas was first rotated by the negative bearing, so the compass face turns against
		// the device. Adding the Qiblah angle then aims the indicator relative to that face. With
		// the translate back and the final rotation by bearing minus Qiblah angle, the transforms
		// cancel (-b + q + b - q = 0).
		float fQiblahAngle = m_Qiblah.getQiblahAngle();

		// Rotate the perspective to point to Qiblah direction
		canvas.rotate(fQiblahAngle, centerX, centerY);

		// Draw the indicator
		d = m_ImgQiblahIndicator;
		int nWidth = m_ImgQiblahIndicator.getIntrinsicWidth();
		int nHeight = m_ImgQiblahIndicator.getIntrinsicHeight();

		// Centres the indicator horizontally and places its top m_nTopPadding pixels below the top
		// edge, at the rim before rotation; for example, a width of 400 and a 40-pixel indicator
		// give left 180.
		int fL = centerX - (nWidth / 2);
		int fT = m_nTopPadding;

		// Set the drawable's bounds
		canvas.translate(fL, fT);
		d.setBounds(0, 0, nWidth, nHeight);
		d.draw(canvas);

		// Move back for each next drawing
		canvas.translate(-fL, -fT);

		// Rotate perspective back to current orientation of the device and
		// ignore the Qiblah angle
		canvas.rotate(m_fBearingAngle - fQiblahAngle, centerX, centerY);
	}

	private static void drawRectangle(Canvas canvas, float fLeft, float fTop, float fWidth, float fHeight, int color, Paint paint) {
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1.0f);
		paint.setColor(color);
		canvas.translate(fLeft, fTop);
		canvas.drawRect(0, 0, fWidth, fHeight, paint);

		canvas.translate(-fLeft, -fTop);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulled after recycling so that onDraw allocates a fresh buffer if the view is drawn
		// again.
		if (m_BitmapBuffer != null) {
			m_BitmapBuffer.recycle();
			m_BitmapBuffer = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onSensorChanged(SensorEvent event) {
		// While sensors are disabled, events are dropped and the compass keeps its last angle.
		if (!m_bEnableSensors) {
			return;
		}
		// The first event value is treated as a heading in degrees.
		float fValue = event.values[0];

		drawQiblah(fValue);
	}

	private synchronized void drawQiblah(final float fAngle) {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		float fValue = fAngle;
		// getRotation returns 0 to 3 quarter turns, so up to 270 degrees is added and one
		// subtraction wraps it back; for example, heading 300 in rotation 1 gives 390, then 30.
		int rotation = windowManager.getDefaultDisplay().getRotation();
		fValue += rotation * 90;

		if (fValue > 360)
			fValue -= 360;

		float fDestination = m_Qiblah.getQiblahAngle();
		// The target is truncated to whole degrees, for example 137.8 becomes 137.
		fDestination = (int) fDestination;
		// Shortest distance around the circle: a value of 358 against a target of 2 gives min(356,
		// 4) = 4, which counts as on target.
		int diff = (int) Math.min(Math.abs(fValue - fDestination), 360 - Math.abs(fValue - fDestination));

		Drawable d = m_ImgQiblahIndicator;
		// Snap to the Qiblah direction when within 5 degrees of it
		if (d != null && diff <= 5) {
			// Within 5 degrees the heading snaps exactly to the target and the indicator drawable
			// takes its focused state.
			fValue = fDestination;
			d.setState(new int[] { android.R.attr.state_focused });

			// Vibrates once on entering the window. The flag stays false until the heading leaves
			// the window, so holding steady does not vibrate again.
			if (m_bDoVibrate && m_bEnableSensors) {
				vibrateAPIPre26(m_Vibrator, 30);
				m_bDoVibrate = false;
			}
		} else {
			if (d != null)
				d.setState(new int[] {});
			m_bDoVibrate = true;
		}

		final float fNewValue = fValue;
		// The start angle is read from m_fBearingAngle when the runnable runs, not when it is
		// posted.
		mUpdateQiblahHandler.post(() -> drawQiblahSmoothly((int) m_fBearingAngle, (int) fNewValue));
	}

	private void vibrateAPIPre26(Vibrator vibrator, long milliseconds) {
		vibrator.vibrate(milliseconds);
	}

	private synchronized void drawQiblahSmoothly(final int fStart, final int fDestination) {
		// reverse is true when the angle must increase; each step sets an intermediate bearing and
		// requests a redraw.
		boolean reverse = (fStart < fDestination);
		int diff = (int) Math.abs(fDestination - fStart);
		int numOfSteps = 1;

		// The step is half the remaining distance and keeps its last value once that half reaches
		// zero; for example, going from 10 to 30 (diff 20) sets 11, 20, 25, 27, 28, 29 and 30,
		// ending exactly at the destination.
		for (int i = 1; i <= diff; i += numOfSteps) {
			if (reverse)
				setBearingAngle((float) Math.abs(fStart + i));
			else
				setBearingAngle((float) Math.abs(fStart - i));
			m_bBufferNeedsUpdate = true;

			invalidate();

			// We will calculate number of steps as a function of difference between the first compass heading and the QIblah angle.
			if (((diff - i) / 2) > 0) {
				numOfSteps = (diff - i) / 2;
			}
		}

		// Wakes any threads waiting on this view's monitor.
		notifyAll();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Ignore
	}

	public void refreshView() {
		// Re-reads the settings and rebuilds the Qiblah calculation; the new angle shows on the
		// next buffer rebuild.
		init();
	}


	public void setSensorsEnabled(boolean enabled) {
		// This flag also gates vibration in drawQiblah.
		m_bEnableSensors = enabled;
	}
}
