/*
 * Holds app-wide licensing and expansion-file state: the public key and salt used by the license
 * checks, a licensed flag, and one lazily built ExpansionDataCache in app_edc.
 * ObtainExpansionDataCache creates that cache on first use, loads it for the current version code,
 * and marks it invalid unless the named files are on disk with the recorded sizes.
 * UpdateExpansionDataCache and StoreExpansionDataCache use app_edc without a null check, so
 * ObtainExpansionDataCache must run first.
 */
package com.qualebex;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;

import java.io.File;

public class ApplicationCT extends Application
{
    private static final String             TAG                 = "ApplicationCT";

    /**
     * Returns the installed version code, or -1 if the package manager cannot find this package.
     * The cached expansion data is keyed on this number.
     */
    protected int GetApplicationVersion()
    {
        int iVersion = -1;

        try
        {
            iVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            Log.e(getClass().getSimpleName(), "Name not found", nnfe);
        }

        return iVersion;
    }

    /**
     * Builds <external storage>/Android/obb/<package name>. Both the expansion files and the
     * developer .key files are looked up here.
     */
    public String GetExpansionStoragePath()
    {
        return Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "obb" + File.separator + getPackageName();
    }

    public boolean GetLicenseCheckResult()
    {
        return app_bLicensed;
    }

    public String GetMainExpansionFN()
    {
        // Until OnLicenseVerified runs, this returns an empty name even when the cache holds a
        // valid one.
        if (!app_bLicensed)
            return "";

        ExpansionDataCache edc = ObtainExpansionDataCache();

        return edc.edc_strMainExpFN;
    }

    /**
     * Unlike GetMainExpansionFN, this ignores the licensed flag. It pairs the cached name with its
     * full path and its cached length.
     */
    public ExpansionFileCT GetMainExpansionFile()
    {
        ExpansionDataCache edc = ObtainExpansionDataCache();

        return new ExpansionFileCT(edc.edc_strMainExpFN, GetExpansionStoragePath() + File.separator + edc.edc_strMainExpFN, edc.edc_lMainExpLen);
    }

    public String GetPatchExpansionFN()
    {
        if (!app_bLicensed)
            return "";

        ExpansionDataCache edc = ObtainExpansionDataCache();

        return edc.edc_strPatchExpFN;
    }

    public ExpansionFileCT GetPatchExpansionFile()
    {
        ExpansionDataCache edc = ObtainExpansionDataCache();

        return new ExpansionFileCT(edc.edc_strPatchExpFN, GetExpansionStoragePath() + File.separator + edc.edc_strPatchExpFN, edc.edc_lPatchExpLen);
    }

    public String GetPublicKey()
    {
        return app_strPublicKey;
    }

    public byte[] GetSigningSalt()
    {
        return app_aubSalt;
    }

    /**
     * Registering a null receiver only returns the last sticky battery broadcast. If that
     * broadcast lacks EXTRA_PRESENT, true is assumed.
     */
    public boolean IsBatteryPresent()
    {
        IntentFilter ifilter       = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent       intentBattery = getApplicationContext().registerReceiver(null, ifilter);
        return intentBattery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    public boolean IsDeviceInTVMode()
    {
        UiModeManager umm = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        return (umm.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    // Lazily loads the cached expansion data and verifies the files it names.
    public ExpansionDataCache ObtainExpansionDataCache()
    {
        // Later calls return the same instance without rechecking the disk; only
        // UpdateExpansionDataCache reverifies it.
        ExpansionDataCache edResult;

        if (app_edc != null)
            edResult = app_edc;
        else
        {
            int iVersion = GetApplicationVersion();

            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            app_edc = new ExpansionDataCache(this, new AESObfuscator(GetSigningSalt(), getPackageName(), deviceId));
            app_edc.LoadExpansionData(iVersion);

            // Data that passed the version checks is still marked invalid if the main file, or a
            // named patch file, is missing or has a different size.
            if (app_edc.edc_bValid)
                app_edc.edc_bValid = VerifyExpansionFiles(app_edc.edc_strMainExpFN, app_edc.edc_lMainExpLen, app_edc.edc_strPatchExpFN, app_edc.edc_lPatchExpLen);

            edResult = app_edc;
        }

        return edResult;
    }

    public void OnLicenseVerified()
    {
        app_bLicensed = true;
    }

    /**
     * Replaces the key that onCreate chose. CheckLicense in InitialActivityCT reads it through
     * GetPublicKey.
     */
    public void SetupSigningParams(String strPublicKey)
    {
        app_strPublicKey = strPublicKey;
    }

    @Override
    public void onCreate()
    {
        String strPackageName = getPackageName();

        // Select proper signature signing data based on package name.
        if (strPackageName.equals("com.qualebex.TestApp"))
            app_strPublicKey = "YOUR_TEST_APP_LICENSE_PUBLIC_KEY";
        else if (strPackageName.equals("com.qualebex.Talos"))
            app_strPublicKey = "YOUR_RELEASE_APP_LICENSE_PUBLIC_KEY";
    }

    // Saves the app version and expansion file data in the shared preferences.
    void StoreExpansionDataCache()
    {
        // The version code is stored with the data, so LoadExpansionData rejects it after an app
        // update.
        int iAppVersion = GetApplicationVersion();

        app_edc.StoreExpansionData(iAppVersion);
    }

    // Used to update the cache externally.
    void UpdateExpansionDataCache(String strMainExpFN, String strPatchExpFN, long lMainExpLen, long lPatchExpLen)
    {
        // Fields are overwritten before verifying, so data that fails stays in app_edc marked
        // invalid. It is persisted only if StoreExpansionDataCache is called.
        app_edc.edc_strMainExpFN = strMainExpFN;
        app_edc.edc_strPatchExpFN = strPatchExpFN;
        app_edc.edc_lMainExpLen = lMainExpLen;
        app_edc.edc_lPatchExpLen = lPatchExpLen;

        // Ok, now we can set up for validation.
        app_edc.edc_bValid = VerifyExpansionFiles(app_edc.edc_strMainExpFN, app_edc.edc_lMainExpLen, app_edc.edc_strPatchExpFN, app_edc.edc_lPatchExpLen);
    }

    /**
     * Returns true only if the main file passes and the patch name is either empty or also passes.
     * An empty patch name skips the patch check whatever its length. For example, a main length of
     * 100 that matches 100 bytes on disk, with patch "", gives true.
     */
    public boolean VerifyExpansionFiles(String strMainExpFN, long lMainExpLen, String strPatchExpFN, long lPatchExpLen)
    {
        boolean bResult = false;

        // First check.
        if (!VerifyOneExpansionFile(strMainExpFN, lMainExpLen))
            Log.d(TAG, "Main expansion file verification failed; " + strMainExpFN + ":" + lMainExpLen);
        else
        {
            // Validate patch one if there is one.
            if (strPatchExpFN.equals("") || VerifyOneExpansionFile(strPatchExpFN, lPatchExpLen))
                bResult = true;
            else
                Log.d(TAG, "Patch expansion file verification failed; " + strPatchExpFN + ":" + lPatchExpLen);
        }

        return bResult;
    }

    /**
     * An empty name, or a size of zero or less, fails without touching the disk. Otherwise the
     * file must be a readable regular file of exactly lFileSize bytes, so 999 bytes on disk
     * against 1000 recorded fails.
     */
    protected boolean VerifyOneExpansionFile(String strFileName, long lFileSize)
    {
        boolean bResult = false;

        if (strFileName.equals(""))
            Log.d(TAG, "Empty expansion file name provided for verification");
        else if (lFileSize <= 0)
            Log.d(TAG, "Invalid expansion file size provided for verification: " + lFileSize);
        else
        {
            String strFullFileName = GetExpansionStoragePath() + File.separator + strFileName;

            File fIn = new File(strFullFileName);

            boolean bFileExists = fIn.isFile();
            boolean bFileReadable = fIn.canRead();
            boolean bFileSizeOk = fIn.length() == lFileSize;

            bResult = bFileExists && bFileReadable && bFileSizeOk;
        }

        return bResult;
    }

    private static final byte[] app_aubSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    ExpansionDataCache          app_edc;

    /**
     * Set only by OnLicenseVerified; nothing here clears it.
     */
    private boolean app_bLicensed = false;
    private String              app_strPublicKey = "YOUR_DEFAULT_LICENSE_PUBLIC_KEY";
}
