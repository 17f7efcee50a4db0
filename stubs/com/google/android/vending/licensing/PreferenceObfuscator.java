// Stand-in for Google Play's licensing library, which no registry serves here: keeps string values
// in SharedPreferences through an Obfuscator.
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

public class PreferenceObfuscator
{
    public PreferenceObfuscator(SharedPreferences sp, Obfuscator obfuscator)
    {
        po_sp = sp;
        po_obfuscator = obfuscator;
    }

    // Gives the default when the value is missing or does not read back under this obfuscator.
    public String getString(String strKey, String strDefault)
    {
        String strResult = strDefault;
        String strStored = po_sp.getString(strKey, null);

        if (strStored != null)
        {
            // A value that fails to read back is dropped silently here, while the library also
            // logs a warning.
            try
            {
                strResult = po_obfuscator.unobfuscate(strStored, strKey);
            }
            catch (GeneralSecurityException gse)
            {
                // Made under another key or tampered with: the default stands.
            }
        }

        return strResult;
    }

    public void putString(String strKey, String strValue)
    {
        if (po_editor == null)
            po_editor = po_sp.edit();

        po_editor.putString(strKey, po_obfuscator.obfuscate(strValue, strKey));
    }

    public void commit()
    {
        if (po_editor != null)
        {
            po_editor.commit();
            po_editor = null;
        }
    }

    private final SharedPreferences     po_sp;
    private final Obfuscator            po_obfuscator;
    private SharedPreferences.Editor    po_editor;
}
