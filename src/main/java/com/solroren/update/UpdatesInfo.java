package com.solroren.update;

import android.content.Context;

/**
 * Configuration handed to UpdatesUtils. Each content flag is a single bit: CONTENT_SYNC_RATE is
 * 0x04, bit 2, so it can be ORed with others.
 */
public class UpdatesInfo extends AbstractUpdatesInfo {

	// =============================================================
	// Constants
	// =============================================================

    /** The static value indicating the content includes sync rate.*/ 
    public static final int CONTENT_SYNC_RATE = 0x04;
    
	// =============================================================
	// Public Constructors
	// =============================================================

    /**
     * Instantiates a new updates info.
     *
     * @param aContext the application context.
     * @param dataType the type of xml content that the application uses, can be a combination of the static values 
     * defined in {@link UpdatesInfo} that matches the application content.
     */
    public UpdatesInfo(Context aContext, int dataType) {
        // The combined mask is passed to the base class unchanged.
        super(aContext, dataType);
    }
}
