/*
 * A compound view that inflates a scrubber layout and lets the user choose a number between start
 * and end. It offers a SeekBar, decrement and increment buttons and an optional enabling check
 * box. The SeekBar works in integer steps with progress equal to (value - start) * multiplier, so
 * a multiplier of 10 gives one decimal place, and every progress change updates value and its
 * label. The constructor inflates the layout before applyAttributes uses rootView; the buttons,
 * the check row and the SeekBar listener are wired only when attachListeners is called.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res2.LayoutResources;
import app.res2.StyleableResources;
import app.res2.ViewIdResources;
import app.util2.AppConfig;

import com.solroren.utils.LanguageUtils;

public class ScrubberView extends FrameLayout
   implements SeekBar.OnSeekBarChangeListener
{   
   /**
    * Inflated layout that holds every child widget; all setters look up their widgets in it, so it
    * must exist before any setter runs.
    */
   private View rootView;
   private String key;
   private String title;
   /**
    * setMultiplier keeps multiplier and scale equal: multiplier turns a value into progress, and
    * scale turns progress back into a value.
    */
   private int multiplier = 1;
   private float scale = 1;
   private float start;
   private float end;
   /**
    * Step size, in value units, used by the increment and decrement buttons.
    */
   private float inc;
   /**
    * Last value shown, written by setValueText from setValue or from SeekBar progress.
    */
   private float value;
   private boolean scrubberControl;
   private boolean checkable;
   /**
    * Decides whether the SeekBar and both buttons are enabled; it changes only through setChecked.
    */
   private boolean checked;
  
   public ScrubberView(final Context context, final AttributeSet attrs) {
      this(context, attrs, 0);
   } 

   
   public ScrubberView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
      
      // Inflation must come first, because applyAttributes calls setters that look up children of
      // rootView.
      inflateLayout(context);
      applyAttributes(context, attrs);
            
      // rootView becomes the only child of this FrameLayout.
      addView(rootView);      
   }

   public float getEnd() {
      return end;
   }


   public String getKey() {
      return key;
   }


   public int getMultiplier() {
      return multiplier;
   }


   public float getStart() {
      return start;
   }


   public String getTitle() {
      return title;
   }


   public float getValue() {
      return value;
   }


   public boolean isChecked() {
      return checked;
   }


   /**
    * Must be called after construction for the controls to respond; a second call only replaces
    * the handlers with equivalent ones.
    */
   public void attachListeners() {
      final SeekBar bar = (SeekBar)rootView.findViewById(ViewIdResources.seekbar);
      bar.setOnSeekBarChangeListener(this);
      
      final ScrubberView scrubber = this;
      
      ((LinearLayout)rootView.findViewById(ViewIdResources.lytCheckable)).
         setOnClickListener(v -> {
            // The row toggles the checked state only while the whole view is enabled.
            if (scrubber.isEnabled())
               setChecked(!isChecked()); });

      ((Button)rootView.findViewById(ViewIdResources.btnDecrement)). 
         setOnClickListener(v -> {  
            // The button works in value units: the progress is divided by scale, reduced by inc
            // and scaled back. With start 0, multiplier 1 and inc 5, progress 3 goes to 0 instead
            // of -2.
            float progress2 = ((float)bar.getProgress() / scale);
            if (start + progress2 - inc >= start)
               bar.setProgress((int)((progress2 - inc) * scale));
            else bar.setProgress(0); });
      
      ((Button)rootView.findViewById(ViewIdResources.btnIncrement)). 
         setOnClickListener(v -> {
            float progress2 = ((float)bar.getProgress() / scale);
            // A step past end clamps to the top, (end - start) * scale; with start 0, end 30,
            // multiplier 1 and inc 5, progress 28 goes to 30.
            if (start + progress2 + inc <= end)
               bar.setProgress((int)((progress2 + inc) * scale));
            else bar.setProgress( (int)((end - start) * scale)); });

      // Keeps the bar disabled while unchecked, matching the state set by setChecked.
      if (bar.isEnabled() && !checked) 
         bar.setEnabled(false);
   }

   
   @Override
   public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
      // Converts progress back to a value; with start 5 and multiplier 10, progress 25 shows 7.5.
      // setValueText does not move the bar, so this cannot loop.
      setValueText(start + ((float)progress / scale));
   }

   
   @Override
   public void onStartTrackingTouch(final SeekBar seekBar) {      
   }
   

   @Override
   public void onStopTrackingTouch(final SeekBar seekBar) {      
   }   

   /**
    * Synchronizes UI with checked state.
    */
   public void setChecked(final boolean checked) {
      // The CheckBox is touched only when the state changes, but the bar and both buttons follow
      // the new state on every call.
      if (this.checked != checked)
         ((CheckBox)rootView.findViewById(ViewIdResources.chxEnable)).setChecked(checked);
      
      this.checked = checked;
      
      ((SeekBar)rootView.findViewById(ViewIdResources.seekbar)).setEnabled(checked);      
      setButtonEnabled(false, checked);
      setButtonEnabled(true, checked);
   }

   public void setEnd(final float end) {
      this.end = end;
      ((SeekBar)rootView.findViewById(ViewIdResources.seekbar)).setMax((int)(Math.abs(this.end - this.start) * multiplier));
      
      final TextView t = (TextView)rootView.findViewById(ViewIdResources.txtEnd);
      // With multiplier 1 the fraction is truncated, so 30.7 shows as 30; otherwise the full float
      // string, such as 30.5, is shown. Either way the text goes through
      // LanguageUtils.fixNumbersToArOrHindi.
      if (multiplier == 1)
         t.setText(LanguageUtils.fixNumbersToArOrHindi(rootView.getContext(), String.valueOf((int)this.end)));
      else t.setText(LanguageUtils.fixNumbersToArOrHindi(rootView.getContext(), String.valueOf(this.end)));
   }


   public void setInc(final float inc) {
      this.inc = inc;
   }


   public void setMultiplier(final int multiplier) {
      // Call this before setStart, setEnd and setValue, since they read multiplier to compute the
      // maximum and the progress.
      this.multiplier = multiplier;
      this.scale = multiplier;
   }


   public void setStart(final float start) {
      this.start = start;
      ((SeekBar)rootView.findViewById(ViewIdResources.seekbar)).setMax((int)(Math.abs(this.end - this.start) * multiplier));
      
      final TextView t = (TextView)rootView.findViewById(ViewIdResources.txtStart);
      if (multiplier == 1)
         t.setText(LanguageUtils.fixNumbersToArOrHindi(rootView.getContext(), String.valueOf((int)this.start)));
      else t.setText(LanguageUtils.fixNumbersToArOrHindi(rootView.getContext(), String.valueOf(this.start)));
   }


   public void setValue(final float value) {
      setValueText(value);
      ((SeekBar)rootView.findViewById(ViewIdResources.seekbar)).setProgress((int)((this.value-this.start) * multiplier));
   }

   
   private void setButtonEnabled(final boolean increment, final boolean enabled) {
      final Button b =  (Button)rootView.findViewById(increment ? ViewIdResources.btnIncrement : ViewIdResources.btnDecrement);
      b.setEnabled(enabled);
   }
   
   
   private void applyAttributes(final Context context, final AttributeSet attrs) { 
      final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableResources.ScrubberView);
      
      setKey(attributes.getString(StyleableResources.ScrubberView_key));
      setTitle(attributes.getString(StyleableResources.ScrubberView_pftitle));      
      // Multiplier is read before start and end, because setStart and setEnd use it for the
      // SeekBar maximum.
      setMultiplier(attributes.getInteger(StyleableResources.ScrubberView_multiplier, 1));
      
      // In debug mode a positive startDbg or endDbg replaces start or end; zero, negative or
      // unreadable values fall back to the normal attributes, which default to 0 and 30.
      if (AppConfig.debugMode) {
         float startDbg = 0;
         float endDbg = 0;
         
         try {
            startDbg = (float)(attributes.getFloat(StyleableResources.ScrubberView_startDbg, 0));
            endDbg = (float)(attributes.getFloat(StyleableResources.ScrubberView_endDbg, 0));            
         }
         catch (Exception e) {
            e.printStackTrace();
         }
         
         if (startDbg > 0)
            setStart(startDbg);
         else setStart((float)(attributes.getFloat(StyleableResources.ScrubberView_start, 0)));
         
         if (endDbg > 0)
            setEnd(endDbg);
         else setEnd((float)(attributes.getFloat(StyleableResources.ScrubberView_end, 30)));
      }
      else { 
         setStart((float)(attributes.getFloat(StyleableResources.ScrubberView_start, 0)));
         setEnd((float)(attributes.getFloat(StyleableResources.ScrubberView_end, 30)));
      }  
      
      setInc((float)(attributes.getFloat(StyleableResources.ScrubberView_inc, 1)));
      // The default value is start, which is already set here, so the bar begins at progress 0.
      setValue((float)(attributes.getFloat(StyleableResources.ScrubberView_value, start)));
      setScrubberControl(attributes.getBoolean(StyleableResources.ScrubberView_scrubberControl, true));      
      setCheckable(attributes.getBoolean(StyleableResources.ScrubberView_checkable, true));
      // The default checked state equals checkable. A checkable view therefore starts checked and
      // enabled unless the XML says otherwise, while a non-checkable view starts unchecked with
      // the bar and both buttons disabled.
      setChecked(attributes.getBoolean(StyleableResources.ScrubberView_checked, isCheckable()));
      
      attributes.recycle();   
   }
   
   private void inflateLayout(final Context context) {
      // Inflated without a parent; the constructor adds it to this view with addView afterwards.
      rootView =  View.inflate(context, LayoutResources.scrubber_view, null);      
   }
   
   private boolean isCheckable() {
      return checkable;
   }
   
   private void setCheckable(final boolean checkable) {
      this.checkable = checkable;
      
      ((LinearLayout)rootView.findViewById(ViewIdResources.lytCheckable)).
         setVisibility(checkable ? VISIBLE : GONE);
   }


   private void setKey(final String key) {
      this.key = key;
   }


   private void setScrubberControl(final boolean scrubberControl) {
      this.scrubberControl = scrubberControl;
      
      int visibility = (this.scrubberControl) ? VISIBLE : GONE;
      final ConstraintLayout v = (ConstraintLayout)rootView.findViewById(ViewIdResources.lytSeekbarView);
      // If the layout has no seek-bar container, its visibility is simply left alone.
      if (v != null)
         v.setVisibility(visibility);
   }


   private void setTitle(final String title) {
      final TextView t = (TextView)rootView.findViewById(ViewIdResources.txtTitle);      
      // An empty or null title hides the title text and leaves the title field unchanged, so
      // getTitle returns null for a view built without a title.
      if (TextUtils.isEmpty(title))
         t.setVisibility(GONE);
      else {
         this.title = title;
         t.setText(this.title);
         t.setVisibility(VISIBLE);
      }
   }

   
   private void setValueText(final float value) {
      this.value = value;
      
      final TextView t = (TextView)rootView.findViewById(ViewIdResources.txtValue);
      if (multiplier == 1)
         t.setText(LanguageUtils.fixNumbersToArOrHindi(rootView.getContext(), String.valueOf((int)this.value)));
      else t.setText(LanguageUtils.fixNumbersToArOrHindi(rootView.getContext(), String.valueOf(this.value)));      
   }
}
