/*
 * Immutable record of one expansion file's bare name, its full path under the expansion folder and
 * its expected size in bytes, built by ApplicationCT from the cached data.
 */
package com.qualebex;

public class ExpansionFileCT
{
    public String GetFileName()
    {
        return ef_strFileName;
    }

    public Long GetFileSize()
    {
        return ef_lFileSize;
    }

    public String GetFullFileName()
    {
        return ef_strFullFileName;
    }

    ExpansionFileCT(String strFileName, String strFullFileName, Long lFileSize)
    {
        ef_strFileName      = strFileName;
        ef_strFullFileName  = strFullFileName;
        ef_lFileSize        = lFileSize;
    }

    public final String     ef_strFileName;
    public final String     ef_strFullFileName;
    public final long       ef_lFileSize;
}
