/*
 * Holds the int identifiers of the two named menus as static fields.
 */
package app.res2;

public abstract class MenuResources {
    public static int audio_list_screen_menu = 2131689472;
    public static int prayers_screen_menu = 2131689473;
}
