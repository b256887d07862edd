/*
 * Base activity that applies the app's locale to its base context. While the activity exists, it
 * listens for the app's screen-update broadcast and passes each received intent to the subclass's
 * onScreenUpdate. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.utils.LanguageUtils;

public abstract class UpdatableActivity extends AppCompatActivity {
    /**
     * The anonymous receiver holds a reference to the activity, which is why onDestroy must
     * unregister it.
     */
    private final BroadcastReceiver screenUpdateReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            UpdatableActivity.this.onScreenUpdate(intent);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so resources loaded afterwards use the adjusted locale.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    protected abstract void onScreenUpdate(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("com.solroren.prayers.action_UPDATE_SCREEN");
        // From API 33 the not-exported flag is available, and it limits the receiver to broadcasts
        // from inside the app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.screenUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.screenUpdateReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(this.screenUpdateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
