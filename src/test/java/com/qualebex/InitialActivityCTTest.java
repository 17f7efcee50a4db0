/*
 * Robolectric tests of where InitialActivityCT goes after a licence answer. Every launch is first
 * asserted to start NoLicenseActivityCT. LaunchAndAllow then can swap in a ServedPolicy naming the
 * expansion files and calls allow by hand. Each test checks which activity starts next, given the
 * files on disk and the stored cache.
 */
package com.qualebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.qualebex.downloader.DownloaderActivityCT;
import com.qualebex.nolicense.NoLicenseActivityCT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class InitialActivityCTTest
{
    @Before
    public void SetUp()
    {
        app = (ApplicationCT) RuntimeEnvironment.getApplication();
    }

    /**
     * Makes a file of exactly lSize bytes in expansion storage, creating the directory first; only
     * its length is set. ApplicationCTTest uses it too.
     */
    static void WriteExpansionFile(ApplicationCT app, String strFileName, long lSize) throws IOException
    {
        File fileDir = new File(app.GetExpansionStoragePath());
        fileDir.mkdirs();

        try (RandomAccessFile raf = new RandomAccessFile(new File(fileDir, strFileName), "rw"))
        {
            raf.setLength(lSize);
        }
    }

    private static String NextStartedClass(Activity activity)
    {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // activity started after that one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // Launches the app, whose licence check the stand-in refuses, then answers allow as the server would.
    private InitialActivityCT LaunchAndAllow(String strMainExpFN, long lMainExpLen, String strPatchExpFN, long lPatchExpLen)
    {
        InitialActivityCT activity = Robolectric.buildActivity(InitialActivityCT.class).setup().get();
        assertEquals(NoLicenseActivityCT.class.getName(), NextStartedClass(activity));

        // A null main name keeps the activity's own policy, which names no files. The URL array is
        // left all null because routing here needs only names and sizes.
        if (strMainExpFN != null)
            activity.ia_objPolicy = new ServedPolicy(activity, new String[2], new String[] { strMainExpFN, strPatchExpFN }, new long[] { lMainExpLen, lPatchExpLen });

        // allow is called directly on the activity's callback, after the launch has already
        // started the no-licence screen.
        activity.ia_objLicenseCheckerCallback.allow(0);
        return activity;
    }

    @Test
    public void RefusedLicenceStartsNoLicenseScreen() throws IOException
    {
        // Even with a dev.key file in storage, the refused check still leads to the no-licence
        // screen.
        WriteExpansionFile(app, "dev.key", 4);

        InitialActivityCT activity = Robolectric.buildActivity(InitialActivityCT.class).setup().get();

        assertEquals(NoLicenseActivityCT.class.getName(), NextStartedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void AllowedWithFilesInPlaceStoresCacheAndStartsGame() throws IOException
    {
        WriteExpansionFile(app, "main.obb", 300);
        WriteExpansionFile(app, "patch.obb", 100);

        InitialActivityCT activity = LaunchAndAllow("main.obb", 300, "patch.obb", 100);

        assertEquals(NativeActivityCT.class.getName(), NextStartedClass(activity));
        assertTrue(app.GetLicenseCheckResult());

        // Dropping app_edc forces the cache to be read back from storage, showing that the allow
        // path stored it.
        app.app_edc = null;
        ExpansionDataCache edc = app.ObtainExpansionDataCache();
        assertTrue(edc.edc_bValid);
        assertEquals("patch.obb", edc.edc_strPatchExpFN);
        assertEquals(300L, (long) edc.edc_lMainExpLen);
    }

    @Test
    public void AllowedWithFileOfAnotherSizeStartsDownloader() throws IOException
    {
        // The file is one byte short of the 300 the policy names, so the files don't verify and
        // the downloader starts. The patch is named empty with a size of -1.
        WriteExpansionFile(app, "main.obb", 299);

        assertEquals(DownloaderActivityCT.class.getName(), NextStartedClass(LaunchAndAllow("main.obb", 300, "", -1)));
    }

    @Test
    public void AllowedWithValidCacheStartsGameAtOnceAndErrorShowsNoLicense() throws IOException
    {
        WriteExpansionFile(app, "main.obb", 300);
        // Stores a valid cache for a 300-byte main and no patch, then drops the in-memory copy so
        // the activity must load it from storage.
        app.ObtainExpansionDataCache();
        app.UpdateExpansionDataCache("main.obb", "", 300, 0);
        app.StoreExpansionDataCache();
        app.app_edc = null;

        // The stand-in policy names no files: only the valid cache leads to the game.
        InitialActivityCT activity = LaunchAndAllow(null, 0, null, 0);
        assertEquals(NativeActivityCT.class.getName(), NextStartedClass(activity));

        // A later applicationError on the same activity still routes to the no-licence screen.
        activity.ia_objLicenseCheckerCallback.applicationError(0);
        assertEquals(NoLicenseActivityCT.class.getName(), NextStartedClass(activity));
    }

    private ApplicationCT app;
}
