package com.lormevio.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lormevio.fundhuaian.R;
import com.lormevio.funds.AppHost;
import com.lormevio.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): the host's part of starting the app. It starts the stand-in server, points the app
 * at it, lets Robolectric create the Application and the manifest's launcher activity, swipes through the guide and
 * taps its button, lets the home screen's replies land, and for each screen reached writes target/screens/NAME.png
 * and prints the texts shown. Not part of the normal test run (app.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The folder is relative to basedir when that property is set, else to the working directory.
     */
    private static final File SCREENS = new File(System.getProperty("basedir", "."), "target/screens");

    @Test
    public void start() throws Exception {
        StandInServer server = AppHost.startServer();
        System.out.println("stand-in server: " + server.baseUrl());
        try {
            Activity intro = AppHost.launch(AppHost.launcherIntent());
            show("1-intro", intro);
            ViewPager gallery = (ViewPager) intro.findViewById(R.id.gallery);
            // Without the guide pager there is no swipe and no begin button to tap.
            if (gallery != null) {
                // The last page has index getCount() - 1.
                while (gallery.getCurrentItem() < gallery.getAdapter().getCount() - 1) {
                    AppHost.swipe(gallery, true);
                }
                show("2-intro-last", intro);
                AppHost.tap(intro.findViewById(R.id.intro_begin));
            }
            Activity home = AppHost.launch(AppHost.nextStarted(intro));
            // This lets the home screen's server replies land before the screenshot.
            AppHost.settle(5000);
            show("3-home", home);
        } finally {
            server.stop();
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        SCREENS.mkdirs();
        View decor = activity.getWindow().getDecorView();
        write(new File(SCREENS, name + ".png"), decor);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==");
        for (String text : AppHost.visibleTexts(decor)) {
            System.out.println("  " + text);
        }
        int n = 0;
        for (Dialog dialog : AppHost.shownDialogs()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // Dialogs are numbered from 1 for each screen, as in 3-home-dialog1.png.
            write(new File(SCREENS, name + "-dialog" + (++n) + ".png"), dialogDecor);
            System.out.println("  -- dialog " + n + " --");
            for (String text : AppHost.visibleTexts(dialogDecor)) {
                System.out.println("  " + text);
            }
        }
    }

    private static void write(File file, View view) throws Exception {
        // The view must already be laid out, since createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
