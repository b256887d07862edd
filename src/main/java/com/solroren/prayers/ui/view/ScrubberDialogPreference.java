/*
 * A DialogPreference that keeps a maximum and a current progress value for a seek-bar dialog, held
 * only in fields behind plain getters and setters. The two- and three-argument constructors supply
 * a default seek-bar layout and OK and Cancel buttons. The four-argument constructor only passes
 * the styles to the superclass.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.res2.LayoutResources;

public class ScrubberDialogPreference extends DialogPreference 
{
   private int maxProgress;
   private int progress;
   
   public ScrubberDialogPreference(final Context context, final AttributeSet attrs) {
      this(context, attrs, 0);
   }   
   
   public ScrubberDialogPreference(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs);
      
      // Layout.
      if (getDialogLayoutResource() == 0)
         setDialogLayoutResource(LayoutResources.seekbar_dialog);
      
      // Buttons of the dialog.
      setPositiveButtonText(android.R.string.ok);
      setNegativeButtonText(android.R.string.cancel);      
   }

   /**
    * This constructor sets no default layout and no buttons, unlike the other two.
    */
   public ScrubberDialogPreference(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
      super(context, attrs, defStyle, defStyleRes);
   }
   
   public int getMaxProgress() {
      return maxProgress;
   }
   
   public int getProgress() {
      return progress;
   }

   public void setMaxProgress(final int maxProgress) {
      this.maxProgress = maxProgress;
   }

   public void setProgress(final int progress) {
      this.progress = progress;
   }
}
