/*
 * Maps raw resource names to int identifiers in non-final public static fields for other code to
 * read by name.
 */
package app.res2;

public abstract class RawResources {
    public static int abdul_baset = 2131886080;
    public static int alarm1 = 2131886081;
    public static int alarm2 = 2131886082;
    public static int alarm3 = 2131886083;
    public static int calendar_um_alqura = 2131886084;
    public static int faq_template = 2131886087;
    public static int in_call_alarm = 2131886089;
    public static int iqama = 2131886090;
    /**
     * Values jump from 2131886090 for iqama to 2131886577 here, so these identifiers are not a
     * dense range that can be indexed or iterated.
     */
    public static int lite_specs = 2131886577;
    public static int medina = 2131886578;
    public static int medina_fajr = 2131886579;
    public static int notification = 2131886580;
    public static int paid_specs = 2131886581;
    public static int prayersdata = 2131886582;
    public static int privacy_policy = 2131886583;
    public static int ramadandata = 2131886584;
    public static int takbeer = 2131886585;
    public static int z1_prayerstimes = 2131886589;
    public static int z2_abdul_baset_fajr_sh = 2131886590;
    public static int z3_mesaharaty = 2131886591;
}
