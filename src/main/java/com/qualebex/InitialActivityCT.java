/*
 * Decides which activity runs after startup and then finishes itself. A developer .key file in the
 * expansion folder skips licensing and opens the native activity. Otherwise a license check runs,
 * and its callback routes to the native activity, the downloader or the no-license screen. On
 * allow, a cache that is already valid goes straight through; otherwise the file names and sizes
 * from the policy are put into the cache, checked on disk, and stored only if they pass. A cache
 * found invalid at startup also makes CheckLicense reset the policy first.
 */
package com.qualebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.qualebex.downloader.DownloaderActivityCT;
import com.qualebex.nolicense.NoLicenseActivityCT;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FilenameFilter;

public class InitialActivityCT extends Activity
{
    /**
     * Each outcome ends in one of the Switch methods, so exactly one next activity starts.
     */
    protected class MyLicenseCheckerCallback implements LicenseCheckerCallback
    {
        @Override
        public void allow(int reason)
        {
            Log.d(TAG, "License verification response; allow");

            // Extended verifyExpansionFiles check; check verification based on downloaded data reported by policy.
            if (ia_app.ObtainExpansionDataCache().edc_bValid)
            {
                ia_app.OnLicenseVerified();
                SwitchToNativeActivity();
            }
            else
            {
                // Extract strings and long values from the policy.
                String strMainExpFN     = ia_objPolicy.getExpansionFileName(APKExpansionPolicy.MAIN_FILE_URL_INDEX);
                String strPatchExpFN    = ia_objPolicy.getExpansionFileName(APKExpansionPolicy.PATCH_FILE_URL_INDEX);
                long lMainExpLen        = ia_objPolicy.getExpansionFileSize(APKExpansionPolicy.MAIN_FILE_URL_INDEX);
                long lPatchExpLen       = ia_objPolicy.getExpansionFileSize(APKExpansionPolicy.PATCH_FILE_URL_INDEX);

                // A null name becomes empty. VerifyExpansionFiles treats an empty patch name as no
                // patch file but fails an empty main name.
                if (strMainExpFN    == null)
                    strMainExpFN    = "";

                if (strPatchExpFN   == null)
                    strPatchExpFN   = "";

                Log.d(TAG, "Received expansion data; " + strMainExpFN + "#" + lMainExpLen + ", " + strPatchExpFN + "#" + lPatchExpLen + ".");

                // The earlier ObtainExpansionDataCache call already created app_edc, and this call
                // updates that same instance, so edc below holds the fresh verification result.
                ia_app.UpdateExpansionDataCache(strMainExpFN, strPatchExpFN, lMainExpLen, lPatchExpLen);
                ExpansionDataCache edc = ia_app.ObtainExpansionDataCache();

                // Reported files that are absent or the wrong size send the user to download them.
                // Nothing is stored, so the next start finds the cache invalid and resets the
                // policy.
                if (!edc.edc_bValid)
                {
                    Log.d(TAG, "Verification failed, initiating download activity");
                    SwitchToDownloaderActivity();
                }
                else
                {
                    Log.d(TAG, "Verifycation successful; " + strMainExpFN + ", " + strPatchExpFN + ".");

                    // Storing first lets the next start load this data, pass the disk check and
                    // take the fast path at the top of allow.
                    ia_app.StoreExpansionDataCache();
                    ia_app.OnLicenseVerified();
                    SwitchToNativeActivity();
                }
            }
        }

        @Override
        public void applicationError(int errorCode)
        {
            // Errors and refusals both lead to the no-license screen, leaving the licensed flag
            // unset.
            Log.d(TAG, "License verification ERROR: " + errorCode);
            SwitchToNoLicenseActivity();
        }

        @Override
        public void dontAllow(int reason)
        {
            Log.d(TAG, "License verification FAILED!");
            SwitchToNoLicenseActivity();
        }
    }

    /**
     * Any match makes this true. listFiles returns null for a missing or unreadable folder, which
     * counts as no key. A name such as abcdefghi.key has 9 + 4 = 13 characters and matches.
     */
    private boolean DetectDeveloperKeyFiles()
    {
        boolean bResult = false;
        String  strDirName = ia_app.GetExpansionStoragePath() + File.separator;

        File fileDevKeys = new File(strDirName);

        File [] afileDevKeys = fileDevKeys.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                // Matches only names of 13 characters ending in ".key".
                return filename.length() == 13 && filename.endsWith(".key");
            }
        });

        if (afileDevKeys != null && afileDevKeys.length > 0)
            bResult = true;

        return bResult;
    }

    private void SwitchToDownloaderActivity()
    {
        Intent intentDownloader = new Intent(getApplicationContext(), DownloaderActivityCT.class);

        startActivity(intentDownloader);
        // finish drops this activity from the back stack, so pressing Back in the target does not
        // return here. The other Switch methods do the same.
        finish();
    }

    private void SwitchToNativeActivity()
    {
        Intent intentNative = new Intent(getApplicationContext(), NativeActivityCT.class);

        startActivity(intentNative);
        finish();
    }

    private void SwitchToNoLicenseActivity()
    {
        Intent intentNoLicense = new Intent(getApplicationContext(), NoLicenseActivityCT.class);

        startActivity(intentNoLicense);
        finish();
    }

    protected void CheckLicense()
    {
        Log.d(TAG, "checkLicense");

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ia_objPolicy = new APKExpansionPolicy(this, new AESObfuscator(ia_app.GetSigningSalt(), getPackageName(), deviceId));

        // In a new process, this call also performs the first load and disk check of the cache.
        if (!ia_app.ObtainExpansionDataCache().edc_bValid)
        {
            // Reset the Policy cache as we failed to verify the files
            // we first downloaded.
            Log.d(TAG, "Forcing policy reset!");
            ia_objPolicy.resetPolicy();
        }

        String strPublicKey = ia_app.GetPublicKey();

        // Kept in a field so onDestroy can release it.
        ia_objLicenseChecker = new LicenseChecker(this, ia_objPolicy, strPublicKey);
        ia_objLicenseCheckerCallback = new MyLicenseCheckerCallback();
        ia_objLicenseChecker.checkAccess(ia_objLicenseCheckerCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before anything else, because DetectDeveloperKeyFiles and CheckLicense both read
        // ia_app.
        ia_app = ((ApplicationCT)getApplication());
        super.onCreate(savedInstanceState);

        // Debug mode activation via looking for a .key file in the expansion storage folder.
        if (DetectDeveloperKeyFiles())
        {
            Log.d(TAG, "Developer key file detected, resuming application...");
            SwitchToNativeActivity();
        }
        else
            CheckLicense();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Null when the developer key path skipped CheckLicense.
        if (ia_objLicenseChecker != null)
        {
            Log.d(TAG, "distroy checker");
            ia_objLicenseChecker.onDestroy();
        }
    }

    LicenseChecker                              ia_objLicenseChecker;
    LicenseCheckerCallback                      ia_objLicenseCheckerCallback;

    APKExpansionPolicy                          ia_objPolicy;
    ApplicationCT                               ia_app;

    private static final String                 TAG = "InitialActivityCT";
}
