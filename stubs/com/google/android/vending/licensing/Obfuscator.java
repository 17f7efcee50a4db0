// Stand-in for Google Play's licensing library, which no registry serves here: turns a stored value
// into text that only the same obfuscator reads back.
package com.google.android.vending.licensing;

import java.security.GeneralSecurityException;

public interface Obfuscator
{
    String obfuscate(String strOriginal, String strKey);

    // Throws when the text was made under another key or has been tampered with.
    String unobfuscate(String strObfuscated, String strKey) throws GeneralSecurityException;
}
