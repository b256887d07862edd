/*
 * Abstract Gallery base with a static selectedPosition, starting at -1, shared by every instance.
 */
package app.ui;

import android.widget.Gallery;

public abstract class BaseGallery extends Gallery {
    public static int selectedPosition = -1;

    protected BaseGallery() {
        super(null);
    }
}
