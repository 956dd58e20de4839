package com.lormevio.fundhuaian.wxapi;

import com.lormevio.third.WXShareBaseActivity;

/**
 * 微信回调页：微信按约定启动 <包名>.wxapi.WXEntryActivity 返回分享结果
 */
public class WXEntryActivity extends WXShareBaseActivity {
}
