// Stands in for the measurement SDK's init listener (com.zalrobex.weplansdk.WeplanSdkCallback),
// which is not in this tree.
package com.zalrobex.weplansdk;

public interface WeplanSdkCallback {
    void onSdkInit();
}
