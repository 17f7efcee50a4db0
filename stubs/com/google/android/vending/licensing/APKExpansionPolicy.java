// Stand-in for Google Play's licensing library, which no registry serves here: the policy that holds
// the URL, name and size of each expansion file that a licence response brings. The stand-in licence
// server sends none, so they stay absent (a null URL and name, a size of -1).
package com.google.android.vending.licensing;

import android.content.Context;

import java.util.Arrays;

public class APKExpansionPolicy
{
    public static final int MAIN_FILE_URL_INDEX     = 0;
    public static final int PATCH_FILE_URL_INDEX    = 1;

    public APKExpansionPolicy(Context context, Obfuscator obfuscator)
    {
        // Ignores its arguments and starts empty. Google's policy reloads the last saved response
        // from preferences.
        resetPolicy();
    }

    public String getExpansionURL(int iIndex)
    {
        return aep_astrURL[iIndex];
    }

    public String getExpansionFileName(int iIndex)
    {
        return aep_astrFileName[iIndex];
    }

    public long getExpansionFileSize(int iIndex)
    {
        return aep_alFileSize[iIndex];
    }

    // Forgets the expansion files of the last response.
    public void resetPolicy()
    {
        Arrays.fill(aep_astrURL, null);
        Arrays.fill(aep_astrFileName, null);
        Arrays.fill(aep_alFileSize, -1L);
    }

    private final String[]  aep_astrURL         = new String[2];
    private final String[]  aep_astrFileName    = new String[2];
    private final long[]    aep_alFileSize      = new long[2];
}
