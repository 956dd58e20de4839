package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * What the device and the user do around the app in tests and in the start command: start the stand-in server,
 * point the app at it, start the app from its launcher, tap, swipe, and let time pass until the replies land.
 */
public final class AppHost {

    /**
     * Only static helpers; there are no instances.
     */
    private AppHost() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric gives each test a new application. launchedIn records which application these
     * activities belong to.
     */
    private static final List<Activity> launched = new ArrayList<>();
    private static Context launchedIn;

    /**
     * The user leaves the app: the system pauses and destroys each of its activities, the newest first (those the
     * app finished too, which Robolectric only marks as destroyed).
     */
    public static void leaveApp() {
        // Newest first, pause before destroy, the order the system uses.
        for (int i = launched.size() - 1; i >= 0; i--) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(launched.get(i));
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(launched.get(i));
        }
        // Cleared, so a second leaveApp does not destroy the same activities again.
        launched.clear();
        idle();
    }

    /** The system's list of running tasks names the activity as the one on top. */
    public static void onTop(ComponentName activity) {
        // Replaces the whole task list with this one task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Starts the stand-in on a free port and writes the setting that points the app at it. */
    public static StandInServer startServer() {
        // Port 0 lets the server take any free port.
        StandInServer server = StandInServer.start(0);
        AppUtils.saveUserString(app(), "SP_DOMAIN", server.baseUrl());
        // commit() writes synchronously, so the upload address is stored before any code reads it.
        app().getSharedPreferences("YYStat", Context.MODE_PRIVATE).edit()
                .putString("uploadUrl", server.baseUrl() + "/nirvana/uploadFile.go").commit();
        // ApiConfig is reset only after SP_DOMAIN holds the new base URL.
        ApiConfig.getInstance(app()).resetDomain();
        return server;
    }

    /** Stores a login the way the app's login boxes store it. */
    public static void logIn(String appId, String accessToken, String mobile) {
        AppUtils.saveUserString(app(), "appId", appId);
        AppUtils.saveUserString(app(), "accessToken", accessToken);
        AppUtils.saveUserString(app(), "LOCAL_USER_INFO_MOBILENO_KEY", mobile);
        // The same number is stored under both keys the app reads.
        AppUtils.saveUserString(app(), "LOCAL_USER_MOBILENO_KEY", mobile);
    }

    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static Activity launch(Intent intent) throws Exception {
        // Throws if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The task list names the activity as on top before it is created, so code that checks the
        // top task during create sees it.
        onTop(intent.getComponent());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Activities from an earlier test's application are dropped, not paused or destroyed
        // again.
        if (launchedIn != app()) {
            launched.clear();
            launchedIn = app();
        }
        launched.add(activity);
        // Robolectric does not report the new window as visible, so it is reported here.
        showWindow(activity.getWindow().getDecorView());
        idle();
        return activity;
    }

    /** The launcher, the guide swiped to its end and its button tapped (first run), then the home screen. */
    public static FundHomeActivity startHome() throws Exception {
        // the user has let the app use the location before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity intro = launch(launcherIntent());
        ViewPager gallery = (ViewPager) intro.findViewById(R.id.gallery);
        // The guide only exists on a first run. Without it, the launcher screen starts home
        // directly.
        if (gallery != null) {
            // Swipes until the last page. With 3 pages, it swipes from page 0 to page 2 in two
            // swipes.
            while (gallery.getCurrentItem() < gallery.getAdapter().getCount() - 1) {
                swipe(gallery, true);
            }
            tap(intro.findViewById(R.id.intro_begin));
        }
        return (FundHomeActivity) launch(nextStarted(intro));
    }

    /** Logged in as the seeded user, from the start: home → the home grid's entry, which opens the screen. */
    public static Activity startLoggedInFromEntry(String title, Class<? extends Activity> screen) throws Exception {
        logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        FundHomeActivity home = startHome();
        View grid = home.findViewById(R.id.gjj_entry_list);
        // This entry comes from the server, so seeing it means the grid has loaded.
        waitUntil("the server's entries", () -> texts(grid).contains("个税计算器"));
        return tapOpens(home, grid, title, screen);
    }

    /** From the start: home → 全部服务 → the entry with the title, which opens the screen. */
    public static Activity startFromAllServices(String title, Class<? extends Activity> screen) throws Exception {
        FundHomeActivity home = startHome();
        Activity services = tapOpens(home, home.findViewById(R.id.gjj_entry_list), "全部服务",
                ServiceCenterActivity.class);
        View groups = services.findViewById(R.id.group_layout);
        waitUntil(title + " among all services", () -> texts(groups).contains(title));
        return tapOpens(services, groups, title, screen);
    }

    /**
     * The started intent reaches the running activity it names, whose launch mode keeps one instance: the system
     * hands it over through onNewIntent.
     */
    public static void deliverNewIntent(Activity running, Intent started) throws Exception {
        assertEquals(running.getComponentName(), started.getComponent());
        int mode = app().getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode;
        // With the standard launch mode, a new instance would open, so onNewIntent would never be
        // called.
        assertTrue("a new instance would open", mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, started);
        idle();
    }

    /** The screen the activity started last (Robolectric hands them out newest first). */
    public static Intent nextStarted(Activity activity) {
        // Each call takes the intent off Robolectric's list. A second call returns the one started
        // before it, or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return next;
    }

    /** The started intent names a screen of this app that the system finds. */
    public static Intent assertOpens(Intent started, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A null resolve means the manifest does not declare the screen.
        assertNotNull(screen.getSimpleName() + " does not resolve",
                app().getPackageManager().resolveActivity(started, 0));
        return started;
    }

    private static final Map<String, Service> running = new HashMap<>();
    /**
     * Reset per application, the same way launchedIn is.
     */
    private static Context runningIn;

    /**
     * The system runs the services the app has started: an IntentService handles each intent and stops; another
     * service is created at its first start and given each start after it.
     */
    public static void runStartedServices() throws Exception {
        if (runningIn != app()) {
            running.clear();
            runningIn = app();
        }
        Intent started;
        // Loops until no started service is left, including services started while earlier ones
        // ran.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
            // Each intent gets a fresh IntentService, which is destroyed once the intent is
            // handled.
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), started).create().handleIntent()
                        .destroy();
            } else if (!running.containsKey(name)) {
                // The first start carries start id 1.
                running.put(name, Robolectric.buildService(cls, started).create().startCommand(0, 1).get());
            } else {
                running.get(name).onStartCommand(started, 0, 2);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Dialogs opened during the idle get their windows reported as visible too.
        showDialogWindows();
    }

    /** The window manager tells a new window that it is shown (Robolectric does not, and images never load). */
    private static void showWindow(View decor) {
        // Only windows that are attached and not yet visible. The idle runs the work the
        // visibility change posts.
        if (decor.getWindowVisibility() != View.VISIBLE && decor.getViewRootImpl() != null) {
            decor.getViewRootImpl().dispatchAppVisibility(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void showDialogWindows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showWindow(dialog.getWindow().getDecorView());
            }
        }
    }

    /** Lets time pass on the main thread (and really, for the network threads) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 15 s of real time. Replies come from network threads that run on the
        // wall clock, not the looper's.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            showDialogWindows();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds late still
            // passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                // Gives the network threads real time between the looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the replies of the requests in flight land. */
    public static void settle(long millis) {
        // Unlike waitUntil, this checks nothing and does not show dialog windows. It only lets the
        // time pass.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void tap(View view) {
        // A hidden view cannot be tapped.
        assertTrue("not shown: " + view, view.isShown());
        // a switch or a radio button toggles itself, with no click listener
        assertTrue(view.performClick() || view instanceof CompoundButton);
        idle();
    }

    /** A finger drag across the view: towards the left shows the next page, towards the right the previous one. */
    public static void swipe(View view, boolean toNext) {
        // Along the middle of the view. On a view 1000 px wide, toNext drags from x 900 to x 100.
        float y = view.getHeight() * 0.5f;
        drag(view, view.getWidth() * (toNext ? 0.9f : 0.1f), y, view.getWidth() * (toNext ? 0.1f : 0.9f), y);
        // the frames that follow let the pager settle on its page
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /** A finger put down on the view at one point, moved to another in 100 ms and lifted. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves, 10 ms apart. From x 900 to x 100, each move goes 80 px, and the tenth reaches
        // the end point.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        // The lift comes 110 ms after the touch, at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** The child of the group that shows the text, e.g. an entry of the home grid. */
    public static View childWithText(ViewGroup group, String text) {
        // The first child that shows the text, searched in child order.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (texts(child).contains(text)) {
                return child;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The user taps the text where it shows under the root: the view that takes the tap is it or a parent. */
    public static void tapText(View root, String text) {
        View view = viewWithText(root, text);
        assertNotNull("nothing shows " + text, view);
        // The tap goes to the nearest clickable view, walking up from the text.
        while (!view.isClickable() && view.getParent() instanceof View) {
            // A row of an AdapterView is not clicked. The list gets an item click instead.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                // performItemClick returns false when the list has no item-click listener.
                assertTrue(list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        // When no parent is clickable, the walk stops at the root and that view is tapped.
        tap(view);
    }

    /** Taps the text and starts the screen the tap opens, which must be the given one. */
    public static Activity tapOpens(Activity from, View root, String text, Class<? extends Activity> screen)
            throws Exception {
        tapText(root, text);
        return launch(assertOpens(nextStarted(from), screen));
    }

    /** The finished screen's result goes back to the screen that started it for a result, as the system hands it. */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue("still open: " + finished, finished.isFinishing());
        // The finished screen's own intent tells Robolectric which start-for-result call this
        // result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** The device has a gallery app, and the user lets the app read the photos. */
    public static void installGallery() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only an ACTION_PICK intent with this URI and type resolves to the gallery.
        Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(album, gallery);
    }

    /** The gallery the screen opened hands back the photo the user picks there: a large one (noise, 1200x800). */
    public static void pickPhoto(Activity screen) throws Exception {
        Intent asked = nextStarted(screen);
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        File photo = File.createTempFile("DCIM_", ".jpg", screen.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same photo on every run. Noise keeps the JPEG large even at
        // quality 100.
        Random noise = new Random(1);
        for (int y = 0; y < 800; y++) {
            for (int x = 0; x < 1200; x++) {
                bitmap.setPixel(x, y, Color.rgb(noise.nextInt(256), noise.nextInt(256), noise.nextInt(256)));
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The picked photo comes back as a file URI with RESULT_OK.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /** The user clears the field and types the text, key by key (the field's input filters see each one). */
    public static void type(EditText field, String text) {
        // The field gets focus first, then is emptied, so listeners that depend on focus see the
        // typing.
        field.requestFocus();
        field.setText("");
        for (char key : text.toCharArray()) {
            // One character at a time, so input filters and watchers run once per key.
            field.getText().append(key);
        }
        idle();
    }

    /** The shown text view under the root that shows exactly the text. */
    public static TextView viewWithText(View root, String text) {
        // The text is trimmed before an exact match. A hidden view and everything under it are
        // skipped.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return (TextView) root;
        }
        if (root.isShown() && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In the option dialog on the screen, the user taps the option. */
    public static void pick(String option) {
        // Fails unless a shown dialog has the option among its texts.
        Dialog dialog = dialogShowing(option);
        assertNotNull("no dialog offers " + option, dialog);
        tapText(dialog.getWindow().getDecorView(), option);
    }

    /** The page a pager shows now. */
    public static View pageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The pager places page i at left i × width. At width 1080, page 2 starts at 2160.
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    /** The texts of the shown text views under the root (some may lie below the fold), in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, false, texts);
        return texts;
    }

    /** The texts of the text views under the root that are on the screen now, in drawing order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, true, texts);
        return texts;
    }

    private static void collectTexts(View view, boolean onScreen, List<String> texts) {
        // getGlobalVisibleRect is false for a view that is wholly clipped or off screen.
        if (!view.isShown() || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Empty and whitespace-only texts are left out.
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), onScreen, texts);
            }
        }
    }

    /** The first view of the type under the root, in drawing order, or null. */
    public static <T extends View> T find(Class<T> type, View root) {
        // The root itself counts, shown or not.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialogs on the screen, oldest first. */
    public static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog also lists dialogs that were dismissed, so only those still showing are
            // kept.
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The dialog on the screen that shows the text, or null. */
    public static Dialog dialogShowing(String text) {
        for (Dialog dialog : shownDialogs()) {
            if (texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** The app's login box is on the screen; it is closed again. */
    public static void assertLoginBoxShownAndClose() {
        for (Dialog dialog : shownDialogs()) {
            // The login box is recognised by its submit button.
            if (dialog.findViewById(R.id.login_submit) != null) {
                dialog.dismiss();
                idle();
                return;
            }
        }
        fail("the login box is not shown");
    }
}
