/*
 * Decodes an image resource into a bitmap sized to a requested width or height while keeping its
 * aspect ratio. The constructor first reads only the image bounds to pick a power-of-two
 * subsample, then decodes at that subsample, then stretches the result with a Matrix to the exact
 * target. All three steps share the one bitmap field, and each step replaces it. If decoding
 * yields null, the final scaling is skipped. A width above zero wins over height, and both at zero
 * or below keep the original size.
 */
package com.solroren.prayers.util;

import com.solroren.update.utils.Logger;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

/**
 * Decodes a resource bitmap and scales it based on requested size
 */
public class BitmapScaler
{
	/**
	 * Holds the result: null when decoding fails, otherwise the subsampled bitmap or its exact
	 * rescale.
	 */
	private Bitmap scaled;
	/**
	 * Pairs the source-to-target ratio with the BitmapFactory inSampleSize chosen for it.
	 */
	private static class Size
	{
		float scale;
		int sample;
	}
	
	public BitmapScaler(
		final Resources res, 
		final int scaleItemID,
		final int width,
		final int height
		)
	{
		int nWidth = width;
		int nHeight = height;
		
		// For a 1000x800 image and width 200 this yields sample 4, so the decode below gives about
		// 250x200, and scaleImage then shrinks it to 200x160.
		Size size = getRoughSize(res, scaleItemID, nWidth, nHeight);
		roughScaleImage(res, scaleItemID, size);
		if( null != scaled )
		{
			// optimize scaled
			scaleImage(nWidth, nHeight);
		}
	}

	public Bitmap getScaled()
	{
		return scaled;
	}

	private void scaleImage(
		final int width,
		final int height
		)
	{
		float scalex = 1.0f;
		float scaley = 1.0f;
		int nWidth = scaled.getWidth();
		int nHeight = scaled.getHeight();
		if( width > 0)
		{
			// scale width, keep ratio same
			scalex = ((float)width)/nWidth;
			// The height factor is rebuilt from the width ratio, with the new height truncated to
			// whole pixels, so 250x201 at width 200 gives 160/201 (new height 160.8 cut to 160).
			float ratio = scaled.getWidth()/(float)width;
			float newHeight = scaled.getHeight()/ratio;
			int nHeight2 = scaled.getHeight();
			scaley = (int)newHeight;
			scaley /= nHeight2;
		}
		else if( height > 0 )
		{
			scaley = ((float)height)/nHeight;
			float ratio = scaled.getHeight()/(float)height;
			float newWidth = scaled.getWidth()/ratio;
			int nWidth2 = scaled.getWidth();
			scalex = (int)newWidth;
			scalex /= nWidth2;			
		}
		
		Matrix matrix = new Matrix();
		matrix.postScale(scalex, scaley);
		try
		{
			// If any of the caught errors occurs, the subsampled bitmap stays in scaled, so
			// callers still get an image, only not at the exact size.
			scaled = Bitmap.createBitmap(scaled, 0, 0, 
				nWidth, nHeight, matrix, true);
		}
		catch (OutOfMemoryError e)
		{
			Logger.e("BitmapScaler: " + 
				"scaleImage(), OutOfMemory[W:" + nWidth + ",H:" + nHeight + "]");
		}
		catch (NullPointerException e)
		{
			Logger.e("BitmapScaler: " + 
				"scaleImage(), NullPointerException: " + 
				e.getMessage() + "[W:" + nWidth + "H:" + nHeight + "]");
		}
		catch (IllegalArgumentException e)
		{
			Logger.e("BitmapScaler: " + 
				"scaleImage(), IllegalArgumentException: " + 
				e.getMessage() + "[W:" + nWidth + "H:" + nHeight + "]");
		}
			
	}

	private void roughScaleImage(
		final InputStream inputStream,
		final Size size
		)
	{
		Matrix matrix = new Matrix();
		matrix.postScale(size.scale, size.scale);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = size.sample;
		
		if( null != scaled )
		{
			scaled.recycle();
			scaled = null;
			System.gc();
		}
		
		scaled = BitmapFactory.decodeStream(inputStream, null, options);

		System.gc();
	}

	private void roughScaleImage(
		final Resources res, 
		final int scaleItemID, 
		final Size size)
	{
		Matrix matrix = new Matrix();
		matrix.postScale(size.scale, size.scale);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = size.sample;
		
		// Frees any bitmap held before decoding again; on the constructor path the field is still
		// null here.
		if( null != scaled )
		{
			scaled.recycle();
			scaled = null;
			System.gc();
		}
		
		// An inSampleSize above 1 makes the decoder skip pixels, e.g. 4 yields a quarter of each
		// dimension; null comes back if the resource cannot be decoded.
		scaled = BitmapFactory.decodeResource(res, scaleItemID, options);

		System.gc();
	}

	private Size getRoughSize(
		final InputStream inputStream,
		final int width,
		final int height
		)
	{
		BitmapFactory.Options	options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the call fills only outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		
		return getRoughSize(options.outWidth, options.outHeight, width, height);
	}
	
	private Size getRoughSize(
		final Resources res, 
		final int scaleItemID,
		final int width,
		final int height
		)
	{
		BitmapFactory.Options	options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, scaleItemID, options);
		
		return getRoughSize(options.outWidth, options.outHeight, width, height);
	}
	
	private Size getRoughSize(
		final int nOutW, 
		final int nOutH,
		final int width, 
		final int height
	)
	{
		Size size = new Size();
		int imageWidth = nOutW;
		int imageHeight = nOutH;
		
		size.sample = 1;
		int requestedWidth;
		int requestedHeight;
		
		if( width > 0 ) // call us with width = height = -1 if no scale
		{
			// calculate scale to get exact requestedW (H)
			size.scale = (float)imageWidth/(float)width;
			requestedWidth = width;
			// The other side is derived by dividing by the same ratio and truncating, e.g. 800/5 =
			// 160.
			requestedHeight = (int) (nOutH/size.scale);
		}
		else if( height > 0)
		{
			// calculate scale to get exact requestedW (H)
			size.scale = (float)imageHeight/(float)height;
			requestedHeight = height;
			requestedWidth = (int) (nOutW/size.scale);			
		}
		else
		{
			// keep original
			size.scale = 1.0f;
			requestedWidth = nOutW;			
			requestedHeight = nOutH;			
		}

		// largest power-of-two sample that keeps the image at least the requested size
		while(true)
		{
			// Each pass halves both sides and doubles sample only while both halves still reach
			// the requested size. A failed bounds read leaves outWidth at -1, which halves to 0
			// and stops the loop at sample 1.
			imageWidth /= 2;
			if( imageWidth < requestedWidth || imageWidth <= 0 )
			{
				break;
			}
			imageHeight /= 2;
			if( imageHeight < requestedHeight )
			{
				break;
			}
			size.sample *= 2;
		}

		return size;
	}
}
