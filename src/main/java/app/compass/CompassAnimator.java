/*
 * Rotates a compass dial and a qiblah arrow with Android view animations, always the shorter way
 * round. applyAnimation is the entry point. When the qiblah angle changes it animates only the
 * arrow. Otherwise it turns the dial to the negated heading, and within 5 degrees of the qiblah
 * angle it marks the arrow focused, snaps the dial onto that angle and switches to a bouncing
 * animation. rotateView normalizes the angles, starts a fresh RotateAnimation about the dial's
 * centre and returns the end angle, which becomes the start of the next dial rotation.
 */
package app.compass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import app.util2.AppConfig;
import app.util2.LogFileManager;

public class CompassAnimator {

    /**
     * Each kind of animation has one slot, and createAnimation cancels the previous animation of
     * the same kind before replacing it.
     */
    private Animation bounceAnimation;
    private Animation rotateAnimation;
    private Animation indicatorAnimation;
    private final Animation.AnimationListener animationListener;
    /**
     * Holds the last animation started on either view, which isAnimationFinished reads.
     */
    private Animation currentAnimation;
    private final ViewGroup compassView;
    private final View qiblahView;
    /**
     * Dial angle where the last rotation ended, as returned by rotateView; the next dial rotation
     * starts here.
     */
    private float northAngle;
    private float qiblahAngle;
    /**
     * True while heading and qiblah angle are within 5 degrees; applyAnimation sets and clears it,
     * and chooseAnimation reads it.
     */
    private boolean aligned;

    public CompassAnimator(Context context, ViewGroup compassGroup, View compassRose, View qiblahArrow, Animation.AnimationListener listener) {

        this.compassView = compassGroup;
        this.qiblahView = qiblahArrow;
        this.animationListener = listener;
        // -1 marks "no angle yet", and applyAnimation turns it into 0 on the first call.
        this.northAngle = -1;
        this.qiblahAngle = -1;
    }

    /**
     * While aligned the dial gets a 400 ms bounce. Otherwise it gets a smooth rotation lasting 800
     * ms per 180 degrees, so a 90 degree turn takes 400 ms and a 45 degree turn takes 200 ms.
     */
    private Animation chooseAnimation(View image, float fromDegree, float toDegree, float pivotX, float pivotY, float rotationDegree) {
        long duration;
        float abs_rotation = Math.abs(rotationDegree);
        if(aligned){
            int min_duration = 400;

            return updateBounceAnimation(fromDegree, toDegree, pivotX, pivotY, min_duration);
        } else {
            duration = Float.valueOf(abs_rotation / 180 * 800).longValue();
            return updateRotateAnimation(fromDegree, toDegree, pivotX, pivotY, duration);
        }
    }

    /**
     * Cancels and resets the previous animation of the same kind, then returns a new one-shot
     * RotateAnimation whose pivot values are pixel offsets inside the view. Fill-after keeps the
     * view at the end angle once it stops, so the next rotation starts from the stored angle
     * without a jump.
     */
    private Animation createAnimation(Animation animation, float fromDegree, float toDegree, float pivotX, float pivotY, long long_duration) {
        if(animation != null){
            animation.cancel();
            animation.reset();
            System.gc();
        }

        animation = new RotateAnimation(fromDegree, toDegree, pivotX, pivotY);
        animation.setRepeatCount(0);
        animation.setDuration(long_duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    private Animation updateBounceAnimation(float fromDegree, float toDegree, float pivotX, float pivotY, long long_duration) {
        bounceAnimation = createAnimation(this.bounceAnimation, fromDegree, toDegree, pivotX, pivotY, long_duration);

        // Replaces the accelerate-decelerate interpolator set by createAnimation, so the dial
        // oscillates as it settles onto the qiblah direction.
        bounceAnimation.setInterpolator(new BounceInterpolator());
        return this.bounceAnimation;
    }

    private Animation updateRotateAnimation(float fromDegree, float toDegree, float pivotX, float pivotY, long long_duration) {
        rotateAnimation = createAnimation(this.rotateAnimation, fromDegree, toDegree, pivotX, pivotY, long_duration);

        return this.rotateAnimation;
    }

    private Animation updateIndicatorAnimation(float fromDegree, float toDegree, float pivotX, float pivotY, long long_duration) {
        indicatorAnimation = createAnimation(this.indicatorAnimation, fromDegree, toDegree, pivotX, pivotY, long_duration);

        return this.indicatorAnimation;
    }

    /**
     * Returns the end angle actually animated to, which can differ from the requested one by a
     * multiple of 360.
     */
    private float rotateView(View image, float fromDegree, float toDegree) {
        if(AppConfig.debug) {
            LogFileManager.logVerbose("CompassAnimator: rotateView(), raw from=" + fromDegree + ", raw to=" + toDegree);
        }
        // Java's % keeps the sign of the dividend, so -30 stays -30 and 370 becomes 10; both
        // angles end up in (-360, 360).
        fromDegree = fromDegree % 360;
        toDegree = toDegree % 360;

        if(AppConfig.debug) {
            LogFileManager.logVerbose("CompassAnimator: rotateView(), fixed from=" + fromDegree + ", fixed to=" + toDegree);
        }
        float deg2Rotate = (toDegree - fromDegree) % 360;
        if(AppConfig.debug) {
            LogFileManager.logVerbose("CompassAnimator: rotateView(), raw rotationDegree=" + deg2Rotate);
        }

        // Rotate along the shortest path, between -180 and 180
        if (deg2Rotate > 180) {
            // From 350 to 10 the raw step is -340, which becomes +20, so the view turns 20 degrees
            // forward instead of 340 back.
            deg2Rotate -= 360;
        } else if (deg2Rotate < -180) {
            deg2Rotate += 360;
        }

        if(AppConfig.debug) {
            LogFileManager.logVerbose("CompassAnimator: rotateView(), shortest rotationDegree=" + deg2Rotate);
        }

        // Derives the end angle from the shortest step, so 350 + 20 = 370 becomes 10.
        toDegree = (fromDegree + deg2Rotate) % 360;
        if(AppConfig.debug) {
            LogFileManager.logVerbose("CompassAnimator: rotateView(), modified to = from + rotationDegree=" + toDegree);
        }

        int width = compassView.getWidth();
        int height = compassView.getHeight();

        // Both views turn about the centre of the dial group, not about their own centres.
        float pivotX = width / 2f;
        float pivotY = height / 2f;

        if(AppConfig.debug) {
            LogFileManager.logVerbose("CompassAnimator: rotateView(), rotating image from degree:" + fromDegree +
                    " degree to rotate: " + deg2Rotate + " ImageView: " + image.getId());
        }

        final Animation animation;
        // the Qiblah indicator gets its own animation
        if(null != qiblahView && qiblahView.getId() == image.getId()) {
            // The arrow takes 2000 ms per full turn, so a 90 degree step lasts 500 ms.
            float double_rotation = Math.abs(deg2Rotate) * 2000f / 360;
            long indicator_duration = Double.valueOf(double_rotation).longValue();
            animation = updateIndicatorAnimation(fromDegree, toDegree, pivotX, pivotY, indicator_duration);
            if(null != animationListener ) {
                animation.setAnimationListener(animationListener);
            }
        } else {
            // select the right animation (with or without oscillation) for the compass view rotation
            animation = chooseAnimation(image, fromDegree, toDegree, pivotX, pivotY, deg2Rotate);
            if(null != animationListener ) {
                animation.setAnimationListener(animationListener);
            }

        }

        // Start the animation
        image.startAnimation(animation);

        // Recorded so that isAnimationFinished reports on the most recent animation, whichever
        // view it ran on.
        currentAnimation=animation;
        return toDegree;
    }

    /**
     * currentDegree is the heading and qiblahDegree the qiblah bearing, both in degrees; a single
     * call never animates both the arrow and the dial.
     */
    public void applyAnimation(float currentDegree, float qiblahDegree){
        // in the beginning
        if(this.northAngle == -1) {
            this.northAngle = 0;
        }
        if (this.qiblahAngle == -1) {
            this.qiblahAngle = 0;
        }

        float fromDegree;
        float toDegree;
        if(qiblahDegree != this.qiblahAngle) {
            fromDegree = this.qiblahAngle ;
            // Subtracting or adding the distance lands on qiblahDegree, so going from 0 to 290
            // ends at 290.
            float diff = Math.abs(qiblahDegree - fromDegree);
            if(fromDegree > qiblahDegree) {
                toDegree = fromDegree - diff;
            } else {
                toDegree = fromDegree + diff;
            }
            if(AppConfig.debug) {
                LogFileManager.logVerbose("CompassAnimator: applyAnimation(), Qiblah from=" + fromDegree + ", to=" + toDegree);
            }
            this.qiblahAngle = qiblahDegree;
            // The arrow's returned end angle is not kept, because qiblahAngle already holds the
            // requested value.
            rotateView(qiblahView, fromDegree, toDegree);

        } else {
            fromDegree = this.northAngle;
            // The dial turns opposite to the heading so that its north mark keeps pointing north.
            toDegree = -currentDegree;

            // Smallest angular distance between heading and qiblah bearing, truncated to whole
            // degrees: qiblah 358 and heading 2 give min(356, 4) = 4, which counts as aligned.
            if((int) Math.min(Math.abs(qiblahDegree-currentDegree) % 360, 360 - Math.abs(qiblahDegree-currentDegree) % 360)<=5) {

                if(aligned) {
                    // While alignment holds, the dial stays where it snapped, so small heading
                    // changes inside the window start no animation.
                    return;
                } else {
                    // Check type for image view
                    if (qiblahView instanceof ImageView) {
                        ((ImageView) qiblahView).setImageState(new int[]{android.R.attr.state_focused}, true);
                        aligned = true;
                        // Snaps the dial exactly onto the qiblah bearing instead of the heading.
                        toDegree = -qiblahDegree;
                    }
                }
            } else {
                // Check type for image view
                aligned = false;
                // Leaving the window clears the focused state, so the next entry snaps again.
                if (qiblahView instanceof ImageView) {
                    ((ImageView) qiblahView).setImageState(new int[]{}, true);
                }
            }
            if(AppConfig.debug) {
                LogFileManager.logVerbose("CompassAnimator: applyAnimation(), North from=" + fromDegree + ", to=" + toDegree);
            }
            // Stores the normalized end angle, which the next dial rotation starts from.
            this.northAngle = rotateView(compassView, fromDegree, toDegree);
        }
    }


    /**
     * Check if an animation is currently in progress
     * @return true if the rotation animation is completed
     */
    public boolean isAnimationFinished(){
        // Returns true when no animation has been started yet.
        if(currentAnimation != null){
            return currentAnimation.hasEnded();
        }
        return true;
    }
}
