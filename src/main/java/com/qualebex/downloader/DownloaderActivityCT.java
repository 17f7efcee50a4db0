/*
 * Downloads the expansion files once a licence check allows it, showing progress and offering
 * pause and cancel. onCreate builds the policy and checker. The allow callback starts a worker
 * thread that fetches the main file and then the patch file for which the policy has a URL,
 * writing them into the expansion storage path. The worker posts status and progress through
 * runOnUiThread, and on success starts InitialActivityCT and finishes. The buttons share
 * mPauseLock with the worker: pause flips mPaused, cancel and onDestroy set mStopped, and both
 * wake a worker waiting between buffers.
 */
package com.qualebex.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.qualebex.ApplicationCT;
import com.qualebex.InitialActivityCT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloaderActivityCT extends Activity {
    private static final String TAG = "DownloaderCT";
    /**
     * Sets the download order, main then patch; each index is looked up in mPolicy for URL, name
     * and size.
     */
    private static final int[] FILE_INDICES = { APKExpansionPolicy.MAIN_FILE_URL_INDEX, APKExpansionPolicy.PATCH_FILE_URL_INDEX };

    /**
     * Each outcome goes through showStatus, which posts with runOnUiThread, so these callbacks may
     * arrive on any thread.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int reason) {
            Log.d(TAG, "License allowed, downloading expansion files");
            showStatus(R.string.state_downloading);
            // The download runs off the UI thread because it blocks on network reads and pause
            // waits; the tests join the thread kept in mDownloadThread.
            mDownloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadFiles();
                }
            }, TAG);
            mDownloadThread.start();
        }

        @Override
        public void dontAllow(int reason) {
            showStatus(R.string.state_failed_unlicensed);
        }

        /**
         * An error in the check is shown the same way as a refusal: no thread starts and the
         * screen stays open.
         */
        @Override
        public void applicationError(int errorCode) {
            showStatus(R.string.state_failed_unlicensed);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader);

        mStatusText = findViewById(R.id.statusText);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressAsPercentage = findViewById(R.id.progressAsPercentage);
        mProgressAsFraction = findViewById(R.id.progressAsFraction);

        final Button pauseButton = findViewById(R.id.pauseButton);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped under the lock and waiters are notified, so a worker parked
                // in waitWhilePaused rechecks mPaused and carries on after the second click.
                synchronized (mPauseLock) {
                    mPaused = !mPaused;
                    mPauseLock.notifyAll();
                }
                pauseButton.setText(mPaused ? R.string.text_button_resume : R.string.text_button_pause);
                mStatusText.setText(mPaused ? R.string.state_paused_by_request : R.string.state_downloading);
            }
        });

        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Download cancelled");
                // Stopping before finish means the worker ends after its current read or pause,
                // skips later files and starts no activity.
                stopDownload();
                finish();
            }
        });

        // Learns the expansion files' URLs as InitialActivityCT checks the licence.
        ApplicationCT app = (ApplicationCT) getApplication();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mPolicy = new APKExpansionPolicy(this, new AESObfuscator(app.GetSigningSalt(), getPackageName(), deviceId));
        mLicenseChecker = new LicenseChecker(this, mPolicy, app.GetPublicKey());
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        mStatusText.setText(R.string.state_fetching_url);
        // The answer comes back through mLicenseCheckerCallback; nothing downloads until allow
        // runs.
        mLicenseChecker.checkAccess(mLicenseCheckerCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping first ends a worker that is still reading or paused, so it does not outlive the
        // screen.
        stopDownload();
        mLicenseChecker.onDestroy();
    }

    // Runs on the download thread: fetches each file that the policy has a URL for.
    private void downloadFiles() {
        // If the directory can't be made, the FileOutputStream in downloadFile throws and the
        // download fails.
        File dir = new File(((ApplicationCT) getApplication()).GetExpansionStoragePath());
        dir.mkdirs();

        // The total counts only files with a URL, so the progress bar spans all the downloads. For
        // example, a 30000-byte main and a 10000-byte patch give 40000, and finishing main shows
        // 75%.
        long total = 0;
        for (int index : FILE_INDICES) {
            if (mPolicy.getExpansionURL(index) != null)
                total += mPolicy.getExpansionFileSize(index);
        }

        // done carries across files: downloadFile returns its input plus the bytes it read, so the
        // patch continues from where main ended.
        long done = 0;
        for (int index : FILE_INDICES) {
            String url = mPolicy.getExpansionURL(index);
            // Once stopped, the remaining files are skipped rather than opened.
            if (url == null || mStopped)
                continue;

            File file = new File(dir, mPolicy.getExpansionFileName(index));
            long size = mPolicy.getExpansionFileSize(index);
            try {
                done = downloadFile(url, file, done, total);
                // A short file fails this check. Cancelling mid-file breaks the read loop, so, for
                // example, 15000 of 30000 bytes are written; the IOException is caught below, the
                // file is deleted and the status becomes failed.
                if (file.length() != size)
                    throw new IOException(file + " has " + file.length() + " bytes, not " + size);
            } catch (IOException e) {
                Log.e(TAG, "Download failed: " + url, e);
                file.delete();
                showStatus(R.string.state_failed);
                // Stops at the first failure: later files are not tried and the screen stays open.
                return;
            }
        }

        // A stop that comes after every file is complete still skips this, so a cancelled screen
        // never starts InitialActivityCT.
        if (!mStopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusText.setText(R.string.state_completed);
                    // The initial activity verifies the files, stores the cache and starts the game.
                    startActivity(new Intent(getApplicationContext(), InitialActivityCT.class));
                    finish();
                }
            });
        }
    }

    /**
     * Streams the body into the file, replacing its contents, and returns done plus the bytes
     * read. A status other than 200 throws before the file is opened.
     */
    private long downloadFile(String url, File file, long done, long total) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP status " + connection.getResponseCode());

            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                // mStopped is checked before each read, so a stop takes effect once the read in
                // progress returns.
                while (!mStopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    showProgress(done, total);
                    // The pause wait comes after each buffer is written, so a pause holds at a
                    // buffer boundary with the connection still open.
                    waitWhilePaused();
                }
            }
        } finally {
            // Disconnects whether the copy succeeded or threw.
            connection.disconnect();
        }
        return done;
    }

    /**
     * Blocks the worker while paused; the !mStopped test and stopDownload's notifyAll let a cancel
     * end a pause. An interrupt becomes InterruptedIOException, which downloadFiles treats as a
     * failed download.
     */
    private void waitWhilePaused() throws InterruptedIOException {
        synchronized (mPauseLock) {
            try {
                while (mPaused && !mStopped)
                    mPauseLock.wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException("Download interrupted");
            }
        }
    }

    private void stopDownload() {
        // Setting the flag under mPauseLock means a worker between its check and its wait can't
        // miss this notify.
        synchronized (mPauseLock) {
            mStopped = true;
            mPauseLock.notifyAll();
        }
    }

    private void showStatus(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusText.setText(resId);
            }
        });
    }

    private void showProgress(final long done, final long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The percentage is done·100/total in long arithmetic; for example, 20000 of 40000
                // gives 50. A total of 0 shows 0% rather than dividing by zero.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                mProgressBar.setProgress(percent);
                mProgressAsPercentage.setText(percent + "%");
                mProgressAsFraction.setText(Formatter.formatFileSize(DownloaderActivityCT.this, done) + " / "
                        + Formatter.formatFileSize(DownloaderActivityCT.this, total));
            }
        });
    }

    /**
     * These are package-private, so tests in this package replace the policy, call the callback
     * directly and join the thread.
     */
    APKExpansionPolicy mPolicy;
    LicenseChecker mLicenseChecker;
    LicenseCheckerCallback mLicenseCheckerCallback;
    Thread mDownloadThread;

    private TextView mStatusText;
    private ProgressBar mProgressBar;
    private TextView mProgressAsPercentage;
    private TextView mProgressAsFraction;

    /**
     * mPaused is read and written only under this lock; mStopped is volatile because the worker
     * also reads it outside the lock.
     */
    private final Object mPauseLock = new Object();
    private boolean mPaused;
    private volatile boolean mStopped;
}
