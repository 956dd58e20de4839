/*
 * Exposes the app's logo drawable ID to push notification code.
 */
package com.lormevio.push.res;

import com.lormevio.fundhuaian.R;

/**
 * 推送通知用到的资源
 */
public class AppResources {
    public static final int logo = R.drawable.logo;
}
