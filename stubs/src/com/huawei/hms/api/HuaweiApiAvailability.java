/* Stand-in for the Huawei HMS SDK (not served by any registry): HMS is not on the device, so no error is resolvable. */
package com.huawei.hms.api;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult result);
    }
}
