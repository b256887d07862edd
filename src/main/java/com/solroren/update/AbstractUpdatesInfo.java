package com.solroren.update;

import android.content.Context;

/**
 * Base for update configuration objects. dataType is a bit mask, so several content flags combine
 * with bitwise OR.
 */
public abstract class AbstractUpdatesInfo {

	// =============================================================
	// Public Constructors
	// =============================================================

    /**
     * Instantiates a new abstract updates info.
     *
     * @param aContext the local application context.
     * @param dataType the type of xml content that the application uses, can be a combination of the 
     * static values defined in {@link UpdatesInfo} that matches the application content.
     */
    public AbstractUpdatesInfo(Context aContext, int dataType) {
    }	


}
