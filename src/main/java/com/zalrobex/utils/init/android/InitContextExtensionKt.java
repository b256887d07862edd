/*
 * Provides context helpers for the init flow. One decides whether the SDK should be enabled
 * automatically after an app update. The other walks a chain of context wrappers to find the
 * hosting Activity.
 */
package com.zalrobex.utils.init.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.zalrobex.utils.init.InitWeplanSdk;
import com.zalrobex.utils.init.repository.config.BuildSdkConfigRepositoryKt;
import com.zalrobex.weplansdk.WeplanSdk;

import kotlin.jvm.internal.Intrinsics;

public final class InitContextExtensionKt {
    public static final boolean canEnableSdkOnUpdate(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // The conditions are evaluated left to right and stop early, so an SDK that is already
        // enabled skips the config and permission lookups; all four conditions must hold.
        return !WeplanSdk.isEnabled(context) && BuildSdkConfigRepositoryKt.getSdkConfig(context).startOnUpdate() && 
       
        
        
        
        BuildSdkConfigRepositoryKt.getSdkConfig(context).areCredentialsValid() && InitWeplanSdk.INSTANCE.isLocationPermissionEnabled(context);
    }

    public static final Activity findActivity(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // Unwraps ContextWrapper layers through getBaseContext until an Activity appears; reaching
        // a context that is not a wrapper leads to the exception.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            Intrinsics.checkNotNullExpressionValue(baseContext, "context.baseContext");
            context = baseContext;
        }
        throw new IllegalStateException("Sdk should be called in the context of an Activity");
    }
}
