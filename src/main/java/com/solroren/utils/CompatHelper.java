/*
 * Public helpers forward to private methods that take a resource id and a context: setBackground
 * loads the drawable through ContextCompat and sets it on the view, and getResColor returns the
 * resolved color.
 */
package com.solroren.utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Fix some issues with backward compatibilites.
 */
public class CompatHelper {

    public static void setBackground(Context context, View view, int drawableId) {
        setBackgroundAPI23AndUp(context, view, drawableId);
    }

    public static int getResColor(Context context, int colId) {
        return  getResColorAPI23AndUp(context,colId);
    }

    private static void setBackgroundAPI23AndUp(Context context, View view, int drawableId) {
        view.setBackground(ContextCompat.getDrawable(context, drawableId));
    }

    private static int getResColorAPI23AndUp(Context context, int colId) {
        // Context.getColor(int) exists from API level 23, which the private method names reflect.
        return context.getColor(colId);
    }
}
