// Stand-in for Google Play's licensing library, which no registry serves here: the callback that a
// licence check answers through.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
