// Stands in for the measurement SDK's location-permission screen (com.zalrobex.utils.init.android.
// AppStartActivity), which is not in this tree. Only the intent that opens it is built here.
package com.zalrobex.utils.init.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppStartActivity extends Activity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Intent getIntent(Context context, boolean logoEnabled) {
            return new Intent(context, AppStartActivity.class).putExtra("logoEnabled", logoEnabled);
        }

        public Intent getIntent(Context context, String clientId, String clientSecret, boolean logoEnabled, boolean startOnUpdate) {
            return getIntent(context, logoEnabled).putExtra("clientId", clientId)
                    .putExtra("clientSecret", clientSecret).putExtra("startOnUpdate", startOnUpdate);
        }
    }
}
