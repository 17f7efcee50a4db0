// Stand-in for Google Play's licensing library, which no registry serves here. Google Play's licence
// server can't be had, so this checker always refuses: every check is answered not licensed, whatever
// the key, the policy or what was cached before.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
    private static final int    REASON_NOT_LICENSED = 1;

    public LicenseChecker(Context context, APKExpansionPolicy policy, String strPublicKey)
    {
    }

    public void checkAccess(LicenseCheckerCallback callback)
    {
        callback.dontAllow(REASON_NOT_LICENSED);
    }

    // Holds no connection to the server, so there is nothing to release.
    public void onDestroy()
    {
    }
}
