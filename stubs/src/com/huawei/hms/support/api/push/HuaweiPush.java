/* Stand-in for the Huawei HMS push SDK (not served by any registry): the token request of a client that is not connected. */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;

public class HuaweiPush {

    public static class HuaweiPushApi {
        public static PendingResult getToken(HuaweiApiClient client) {
            return new PendingResult();
        }
    }

    public static class PendingResult {
        /** No token arrives without HMS; a token would come to the PushReceiver as a REGISTRATION broadcast. */
        public Object await() {
            return null;
        }
    }
}
