package com.solroren.prayers.ui.preference;

import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Public folders of external storage as Android builds them: under the external storage folder,
 * named by the type (File(parent, child)), created by nobody. Robolectric's own resolves a type
 * such as "/ExampleCo/Media" (the gallery's folder) to that path at the root of the machine and
 * creates it there, and keeps the public folders apart from the external storage folder that
 * FileProvider serves.
 */
@Implements(Environment.class)
public class ExternalStorageShadow extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(getExternalStorageDirectory(), type);
    }
}
