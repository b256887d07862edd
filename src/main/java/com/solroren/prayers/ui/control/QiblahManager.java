/*
 * Connects a CompassListener to a CompassAnimator so the compass faces follow the device heading,
 * with a short vibration near the qiblah direction. Headings from the listener are stored and,
 * only after setIsUsed(true), posted to a main-looper handler. That handler keeps just the newest
 * heading queued and hands it to the animator once the previous animation has ended. As the
 * animator's AnimationListener, this class clears pending headings when an animation starts and
 * decides whether to vibrate. setQiblah swaps in a new listener built with the new declination.
 */
package com.solroren.prayers.ui.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.solroren.prayers.calc.Qiblah;
import com.solroren.prayers.ui.view.CompassWarningView;
import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;

public class QiblahManager
      implements CompassListener.CompassCallback, Animation.AnimationListener
{
   private static final int MSG_NORTH_CHANGE = 1;
   private static final long ms_lVibrationPeriod = 300;
   private final Activity m_ParentActivity;
   private final Vibrator m_Vibrator;
   private final CompassAnimator m_CompassAnimator;
   /**
    * Latest heading from onNorthChanged, compared with the qiblah angle in onAnimationStart.
    */
   private float m_LastNorthAngle;
   private Qiblah m_Qiblah;
   private CompassListener m_CompassListener;
   /**
    * Armed flag for the near-qiblah vibration. onAnimationStart toggles it, so a heading held on
    * the qiblah vibrates on every other animation start.
    */
   private boolean m_DoVibrate;
   /**
    * Gates onNorthChanged from posting headings. It is false until setIsUsed(true) and is reset by
    * setQiblah.
    */
   private boolean m_bWasUsed;
   private Dialog m_WarningDialog;


   /**
    * Runs on the main thread, so applyAnimation touches views from there. After applying a heading
    * it removes any MSG_NORTH_CHANGE messages queued in the meantime.
    */
   private final Handler m_Handler = new Handler(Looper.getMainLooper())
   {
      @Override
      public void handleMessage(Message msg)
      {
         float northAngle;

         super.handleMessage(msg);

         switch (msg.what)
         {
            case MSG_NORTH_CHANGE:
               if (msg.obj instanceof Float)
               {
                  northAngle = (Float) msg.obj;
                  applyAnimation(northAngle);
               }
               m_Handler.removeMessages(MSG_NORTH_CHANGE, null);
               break;
         }
      }
   };

   /**
    * The listener is created here but not registered; registerListeners must be called before any
    * headings arrive.
    */
   public QiblahManager(Activity parentActivity, ViewGroup viewGroup,
                        View needleFace, View compassFace, Qiblah qiblah)
   {
      m_Qiblah = qiblah;

      m_ParentActivity = parentActivity;

      m_CompassListener =
            new CompassListener(m_ParentActivity.getApplicationContext(),
                  m_Qiblah.getDeclination(),
                  this);

      m_CompassAnimator =
            new CompassAnimator(m_ParentActivity.getApplicationContext(),
                  viewGroup,
                  needleFace, compassFace, this);

      // Initial vibration settings
      m_Vibrator = (Vibrator) m_ParentActivity.getApplicationContext()
            .getSystemService(Context.VIBRATOR_SERVICE);
      m_DoVibrate = true;

      // Precondition
      m_bWasUsed = false;
   }


   public void registerListeners()
   {
      if (Constants.LOG_COMPASS)
      {
         Logger.v("QiblahManager: registerListeners(), IN");
      }
      if (m_CompassListener != null)
      {
         m_CompassListener.registerListeners();
      }
   }

   public void unregisterListeners()
   {

      if (m_CompassListener != null)
      {
         m_CompassListener.unregisterListeners();
      }
   }

   /**
    * Unregisters before replacing the listener so the old one stops delivering. m_bWasUsed is
    * cleared afterwards, so headings are not animated until setIsUsed(true) is called again.
    */
   public void setQiblah(Qiblah qiblah)
   {
      unregisterListeners();

      // A new listener is created to pick up the new declination
      m_CompassListener =
            new CompassListener(m_ParentActivity.getApplicationContext(),
                  qiblah.getDeclination(), this);
      if (Constants.LOG_COMPASS)
      {
         Logger.v("QiblahManager: setQiblah(), Registering listeners");
      }
      registerListeners();

      // Starting afresh
      m_bWasUsed = false;

      m_Qiblah = qiblah;
   }

   public void onNorthChanged(float northAngle)
   {
      if (Constants.LOG_COMPASS)
      {
         Logger.v("QiblahManager: onNorthChanged(), N:" + northAngle + ", Q:" +
               m_Qiblah.getQiblahAngle());
      }

      if (m_WarningDialog != null && m_WarningDialog.isShowing())
      {
         m_WarningDialog.dismiss();
         m_WarningDialog = null;
         System.gc();
      }

      m_LastNorthAngle = northAngle;

      /*
       * Always get the latest north and async it this way, so that
       * to diminish the bursts
       */
      if (m_bWasUsed)
      {
         // Removing queued messages before sending leaves at most one pending heading, and it is
         // the latest.
         m_Handler.removeMessages(MSG_NORTH_CHANGE, null);
         Message msg =
               m_Handler.obtainMessage(MSG_NORTH_CHANGE, northAngle);
         m_Handler.sendMessage(msg);
      }
   }

   /**
    * Skipped while an animation is still running, so headings that arrive meanwhile are dropped
    * rather than queued.
    */
   public void applyAnimation(float northAngle)
   {
      if ((m_CompassAnimator != null) && (m_CompassAnimator.hasEnded()))
      {
         m_CompassAnimator.applyAnimation(northAngle,
               m_Qiblah.getQiblahAngle());
      }
   }

   @Override
   public void onCompassInvalid()
   {
      if (m_WarningDialog == null)
      {
         CompassWarningView compassWarningView = new CompassWarningView();
         m_WarningDialog = compassWarningView.createDialog(m_ParentActivity);
      }
      m_WarningDialog.show();
   }

   @Override
   public void onAnimationStart(Animation animation)
   {
      // Drop pending north updates
      m_Handler.removeMessages(MSG_NORTH_CHANGE, null);

      // Circular distance: with qiblah 358 and north 2, the absolute difference is 356, 356 % 360
      // is 356, and min(356, 4) is 4, which falls within the 5-degree window.
      float angleDiff = Math.abs(m_Qiblah.getQiblahAngle() - m_LastNorthAngle) % 360.0f;
      // No more than one alert in a row
      if (Math.min(angleDiff, 360.0f - angleDiff) <=
            5.0f && m_DoVibrate)
      {
         this.vibrateAPI26AndUp(m_Vibrator);

         m_DoVibrate = false;
      }
      else
      {
         // Reset after one loop
         m_DoVibrate = true;
      }
   }

   @Override
   public void onAnimationRepeat(Animation animation)
   {
      // Nothing
   }

   /**
    * VibrationEffect requires API level 26 or later.
    */
   private void vibrateAPI26AndUp(Vibrator vibrator)
   {
      VibrationEffect vibEffect;

      vibEffect = VibrationEffect
            .createOneShot(ms_lVibrationPeriod,
                  VibrationEffect.DEFAULT_AMPLITUDE);
      vibrator.vibrate(vibEffect);
   }

   @SuppressWarnings("deprecation")
   private void vibrateAPIPre26(Vibrator vibrator)
   {
      vibrator.vibrate(ms_lVibrationPeriod);
   }

   @Override
   public void onAnimationEnd(Animation animation)
   {
      // Nothing
   }

   /**
    * Get the bWasUsed
    *
    * @return the bWasUsed
    */
   public boolean isUsed()
   {
      return this.m_bWasUsed;
   }

   /**
    * Setting this to true lets onNorthChanged post headings to the animator.
    */
   public void setIsUsed(boolean bWasUsed)
   {
      this.m_bWasUsed = bWasUsed;

   }
}
