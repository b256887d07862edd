/*
 * Connects the compass sensor to the compass animator and adds a vibration on alignment. Each
 * heading from CompassSensor is stored and, while active is set, posted to the main looper as
 * message 1, replacing any pending one. The handler passes that heading to the animator only when
 * the previous animation has ended. As the animation listener, onAnimationStart drops queued
 * headings and vibrates on entering the 5 degree window around the qiblah angle. setQiblah swaps
 * in a sensor built with the new declination and clears active.
 */
package app.compass;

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

import app.util2.AppConfig;
import app.util2.LogFileManager;

import app.prayers.calc.QiblahDirection;

public class QiblahManager implements CompassSensor.NorthListener,
        Animation.AnimationListener {

    private Dialog dialog;
    private final Activity activity;
    private final CompassAnimator compassAnimator;
    /**
     * Handles only message 1 carrying a Float, then removes any leftover copies so that a stale
     * heading cannot follow.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                if (message.obj instanceof Float) {
                    float N = (float) message.obj;
                    refreshCompass(N);
                }
                messageHandler.removeMessages(1, null);
            }
        }
    };
    private float lastNorthAngle;
    private QiblahDirection qiblahInfo;
    private CompassSensor compassSensor;
    private final Vibrator vibrator;
    private boolean active;
    private boolean vibrationArmed;

    public QiblahManager(Activity activity, ViewGroup compassGroup, View compassRose,
                         View qiblahArrow, QiblahDirection info) {
        this.qiblahInfo = info;
        this.activity = activity;
        this.compassSensor = new CompassSensor(activity.getApplicationContext(),this.qiblahInfo.getDeclination(), this);
        this.compassAnimator = new CompassAnimator(activity.getApplicationContext(), compassGroup, compassRose, qiblahArrow, this);
        this.vibrator = ((Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));
        this.vibrationArmed = true;
        active=false;
    }

    private void vibrate(final Vibrator vibrator) {
        long milliseconds = 300;
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    @Override
    public void onNorthChanged(float N) {
        if (AppConfig.debug) {
            LogFileManager.logVerbose("QiblahManager: onNorthChanged(), N:" + N + ", Q:" + this.qiblahInfo.getQiblahAngle());
        }
        // A showing dialog is dismissed as soon as any heading arrives.
        if (dialog != null && dialog.isShowing() ) {
            dialog.dismiss();
            dialog = null;
            System.gc();
        }
        lastNorthAngle = N;
        if(active) {
            // Keeps at most one pending heading, the newest.
            messageHandler.removeMessages(1, null);
            Message message = messageHandler.obtainMessage(1, (float) N);
            messageHandler.sendMessage(message);
        }
    }

    public void refreshCompass(float N) {
        // A heading that arrives during an animation is dropped, and a later heading retries.
        if (compassAnimator != null && compassAnimator.isAnimationFinished()) {
            compassAnimator.applyAnimation(N, qiblahInfo.getQiblahAngle());
        }
    }

    public boolean isActive() {
        return active;
    }


    public void registerListeners() {
        if (AppConfig.debug) {
            LogFileManager.logVerbose("QiblahManager: registerListeners(), IN");
        }
        if (compassSensor != null) {
            compassSensor.registerListeners();
        }
    }

    public void setActive(boolean flag){
        active = flag;
    }


    public void setQiblah(QiblahDirection info){
        unregisterListeners();
        this.compassSensor =new CompassSensor(activity.getApplicationContext(),info.getDeclination(), this);

        if (AppConfig.debug) {
            LogFileManager.logVerbose("QiblahManager: setQiblah(), Registering listeners");
        }
        registerListeners();
        // Updates stop until setActive(true) is called again.
        active = false;
        this.qiblahInfo =info;
    }

    public void unregisterListeners() {
        if (compassSensor != null) {
            compassSensor.unregisterListeners();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        messageHandler.removeMessages(1, null);
        // Wraps qiblah minus heading into [-180, 180): qiblah 10 with heading 355 gives (-345 +
        // 540) % 360 - 180 = 15, outside the window, while 290 with 287 gives 3, inside. A start
        // inside the window with the flag armed vibrates and disarms the flag; any other start
        // re-arms it.
        if (Math.abs(((qiblahInfo.getQiblahAngle() - lastNorthAngle) % 360f + 540f) % 360f - 180f) <= 5.0f && vibrationArmed) {
            vibrate(vibrator);
            vibrationArmed = false;
        }else{
            vibrationArmed = true;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
