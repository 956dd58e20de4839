/*
 * Robolectric tests that set a release on the local server, start the home screen and wait for the
 * upgrade prompt titled with that version. One test taps 立即更新 on an optional release, runs the
 * AppUpdateService start that the tap queued, and waits for a non-empty package file. The other
 * checks that a type-1 prompt is still showing after the same tap.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lormevio.service.AppUpdateService;
import com.lormevio.storage.StoragePath;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A newer release on the server is announced on the home screen; "立即更新" downloads its package. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Assigned in promptFor, which every test must call before teardown stops the server.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server has the release; the home screen is started and its upgrade prompt shows. */
    private AlertDialog promptFor(String version, String content, int type) throws Exception {
        server = AppHost.startServer();
        // Stored before the home screen starts, so the release is there when the home screen asks
        // the server for it.
        server.setRelease(version, content, type);
        AppHost.startHome();
        AppHost.waitUntil("the upgrade prompt", () -> AppHost.dialogShowing("发现新版本 " + version) != null);
        return (AlertDialog) AppHost.dialogShowing("发现新版本 " + version);
    }

    @Test
    public void theNewReleaseIsOfferedAndDownloaded() throws Exception {
        AlertDialog prompt = promptFor("1.2.0", "修复余额显示问题", 0);
        assertNotNull(AppHost.dialogShowing("修复余额显示问题"));

        AppHost.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // the system runs the download service the dialog started
        Intent download;
        // Other services may have been started too, so queued service intents are popped until one
        // targets AppUpdateService; running out of intents fails the test.
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the download service was not started", download);
        } while (!AppUpdateService.class.getName().equals(download.getComponent().getClassName()));
        // Robolectric only records started services, so the intent is handed to the service and
        // handled here.
        Robolectric.buildIntentService(AppUpdateService.class, download).create().handleIntent();

        final File apk = new File(StoragePath.getPath(), "fund_update.apk");
        // File.length is 0 while the file is missing, so a positive length means the download
        // wrote to it.
        AppHost.waitUntil("the package in " + apk, () -> apk.length() > 0);
    }

    @Test
    public void aForcedUpgradeStaysAfterUpdateIsTapped() throws Exception {
        AlertDialog prompt = promptFor("2.0", "旧版本已停用，请更新", 1);
        AppHost.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(prompt.isShowing());
    }
}
