/* Stand-in for the Huawei HMS SDK (not served by any registry): HMS is not on the device, so it never connects. */
package com.huawei.hms.api;

public class HuaweiApiClient {

    public boolean isConnected() {
        return false;
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
