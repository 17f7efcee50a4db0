package com.qualebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

public class ExpansionDataCache
{
    public ExpansionDataCache(Context context, Obfuscator obfuscator)
    {
        // A new cache starts invalid, and its name and length fields stay null until a load
        // succeeds or a caller sets them.
        edc_bValid = false;

        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        edc_poPreferences = new PreferenceObfuscator(sp, obfuscator);
    }

    void LoadExpansionData(int iVersion)
    {
        // Missing entries read as "0" or "", so a fresh install gets cache version 0. That never
        // equals edc_iCacheVersion, so the cache stays invalid.
        int iStoredVersion = Integer.parseInt(edc_poPreferences.getString(ID_APP_VER, "0"));
        int iCacheVersion = Integer.parseInt(edc_poPreferences.getString(ID_CACHE_VER, "0"));

        String strMainExpFN = edc_poPreferences.getString(ID_MAIN_EXP_FN, "");
        String strPatchExpFN = edc_poPreferences.getString(ID_PATCH_EXP_FN, "");

        long lMainExpLen = Long.parseLong(edc_poPreferences.getString(ID_MAIN_EXP_LEN, "0"));
        long lPatchExpLen = Long.parseLong(edc_poPreferences.getString(ID_PATCH_EXP_LEN, "0"));

        // A mismatch leaves the fields untouched. For example, stored app version 5 read after an
        // update to 6 rejects the whole entry.
        if (iStoredVersion != iVersion || iCacheVersion != edc_iCacheVersion)
        {
            Log.d(TAG, "LoadExpansionData failure; " + iStoredVersion + "vs" + iVersion + "," + iCacheVersion + "vs" + edc_iCacheVersion);
        }
        else
        {
            edc_bValid          = true;

            edc_strMainExpFN    = strMainExpFN;
            edc_strPatchExpFN   = strPatchExpFN;

            edc_lMainExpLen     = lMainExpLen;
            edc_lPatchExpLen    = lPatchExpLen;

            Log.d(TAG, "LoadExpansionData success; " + iVersion + "," + edc_strMainExpFN + "," + edc_strPatchExpFN + "," + edc_lMainExpLen + "," + edc_lPatchExpLen);
        }
    }

    void StoreExpansionData(int iVersion)
    {
        edc_poPreferences.putString(ID_APP_VER, Integer.toString(iVersion));
        edc_poPreferences.putString(ID_CACHE_VER, Integer.toString(edc_iCacheVersion));

        edc_poPreferences.putString(ID_MAIN_EXP_FN, edc_strMainExpFN);
        edc_poPreferences.putString(ID_PATCH_EXP_FN, edc_strPatchExpFN);

        edc_poPreferences.putString(ID_MAIN_EXP_LEN, Long.toString(edc_lMainExpLen));
        edc_poPreferences.putString(ID_PATCH_EXP_LEN, Long.toString(edc_lPatchExpLen));

        // None of the writes above reach storage before this commit.
        edc_poPreferences.commit();

        Log.d(TAG, "StoreExpansionData; " + iVersion + "," + edc_strMainExpFN + "," + edc_strPatchExpFN + "," + edc_lMainExpLen + "," + edc_lPatchExpLen);
    }

    private static final String ID_APP_VER          = "AppVer";
    private static final String ID_CACHE_VER        = "CacheVer";
    private static final String ID_MAIN_EXP_FN      = "MainExpFN";
    private static final String ID_MAIN_EXP_LEN     = "MainExpLen";
    private static final String ID_PATCH_EXP_FN     = "PatchExpFN";
    private static final String ID_PATCH_EXP_LEN    = "PatchExpLen";
    private static final String TAG                 = "ExpansionDataCache";
    private static final String PREFS_FILE          = "com.qualebex.APKExpansionCacheCT";
    /**
     * Changing this number makes every entry stored under the old number fail LoadExpansionData.
     */
    private static final int    edc_iCacheVersion   = 18;

    boolean                     edc_bValid;

    String           edc_strMainExpFN;
    String           edc_strPatchExpFN;
    Long             edc_lMainExpLen;
    Long             edc_lPatchExpLen;

    PreferenceObfuscator        edc_poPreferences;
}
