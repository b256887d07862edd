/*
 * Stand-in for androidx.datastore:datastore-preferences-rxjava3, which Maven Central does not
 * serve: builds an RxDataStore over the served Preferences DataStore, in the file the library
 * uses (files/datastore/<name>.preferences_pb).
 */
package androidx.datastore.preferences.rxjava3;

import android.content.Context;

import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava3.RxDataStore;

import java.io.File;
import java.util.Collections;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class RxPreferenceDataStoreBuilder {
    private final Context context;
    private final String name;

    public RxPreferenceDataStoreBuilder(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;
    }

    public RxDataStore<Preferences> build() {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(
                Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        File file = new File(context.getFilesDir(), "datastore/" + name + ".preferences_pb");
        // No corruption handler and no data migrations are passed, unlike the library's builder,
        // which has setters for both.
        return new RxDataStore<>(PreferenceDataStoreFactory.INSTANCE.create(
                null, Collections.emptyList(), scope, () -> file), scope);
    }
}
