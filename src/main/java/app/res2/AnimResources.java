package app.res2;

import com.solroren.prayers.lite.R;

/**
 * These fields are not final, so callers read them at run time and cannot use them as switch case
 * labels. Debian's aapt keeps resource type 0x01 for attributes, so an animation cannot have the
 * 0x7f01 numbers below: the animations that res/anim holds take their numbers from R.
 */
public abstract class AnimResources {
    public static int azan_scr_ltr_anim = 2130771980;
    public static int azan_scr_msg_fading_anim = 2130771981;
    public static int azan_scr_rtl_anim = R.anim.azan_scr_rtl_anim;
    /**
     * The values here are not contiguous: this one jumps from 2130771982 to 2130772017. No ID may
     * be derived from another by adding an offset.
     */
    public static int push_bottom_in = 2130772017;
    public static int push_bottom_out = 2130772018;
    public static int push_left_in = R.anim.push_left_in;
    public static int push_left_out = R.anim.push_left_out;
    public static int push_right_in = R.anim.push_right_in;
    public static int push_right_out = R.anim.push_right_out;
    public static int push_up_in = 2130772023;
    public static int push_up_out = 2130772024;
}
