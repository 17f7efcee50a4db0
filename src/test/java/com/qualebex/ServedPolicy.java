/*
 * Answers each expansion file's URL, name and size from the arrays it was given, by index, so
 * tests choose what a licence response would name; an index past an array's end throws.
 */
package com.qualebex;

import android.content.Context;

import com.google.android.vending.licensing.APKExpansionPolicy;

// Plays the licence server's part in tests: a policy whose response names these expansion files.
public class ServedPolicy extends APKExpansionPolicy
{
    public ServedPolicy(Context context, String[] astrURL, String[] astrFileName, long[] alFileSize)
    {
        super(context, null);
        sp_astrURL = astrURL;
        sp_astrFileName = astrFileName;
        sp_alFileSize = alFileSize;
    }

    @Override
    public String getExpansionURL(int iIndex)
    {
        return sp_astrURL[iIndex];
    }

    @Override
    public String getExpansionFileName(int iIndex)
    {
        return sp_astrFileName[iIndex];
    }

    @Override
    public long getExpansionFileSize(int iIndex)
    {
        return sp_alFileSize[iIndex];
    }

    private final String[]  sp_astrURL;
    private final String[]  sp_astrFileName;
    private final long[]    sp_alFileSize;
}
