package com.solroren.update;

import android.content.ComponentName;
import android.content.Context;

/**
 * The Class that provides the updates functions for an activity.
 */
public class UpdatesUtils {

	// =============================================================
	// Public Constructors
	// =============================================================

    /**
     * Instantiates a new updates utils object.
     *
     * @param context the {@link Context} of the activity running the update.
     *
     * @param componentName the {@link ComponentName} of the activity running the update.
     *
     * @param updatesInfo the updates information object having the configuration options for the activity.
     */
    public UpdatesUtils(Context context, ComponentName componentName, UpdatesInfo updatesInfo) {
    }
}
