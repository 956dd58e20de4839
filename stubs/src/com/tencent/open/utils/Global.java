/* Stand-in for the QQ SDK (not served by any registry): the context the SDK was created with. */
package com.tencent.open.utils;

import android.content.Context;

public class Global {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }
}
