/*
 * Robolectric tests of DownloaderActivityCT against a local HTTP server on a free port. Each test
 * opens the screen, replaces its policy with a ServedPolicy whose URLs point at the server, and
 * calls allow so a real download thread runs. awaitDownload joins that thread and runs the queued
 * UI-thread tasks before the assertions. The server holds back the second half of each body until
 * secondHalf is counted down, so tests can pause or cancel mid-file.
 */
package com.qualebex.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualebex.ApplicationCT;
import com.qualebex.InitialActivityCT;
import com.qualebex.ServedPolicy;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityCTTest {
    private HttpServer server;
    /**
     * Counting this down releases the second half of every response, whether before the download
     * or during it.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);

    // Serves "/N" as N bytes, in two halves with a wait between; any other path is not found.
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path minus its leading slash: "/30000" gives a 30000-byte body, and "/missing"
            // gives a 404 with no body.
            String path = exchange.getRequestURI().getPath().substring(1);
            if (!path.matches("\\d+")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                int size = Integer.parseInt(path);
                // The length is announced up front, then sent as size/2 and the rest: 30000 goes
                // as 15000 + 15000, and an odd 7 as 3 + 4.
                exchange.sendResponseHeaders(200, size);
                OutputStream body = exchange.getResponseBody();
                body.write(new byte[size / 2]);
                // Flushing lets the client read the first half while the handler waits.
                body.flush();
                try {
                    secondHalf.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                body.write(new byte[size - size / 2]);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // Opens the screen, whose licence check the stand-in refuses, then answers allow as the server would.
    private DownloaderActivityCT allow(String mainPath, String patchPath) {
        DownloaderActivityCT activity = Robolectric.buildActivity(DownloaderActivityCT.class).setup().get();
        // Sizes of 30000 and 10000 match the server paths the tests use; a null patchPath leaves
        // that URL null, so only main downloads.
        activity.mPolicy = new ServedPolicy(activity, new String[] { url(mainPath), patchPath == null ? null : url(patchPath) },
                new String[] { "main.obb", "patch.obb" }, new long[] { 30000, 10000 });
        activity.mLicenseCheckerCallback.allow(0);
        return activity;
    }

    private static void awaitDownload(DownloaderActivityCT activity) throws InterruptedException {
        // Waits at most 10 s for the thread, then idles the main looper so the status, progress
        // and next-activity posts have run.
        activity.mDownloadThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File expansionFile(DownloaderActivityCT activity, String name) {
        return new File(((ApplicationCT) activity.getApplication()).GetExpansionStoragePath(), name);
    }

    private static CharSequence status(DownloaderActivityCT activity) {
        return ((TextView) activity.findViewById(R.id.statusText)).getText();
    }

    @Test
    public void downloadsMainAndPatchThenStartsInitialActivity() throws Exception {
        // Released before the download starts, so both bodies come whole.
        secondHalf.countDown();
        DownloaderActivityCT activity = allow("/30000", "/10000");
        awaitDownload(activity);

        assertEquals(30000, expansionFile(activity, "main.obb").length());
        assertEquals(10000, expansionFile(activity, "patch.obb").length());
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // The bar is full only if the last percentage reached its max, e.g. 40000·100/40000 = 100
        // against the default max of 100.
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(InitialActivityCT.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notFoundFailsAndLeavesNoFile() throws Exception {
        // The 404 throws before any file is opened, so the screen stays open with the failed
        // status.
        DownloaderActivityCT activity = allow("/missing", null);
        awaitDownload(activity);

        assertEquals(activity.getString(R.string.state_failed), status(activity));
        assertFalse(expansionFile(activity, "main.obb").exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedLicenceFailsUnlicensed() {
        // Without a manual allow, the checker's refusal leaves the unlicensed status and no
        // thread.
        DownloaderActivityCT activity = Robolectric.buildActivity(DownloaderActivityCT.class).setup().get();

        assertEquals(activity.getString(R.string.state_failed_unlicensed), status(activity));
        assertNull(activity.mDownloadThread);
    }

    @Test
    public void pauseHoldsTheDownloadAndResumeCompletesIt() throws Exception {
        DownloaderActivityCT activity = allow("/30000", null);
        TextView pauseButton = activity.findViewById(R.id.pauseButton);
        // Pause is clicked before the second half is released. After the release the thread is
        // still alive 500 ms later because it waits on mPauseLock.
        pauseButton.performClick();
        assertEquals(activity.getString(R.string.state_paused_by_request), status(activity));
        assertEquals(activity.getString(R.string.text_button_resume), pauseButton.getText());

        secondHalf.countDown();
        activity.mDownloadThread.join(500);
        assertTrue(activity.mDownloadThread.isAlive());

        // The second click resumes; the rest of the file arrives and the screen finishes.
        pauseButton.performClick();
        awaitDownload(activity);
        assertEquals(30000, expansionFile(activity, "main.obb").length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStopsTheDownloadAndFinishesTheScreen() throws Exception {
        DownloaderActivityCT activity = allow("/30000", null);

        // Cancel comes before the release. The read loop then stops on mStopped, the short file
        // fails the size check and is deleted, and no activity starts.
        activity.findViewById(R.id.cancelButton).performClick();
        secondHalf.countDown();
        awaitDownload(activity);

        assertTrue(activity.isFinishing());
        assertFalse(expansionFile(activity, "main.obb").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
