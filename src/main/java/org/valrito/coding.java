/*
 * Wraps the "coding" native library, which supplies encrypt and decrypt ciphers, extra data and
 * PDF passwords. The constructor loads the library at most once per process before asking it for
 * both ciphers.
 */
package org.valrito;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;

public class coding {
    public static Boolean nativeLoaded = false;
    public Cipher encryptCipher, decryptCipher;
    public String[] chars;
    public int length;
    
    public Context context;
    
    public coding(Context context) {
        synchronized (nativeLoaded) {
            if (!nativeLoaded) {
                System.loadLibrary("coding");
                nativeLoaded = true;
            }
        }
        this.context = context;
        encryptCipher = cipher(Cipher.ENCRYPT_MODE);
        decryptCipher = cipher(Cipher.DECRYPT_MODE);
    }
    
    // Splits the native extra data into single-character strings.
    public static coding fromBytes(byte[] x, Context context){
        coding c = new coding(context);
        byte[] v = c.getExtra(x, c.context);
        // Decoded with the platform default charset, then split one char per entry; length equals
        // the number of chars.
        String t = new String(v);
        c.length = t.length();
        c.chars = new String[c.length];
        for(int i = 0; i < c.length; i++){
            c.chars[i] = ("" + t.charAt(i));
        }
        return c;
    }

    private native Cipher cipher(int mode);

    private native byte[] getExtra(byte[] x, Context context);

    private native String pdfpass(String x, Context context);
    
    public final String derivePdfPassword(String ds){
        return pdfpass(ds, context);
    }
    
    /**
     * Synchronized because a Cipher instance keeps state between calls; any failure returns null.
     */
    public final synchronized byte[] decrypt(byte[] bytes){
        try {
            return decryptCipher.doFinal(bytes);
        } catch (Exception ignore) {
            return null;
        }
    }
    public final String decryptString(String x) {
        // Input must be Base64 text; it is decoded to bytes before decryption.
        byte[] b = Base64.decode(x, Base64.DEFAULT);
        return new String(decrypt(b));
    }
}
