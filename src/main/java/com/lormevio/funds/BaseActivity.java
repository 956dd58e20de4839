/*
 * Base activity that the app's screens extend: it keeps a shared, ordered list of live activities
 * and a count of resumed ones, applies optional transition animations, and wires analytics, a
 * login-success broadcast and an event bus. It also offers helpers for toasts, progress, clicks
 * and intent extras. onCreate parses the intent first, pushes itself on the list, moves any queued
 * static animations into its own fields, and registers its receivers; onDestroy undoes each of
 * these. Subclasses hook in through parseIntent, isSwipeEnabled, onLoginSuccess and onClick. A
 * caller invokes setTransitionAnims just before starting the next activity so that activity picks
 * the animations up.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.util.AppUtils;
import com.lormevio.util.StringUtils;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.LinkedList;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final boolean debug = LormevioFund.debugEnabled;
    /**
     * Shared by every instance: pushActivity keeps each activity in it at most once, with the most
     * recently created at the end, and popActivity removes it on destroy.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<Activity>();
    /**
     * Incremented in onResume and decremented in onPause of any subclass, so it counts activities
     * currently between those two callbacks.
     */
    private static int resumedCount = 0;
    /**
     * When the list empties, popActivity calls onAllActivitiesClosed only while this is true; if
     * it is false, that one call is skipped and the flag is reset to true.
     */
    private static boolean exitCheckEnabled = true;
    private boolean stopped = false;
    private boolean destroyed = false;
    private long stopTimeMillis = 0;
    private LocalBroadcastManager broadcastManager;
    private Dialog progressDialog;

    /**
     * Registered in onCreate for the local broadcast action MSG_LOGIN_SUCCESS and unregistered in
     * onDestroy; each receipt calls the overridable onLoginSuccess.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginSuccess();
        }
    };

    /**
     * Animations queued by setTransitionAnims for the next activity to be created; that activity's
     * onCreate copies them and then clears them to zero.
     */
    private static int sEnterAnimRes;
    private static int sEnterExitAnimRes;
    private static int sFinishAnimRes;
    private static int sFinishExitAnimRes;
    /**
     * Per-instance copies of the queued animations; the enter pair is used once in
     * onAttachedToWindow and the finish pair once in finish, and each is then reset to zero.
     */
    private int pendingEnterAnim;
    private int pendingEnterExitAnim;
    private int pendingFinishAnim;
    private int pendingFinishExitAnim;

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
        ++resumedCount;
        final String className = getComponentName().getClassName();
        if (debug) Log.v("BaseActivity", className);

    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Once a toolbar is installed, the up arrow is shown; its clicks arrive as
        // android.R.id.home in onOptionsItemSelected, which finishes the activity.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // super is not called, so when there is no support action bar this call has no effect.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
        --resumedCount;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        // The stop time is recorded only when AppUtils reports that the main process is not in the
        // foreground.
        if (!AppUtils.isMainProcessInForeground(this)) {

            stopTimeMillis = System.currentTimeMillis();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent runs before the layout and everything else, so subclass fields read from
        // extras are ready for the subclass's own onCreate code after super returns.
        if (getIntent() != null) {
            parseIntent(getIntent());
        }

        destroyed = false;
        pushActivity(this);

        // Only a non-zero pair is copied, so an activity created without a preceding
        // setTransitionAnims keeps zeros and uses the default transitions.
        if (sEnterAnimRes != 0 || sEnterExitAnimRes != 0) {
            pendingEnterAnim = sEnterAnimRes;
            pendingEnterExitAnim = sEnterExitAnimRes;
        }
        if (sFinishAnimRes != 0 || sFinishExitAnimRes != 0) {
            pendingFinishAnim = sFinishAnimRes;
            pendingFinishExitAnim = sFinishExitAnimRes;
        }

        // Clearing the statics makes queued animations apply only to the first activity created
        // after they were set; without this, every later activity would reuse them.
        setTransitionAnims(0, 0, 0, 0);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(loginReceiver, new IntentFilter("MSG_LOGIN_SUCCESS"));
        BusProvider.getInstance().register(this);
        // swipe to exit
        if (isSwipeEnabled()) {
            // Runs only when isSwipeEnabled returns true, which subclasses can override to skip
            // the swipe-to-close gesture.
            initSwipeBack();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Popping first means onAllActivitiesClosed can run before the rest of the teardown when
        // this was the last activity; the progress dialog is then dismissed and the bus and
        // broadcast registrations from onCreate are released.
        popActivity(this);
        super.onDestroy();
        hideProgress();
        BusProvider.getInstance().unregister(this);
        broadcastManager.unregisterReceiver(loginReceiver);
    }

    private void initSwipeBack() {
        // Attaches a left-edge swipe gesture: the activity closes when dragged past a quarter of
        // the width or flung faster than the velocity threshold, with the drag starting within 50
        // dp of the edge.
        int color = getResources().getColor(R.color.gjj_text_blue);
        Slidr.attach(this, new SlidrConfig.Builder()
                .primaryColor(color)
                .secondaryColor(color)
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400f)
                .distanceThreshold(0.25f)
                .edge(true)
                .edgeSize(AppUtils.dpToPx(this, 50))
                .build());
    }

    protected void parseIntent(Intent intent) {

    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    protected void onLoginSuccess() {
        if (debug) Log.i("BaseActivity", "onLoginSuccess");
    }

    /**
     * Returns the most recently pushed activity; LinkedList.getLast throws NoSuchElementException
     * when no activity is in the list.
     */
    public static Activity getCurrentActivity() {
        return activityStack.getLast();
    }

    /**
     * Removing first makes a repeated push move the activity to the end instead of adding a
     * duplicate.
     */
    public static synchronized void pushActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    /***
     * 判断Activity是否在activityStack中
     *
     * @param simpleClassName 类名字符串
     * @return true：表示Activity已经存在activityStack中
     * false：表示Activity不在activityStack中
     */
    public boolean isInStack(String simpleClassName) {
        // Matches against the joined toString of all listed activities, so any substring of an
        // entry's string form counts, not only a whole class name.
        return activityStack.toString().contains(simpleClassName);
    }

    public static synchronized void popActivity(Activity activity) {
        activityStack.remove(activity);
        if (activityStack.isEmpty()) {
            if (exitCheckEnabled) {
                onAllActivitiesClosed(activity.getApplicationContext());
            } else {
                exitCheckEnabled = true;
            }
        }
    }

    /**
     * Called by popActivity with the application context when the last activity leaves the list;
     * it does nothing here.
     */
    public static void onAllActivitiesClosed(Context context) {
    }

    public static boolean isInForeground() {
        return resumedCount > 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed here and never reaches super.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Call this just before starting an activity: the next BaseActivity to run onCreate takes
     * these values and resets them to zero. Each pair is used only if at least one of its two
     * values is non-zero.
     */
    public static void setTransitionAnims(int enterAnimRes, int enterExitAnimRes,
                                          int finishAnimRes, int finishExitAnimRes) {
        sEnterAnimRes = enterAnimRes;
        sEnterExitAnimRes = enterExitAnimRes;
        sFinishAnimRes = finishAnimRes;
        sFinishExitAnimRes = finishExitAnimRes;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ((pendingEnterAnim != 0) || (pendingEnterExitAnim != 0)) {
            // Applied on attach so the enter animation replaces the transition of the start that
            // created this activity; zeroing afterwards keeps it to a single use.
            overridePendingTransition(pendingEnterAnim, pendingEnterExitAnim);
            pendingEnterAnim = 0;
            pendingEnterExitAnim = 0;
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition comes after super.finish so it affects the closing transition;
        // the pair is then cleared so a repeated finish call does not apply it again.
        super.finish();
        if ((pendingFinishAnim != 0) || (pendingFinishExitAnim != 0)) {
            overridePendingTransition(pendingFinishAnim, pendingFinishExitAnim);
            pendingFinishAnim = 0;
            pendingFinishExitAnim = 0;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isDestroyed() {
        // Also true while finishing, so callers treat an activity that has called finish as
        // already gone.
        return destroyed || isFinishing();
    }

    protected void showToast(String text) {
        // Text that StringUtils.isBlank rejects shows nothing.
        if (StringUtils.isBlank(text)) {
            return;
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast消息，用于提示公用
     *
     * @param text       优先显示的字符串
     * @param defaultTxt 如果text为空，则使用此字符串
     */
    protected void showToastWithFallback(String text, String defaultTxt) {
        // Tries text first, then defaultTxt; if both are blank, no toast is shown.
        if (!StringUtils.isBlank(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isBlank(defaultTxt)) {
            Toast.makeText(this, defaultTxt, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToastRes(int textResId) {
        Toast.makeText(this, textResId, Toast.LENGTH_SHORT).show();
    }

    protected void showToastResFallback(String text, int defaultTxtResId) {
        // Unlike showToastWithFallback, the resource fallback is always shown when text is blank.
        if (!StringUtils.isBlank(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, defaultTxtResId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showProgress() {
        // Created once and reused; it is cancelable, so a back press can dismiss it without
        // hideProgress.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.gjjProgressDialog);
            progressDialog.setCancelable(true);
            progressDialog.setContentView(R.layout.progress_dialog_content);
        }
        progressDialog.show();
    }

    protected void hideProgress() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected boolean checkNetwork() {
        if (AppUtils.isNetworkAvailable(this)) {
            return true;
        } else {
            // With no network, shows the shared not-connected message and returns false so callers
            // can stop before making a request.
            showToast(getString(R.string.gjj_network_not_connected));
            return false;
        }
    }

    /**
     * Empty, but marked CallSuper, so subclasses that handle clicks registered by the
     * setClickListeners helpers must call super.onClick.
     */
    @CallSuper
    @Override
    public void onClick(View v) {

    }

    protected void setClickListenersById(@IdRes int... ids) {
        for (@IdRes int id : ids) {
            // Zero ids, and ids with no matching view in the current layout, are skipped, so call
            // this after setContentView.
            if (id != 0) {
                View view = findViewById(id);
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    protected void setClickListenersByView(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void navigateTo(Class<? extends Activity> activityClz) {
        startActivity(new Intent(this, activityClz));
    }

    protected void finishWithResult(Class<? extends Activity> activityClz,
                                    Bundle bundle) {
        Intent intent = new Intent(this, activityClz);
        // Sets RESULT_OK with an intent addressed to activityClz that carries the bundle, then
        // finishes; nothing is started, and the class only labels the result intent.
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 从intent中获取指定key的String值，如果不存在，则取得默认值
     *
     * @param key          key值
     * @param defaultValue 默认值
     * @return 如果不存在或者intent为空则获得默认值
     */
    protected String getStringExtraOr(String key, String defaultValue) {
        Intent intent = getIntent();
        if (intent != null) {
            // Returns defaultValue when there is no intent or the extra is absent or null.
            String value = intent.getStringExtra(key);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    protected <T> T getSerializableExtraOr(String key, T defaultValue) {
        Intent intent = getIntent();
        if (intent != null) {
            Serializable value = intent.getSerializableExtra(key);
            if (value != null) {
                // The cast is unchecked because of erasure, so a wrong T surfaces as a
                // ClassCastException at the caller's assignment, not here.
                @SuppressWarnings("unchecked")
                T result = (T) value;
                return result;
            }
        }
        return defaultValue;
    }

    protected <T> T getSerializableExtra(String key) {
        // Returns null when the extra is missing.
        return getSerializableExtraOr(key, null);
    }
}
