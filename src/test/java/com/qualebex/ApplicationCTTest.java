/*
 * Robolectric tests of ApplicationCT. SetUp writes a 300-byte main file and a 100-byte patch file
 * into expansion storage and fills the cache with their names and sizes. The tests then check what
 * the engine-facing getters report before and after the licence is verified, the battery and
 * TV-mode queries, cache versioning and the rules of VerifyExpansionFiles.
 */
package com.qualebex;

import static com.qualebex.InitialActivityCTTest.WriteExpansionFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ApplicationCTTest
{
    @Before
    public void SetUp() throws IOException
    {
        app = (ApplicationCT) RuntimeEnvironment.getApplication();
        WriteExpansionFile(app, "main.obb", 300);
        WriteExpansionFile(app, "patch.obb", 100);
        app.ObtainExpansionDataCache();
        app.UpdateExpansionDataCache("main.obb", "patch.obb", 300, 100);
    }

    @Test
    public void EngineGetsExpansionFilesOnceLicensed()
    {
        // Before OnLicenseVerified the names read as empty even though the cache holds them; they
        // appear only afterwards.
        assertEquals("", app.GetMainExpansionFN());
        assertEquals("", app.GetPatchExpansionFN());

        app.OnLicenseVerified();

        assertEquals("main.obb", app.GetMainExpansionFN());
        assertEquals("patch.obb", app.GetPatchExpansionFN());

        ExpansionFileCT efMain = app.GetMainExpansionFile();
        ExpansionFileCT efPatch = app.GetPatchExpansionFile();
        assertEquals("main.obb", efMain.GetFileName());
        // Full names join the storage path and the file name with the platform separator.
        assertEquals(app.GetExpansionStoragePath() + File.separator + "main.obb", efMain.GetFullFileName());
        assertEquals(300L, (long) efMain.GetFileSize());
        assertEquals(app.GetExpansionStoragePath() + File.separator + "patch.obb", efPatch.GetFullFileName());
        assertEquals(100L, (long) efPatch.GetFileSize());
    }

    @Test
    public void EngineReadsBatteryAndUiMode()
    {
        // A sticky battery broadcast with EXTRA_PRESENT false is enough for IsBatteryPresent to
        // report false.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, false));
        assertFalse(app.IsBatteryPresent());

        assertFalse(app.IsDeviceInTVMode());
        // TV mode follows the UiModeManager's current mode type, set here through the Robolectric
        // shadow.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(app.IsDeviceInTVMode());
    }

    @Test
    public void CacheOfAnotherAppVersionLoadsInvalid()
    {
        // Stores the cache under the next version, then drops the in-memory copy so the next
        // Obtain reads it back from storage, where the version mismatch makes it invalid.
        app.app_edc.StoreExpansionData(app.GetApplicationVersion() + 1);
        app.app_edc = null;

        assertFalse(app.ObtainExpansionDataCache().edc_bValid);
    }

    @Test
    public void VerifyExpansionFilesRules()
    {
        // Only this case passes: a name, a size matching the 300-byte file, and an empty patch
        // with size 0. An empty name, size 0, a size off by one, or a patch that is named but not
        // on disk each fail.
        assertTrue(app.VerifyExpansionFiles("main.obb", 300, "", 0));
        assertFalse(app.VerifyExpansionFiles("", 300, "", 0));
        assertFalse(app.VerifyExpansionFiles("main.obb", 0, "", 0));
        assertFalse(app.VerifyExpansionFiles("main.obb", 299, "", 0));
        assertFalse(app.VerifyExpansionFiles("main.obb", 300, "missing.obb", 100));
    }

    private ApplicationCT app;
}
