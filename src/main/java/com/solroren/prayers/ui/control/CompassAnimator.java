/*
 * Animates a compass with RotateAnimation on two views: the Qiblah pointer view and the container
 * group that holds the dial. applyAnimation handles one change per call. When the Qiblah angle has
 * changed, it turns only the pointer and returns. Otherwise it turns the group to minus the north
 * angle, snapping to minus the Qiblah angle and putting the pointer in its focused state when the
 * two are within 5 degrees. rotateView takes the shorter way round, pivots on the group's centre
 * and stores the end angle, so the next animation starts where the last one stopped. hasEnded
 * reports on the most recently started animation.
 */
package com.solroren.prayers.ui.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;

public class CompassAnimator {

	private final ViewGroup m_QiblahGroup;

	private final View m_QiblahView;

	private final Animation.AnimationListener m_AnimationCallback;

	/**
	 * Each kind of animation has its own field, and getAnimation cancels and rebuilds it on every
	 * use.
	 */
	private Animation m_QiblahAnimation;

	private Animation m_LargeScaleAnimation;

	/**
	 * Holds -1 until the first applyAnimation call, which turns it into 0.
	 */
	private float m_fLastQiblahAngle;

	private float m_fLastNorthAngle;

	private Animation m_Animation;

	private Animation m_FocusedQiblahAnimation;

	/**
	 * Stays true while the group is snapped to the Qiblah direction. While it is true, further
	 * group rotations are skipped until the gap grows beyond 5 degrees.
	 */
	private boolean m_bQiblahFocused;

	/**
	 * Fixed duration in milliseconds for the bounce that snaps the dial onto the Qiblah direction.
	 */
	public static final int MAX_DURATION_FOR_FOCUSING_QIBLAH = 400;

	public static final int MAX_DURATION_FOR_SMALL_RANGE = 50;

	public CompassAnimator(Context context, ViewGroup containerLayout,
			View groundCompassImageView, View qiblahCompanImageView) {
		this(context, containerLayout, groundCompassImageView,
				qiblahCompanImageView,
				null);
	}

	/**
	 * The callback may be null, in which case no listener is attached to any animation.
	 */
	public CompassAnimator(Context context, ViewGroup containerLayout,
			View groundCompassImageView, View qiblahCompanImageView,
			Animation.AnimationListener callback) {
		m_QiblahGroup = containerLayout;
		m_QiblahView = qiblahCompanImageView;
		m_AnimationCallback = callback;
		// -1 marks that no angle has been applied yet.
		m_fLastNorthAngle = -1;
		m_fLastQiblahAngle = -1;
	}

	private Animation getLargeScaleAnimation(float fromDegree, float toDegreee,
			float pivotX, float pivotY, long duration) {
		m_LargeScaleAnimation = getAnimation(m_LargeScaleAnimation,
				fromDegree,
				toDegreee,
				pivotX,
				pivotY,
				duration);
		return m_LargeScaleAnimation;
	}

	private Animation getQiblahAnimation(float fromDegree, float toDegreee,
			float pivotX, float pivotY, long duration) {
		m_QiblahAnimation = getAnimation(m_QiblahAnimation,
				fromDegree,
				toDegreee,
				pivotX,
				pivotY,
				duration);
		return m_QiblahAnimation;
	}

	private Animation getFocusedQiblahAnimation(float fromDegree,
			float toDegreee, float pivotX, float pivotY, long duration) {
		m_FocusedQiblahAnimation = getAnimation(m_FocusedQiblahAnimation,
				fromDegree,
				toDegreee,
				pivotX,
				pivotY,
				duration);
		m_FocusedQiblahAnimation.setInterpolator(new BounceInterpolator());
		return m_FocusedQiblahAnimation;
	}

	/**
	 * Cancels and resets any earlier instance before building a new one. Fill-after keeps the view
	 * at its end angle once the animation finishes, so the next rotation can start from the stored
	 * angle without a jump.
	 */
	private Animation getAnimation(Animation animation, float fromDegree,
			float toDegree, float pivotX, float pivotY, long duration) {
		if (animation != null) {
			animation.cancel();
			animation.reset();
			animation = null;
			System.gc();
		}
		animation = new RotateAnimation(fromDegree,
				toDegree,
				pivotX,
				pivotY);

		animation.setRepeatCount(0);
		animation.setDuration(duration);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());

		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		return animation;

	}

	public void applyAnimation(float northAngle, float qiblahAngle) {
		if (m_fLastNorthAngle == -1) {
			m_fLastNorthAngle = 0;
		}
		if (m_fLastQiblahAngle == -1) {
			m_fLastQiblahAngle = 0;
		}
		// Both branches give a target equal to qiblahAngle. For example, last 30 and new 10 give a
		// diff of 20, and 30 - 20 = 10.
		if (qiblahAngle != m_fLastQiblahAngle) {// first apply Qiblah
			float fPrevQiblah = m_fLastQiblahAngle;
			float diff = Math.abs(qiblahAngle - m_fLastQiblahAngle);
			float fCurrentNorth = 0;
			if (m_fLastQiblahAngle > qiblahAngle) {
				fCurrentNorth = m_fLastQiblahAngle - diff;
			} else {
				fCurrentNorth = m_fLastQiblahAngle + diff;
			}
			if (Constants.LOG_COMPASS) {
				Logger.v("CompassAnimator: applyAnimation(), Qiblah from="
						+ fPrevQiblah + ", to=" + fCurrentNorth);
			}

			m_fLastQiblahAngle = qiblahAngle;
			rotateView(m_QiblahView,
					fPrevQiblah,
					fCurrentNorth);
			// Returning here means the north angle passed in this call is not applied. A later
			// call with an unchanged Qiblah angle turns the group.
			return;
		}

		float fTargetNorth = -northAngle;
		// min(gap, 360 - gap) gives the angular distance across 0/360. For example, north 358 and
		// Qiblah 2 give a gap of 356 and a distance of 4, which counts as focused. The int cast
		// truncates, so 5.9 also counts as 5.
		float fGap = Math.abs(northAngle - qiblahAngle) % 360;
		if ((int) Math.min(fGap, 360 - fGap) <= 5) {
			if (m_bQiblahFocused) {
				return;
			}
			// If the pointer is not an ImageView, the focused flag stays false and the group
			// follows north as usual.
			if (m_QiblahView instanceof ImageView) {
				((ImageView) m_QiblahView).setImageState(new int[] {
						android.R.attr.state_focused
				}, true);
				// snap the compass onto the Qiblah direction
				fTargetNorth = -qiblahAngle;
				m_bQiblahFocused = true;
			}
		} else {
			m_bQiblahFocused = false;
			if (m_QiblahView instanceof ImageView) {
				((ImageView) m_QiblahView).setImageState(new int[] {}, true);
			}
		}
		if (Constants.LOG_COMPASS) {
			Logger.v("CompassAnimator: applyAnimation(), North from="
					+ m_fLastNorthAngle
					+ ", to=" + fTargetNorth);
		}
		// Stores the angle rotateView actually animated to, which can be negative because Java's %
		// keeps the sign.
		m_fLastNorthAngle = rotateView(m_QiblahGroup,
				m_fLastNorthAngle,
				fTargetNorth);
		return;

	}

	private float rotateView(View view, float fRecPrevDegree,
			float fRecCurrentdegree) {
		if (Constants.LOG_COMPASS) {
			Logger.v("CompassAnimator: rotateView(), raw from=" + fRecPrevDegree
					+ ", raw to=" + fRecCurrentdegree);
		}
		// Java's % keeps the sign of the dividend, so both values end up in (-360, 360).
		fRecPrevDegree = fRecPrevDegree % 360;
		fRecCurrentdegree = fRecCurrentdegree % 360;
		if (Constants.LOG_COMPASS) {
			Logger.v("CompassAnimator: rotateView(), fixed from="
					+ fRecPrevDegree
					+ ", fixed to=" + fRecCurrentdegree);
		}
		// This picks the shorter direction. For example, going from 350 to 10 gives -340, which is
		// below -180 and so becomes 20. The final target is (350 + 20) % 360 = 10.
		float fDegree = (fRecCurrentdegree - fRecPrevDegree) % 360;
		if (Constants.LOG_COMPASS) {
			Logger.v("CompassAnimator: rotateView(), raw rotationDegree="
					+ fDegree);
		}
		if (fDegree > 180) {
			fDegree = fDegree - 360;
		} else if (fDegree < -180) {
			fDegree = fDegree + 360;
		}
		if (Constants.LOG_COMPASS) {
			Logger.v("CompassAnimator: rotateView(), shortest rotationDegree="
					+ fDegree);
		}
		float fModifiedCurrentDegree = (fRecPrevDegree + fDegree) % 360;
		if (Constants.LOG_COMPASS) {
			Logger.v("CompassAnimator: rotateView(), modified to = from + rotationDegree="
					+ fModifiedCurrentDegree);
		}
		// RotateAnimation reads these pivots as pixels, and both views use the group's centre.
		// Before layout the size is 0, so the pivot is the top-left corner.
		int comW = m_QiblahGroup.getWidth();
		int comH = m_QiblahGroup.getHeight();
		float comX = comW / 2f;
		float comY = comH / 2f;
		if (Constants.LOG_COMPASS) {
			Logger.v("CompassAnimator: rotateView(), rotating image from degree:"
					+ fRecPrevDegree
					+ " degree to rotate: " + fDegree + " ImageView: "
					+ view.getId());
		}
		Animation animation = null;
		if (m_QiblahView != null && m_QiblahView.getId() == view.getId()) {
			// The pointer turns at 2000 ms per full circle. For example, 90 degrees takes 90 *
			// 2000 / 360 = 500 ms.
			float fQibLahsteps = 800 * 2.5f;
			float duration = Math.abs(fDegree);

			duration = (duration * fQibLahsteps) / 360;
			animation = getQiblahAnimation(fRecPrevDegree,
					fModifiedCurrentDegree,
					comX,
					comY,
					Double.valueOf(duration).longValue());
			if (m_AnimationCallback != null) {
				animation.setAnimationListener(m_AnimationCallback);
			}
		} else {
			animation = getAnimation(view,
					fRecPrevDegree,
					fModifiedCurrentDegree,
					comX,
					comY,
					fDegree);
			if (m_AnimationCallback != null) {
				animation.setAnimationListener(m_AnimationCallback);
			}
		}
		view.startAnimation(animation);
		m_Animation = animation;
		return fModifiedCurrentDegree;
	}

	/**
	 * A focused snap always lasts 400 ms with a bounce. Any other group turn runs at 800 ms per
	 * 180 degrees, so 45 degrees takes 200 ms.
	 */
	private Animation getAnimation(View view, float fromDegree,
			float toDegree, float pivotX, float pivotY, float fDegree) {
		float ret = Math.abs(fDegree);

		if (m_bQiblahFocused) {
			return getFocusedQiblahAnimation(fromDegree,
					toDegree,
					pivotX,
					pivotY,
					MAX_DURATION_FOR_FOCUSING_QIBLAH);
		}
		return getLargeScaleAnimation(fromDegree,
				toDegree,
				pivotX,
				pivotY,
				Float.valueOf(ret / 180 * 800).longValue());
	}

	/**
	 * Returns true if no animation has been started yet.
	 */
	public boolean hasEnded() {
		if (m_Animation != null) {
			return m_Animation.hasEnded();
		}
		return true;
	}
}
