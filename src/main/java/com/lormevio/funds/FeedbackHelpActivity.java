/*
 * A WebActivity subclass that shows the FAQ page, with an optional online-service button. start
 * packs the current city code and name, plus the page title and address, into the Intent. The menu
 * item appears only when the stored ONLINE_SERVICE_TYPE is "1". Tapping it opens
 * MessageTalkActivity with the city values read back from the Intent.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;

/**
 * 反馈与帮助：常见问题网页（WEBPAGE_TITLE/WEBPAGE_URL），在线客服开启时可转客服对话（CITY_CODE/GJJ_LOC_NAME）
 */
public class FeedbackHelpActivity extends WebActivity {

    /**
     * The menu item id, used both when adding the item and when matching it in
     * onOptionsItemSelected.
     */
    private static final int MENU_ONLINE_SERVICE = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackHelpActivity.class);
        // City values are captured at launch, so a later city change does not affect the service
        // chat opened from this screen.
        intent.putExtra("CITY_CODE", AppUtils.getCityCode(context));
        intent.putExtra("GJJ_LOC_NAME", AppUtils.getCityName(context));
        intent.putExtra("WEBPAGE_TITLE", context.getString(R.string.gjj_user_center_feedback_help));
        intent.putExtra("WEBPAGE_URL", "http://gjj.example/app/material/changjianwenti.html");
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ONLINE_SERVICE_TYPE 为启动配置下发的 msgControl，1 表示开启在线客服
        if ("1".equals(AppUtils.getUserString(this, "ONLINE_SERVICE_TYPE"))) {
            menu.add(Menu.NONE, MENU_ONLINE_SERVICE, Menu.NONE, R.string.gjj_messagetalk)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Returns true whether or not the item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ONLINE_SERVICE) {
            MessageTalkActivity.start(this, getIntent().getStringExtra("CITY_CODE"),
                    getIntent().getStringExtra("GJJ_LOC_NAME"));
            return true;
        }
        // Other items, including home navigation, go to WebActivity's handling.
        return super.onOptionsItemSelected(item);
    }
}
