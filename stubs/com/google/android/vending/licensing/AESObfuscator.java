// Stand-in for Google Play's licensing library, which no registry serves here: AES-GCM under a key
// derived from the salt, the application id and the device id. The preference key is bound in as
// associated data, so a value only reads back under the key and on the device it was stored with.
package com.google.android.vending.licensing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator
{
    private static final String CIPHER          = "AES/GCM/NoPadding";
    private static final int    IV_LENGTH       = 12;
    private static final int    TAG_BITS        = 128;

    public AESObfuscator(byte[] aubSalt, String strApplicationId, String strDeviceId)
    {
        try
        {
            MessageDigest mdKey = MessageDigest.getInstance("SHA-256");
            mdKey.update(aubSalt);
            mdKey.update((strApplicationId + "\n" + strDeviceId).getBytes(StandardCharsets.UTF_8));
            ao_key = new SecretKeySpec(Arrays.copyOf(mdKey.digest(), 16), "AES");
        }
        catch (GeneralSecurityException gse)
        {
            throw new IllegalStateException("SHA-256 unavailable", gse);
        }
    }

    @Override
    public String obfuscate(String strOriginal, String strKey)
    {
        try
        {
            byte[] aubIV = new byte[IV_LENGTH];
            ao_random.nextBytes(aubIV);

            byte[] aubSealed = CreateCipher(Cipher.ENCRYPT_MODE, aubIV, strKey).doFinal(strOriginal.getBytes(StandardCharsets.UTF_8));

            byte[] aubResult = Arrays.copyOf(aubIV, IV_LENGTH + aubSealed.length);
            System.arraycopy(aubSealed, 0, aubResult, IV_LENGTH, aubSealed.length);

            return Base64.getEncoder().encodeToString(aubResult);
        }
        catch (GeneralSecurityException gse)
        {
            throw new IllegalStateException("Obfuscation failed", gse);
        }
    }

    @Override
    public String unobfuscate(String strObfuscated, String strKey) throws GeneralSecurityException
    {
        byte[] aubInput;

        try
        {
            aubInput = Base64.getDecoder().decode(strObfuscated);
        }
        catch (IllegalArgumentException iae)
        {
            throw new GeneralSecurityException("Not obfuscated text", iae);
        }

        if (aubInput.length < IV_LENGTH)
            throw new GeneralSecurityException("Obfuscated text too short");

        byte[] aubPlain = CreateCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(aubInput, IV_LENGTH), strKey).doFinal(aubInput, IV_LENGTH, aubInput.length - IV_LENGTH);

        return new String(aubPlain, StandardCharsets.UTF_8);
    }

    private Cipher CreateCipher(int iMode, byte[] aubIV, String strKey) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(iMode, ao_key, new GCMParameterSpec(TAG_BITS, aubIV));
        cipher.updateAAD(strKey.getBytes(StandardCharsets.UTF_8));

        return cipher;
    }

    private final SecretKeySpec ao_key;
    private final SecureRandom  ao_random = new SecureRandom();
}
