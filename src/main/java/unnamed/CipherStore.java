/*
 * Provides one shared object that sets up AES/CBC ciphers with PKCS5 padding from key and IV
 * material run through the codec, and offers helpers that encrypt strings and wrap objects as
 * JSON. The object and text helpers append the device id from Configuration as a trailing marker
 * and encrypt with the codec's own cipher. decryptObject strips a caller-supplied prefix and that
 * marker before parsing. The encrypt helpers use their cipher inside a lock, and cipher and
 * encoding failures are caught and answered with an empty string or null instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.valrito.coding;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.Ownership;

public final class CipherStore
{
    public static CipherStore instance;
    
    public coding codec;
    public Cipher decryptCipher;
    public Cipher encryptCipher;

    /**
     * Both ciphers are built from the same Base64 key and IV text passed through codec.decrypt;
     * mode 1 is encryption and mode 2 decryption in the Cipher API.
     */
    public CipherStore(Context context) {
        this.codec = new coding(context);
        try {
            (this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")).init(1, new SecretKeySpec(this.codec.decrypt(Base64.decode("E9p54HyOYjV3tudtG02eBnVSU3l+JGgusqV8RXlvUZ/Mqtagyk6f2hzyyezj0eqM", 0)), "AES"), new IvParameterSpec(this.codec.decrypt(Base64.decode("ZbVvspqBC/BfO9U/AN47X/jFNlHlRjHvhFV879MLpAP=", 0))));
        }
        catch (Exception ex) {
            // Without the native keys the ciphers stay unset and what they would give comes back empty.
            this.encryptCipher = null;
            new CipherInitError(0).printStackTrace();
        }
        // A failure here leaves decryptCipher null independently of encryptCipher.
        try {
            (this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")).init(2, new SecretKeySpec(this.codec.decrypt(Base64.decode("E9p54HyOYjV3tudtG02eBnVSU3l+JGgusqV8RXlvUZ/Mqtagyk6f2hzyyezj0eqM", 0)), "AES"), new IvParameterSpec(this.codec.decrypt(Base64.decode("ZbVvspqBC/BfO9U/AN47X/jFNlHlRjHvhFV879MLpAP=", 0))));
        }
        catch (Exception ex) {
            this.decryptCipher = null;
            new CipherInitError(0).printStackTrace();
        }
    }

    /**
     * Lazily creates the single instance from the application context on first call; synchronized
     * so concurrent first calls build only one.
     */
    public static synchronized CipherStore getInstance() {
        if (CipherStore.instance == null) {
            CipherStore.instance = new CipherStore(ReaderApp.appContext);
        }
        return CipherStore.instance;
    }
    
    /**
     * Encodes the UTF-8 bytes of s as Base64 and strips the line breaks the default flag inserts;
     * returns an empty string if UTF-8 is unsupported.
     */
    public static String encodeBase64(final String s) {
        try {
            return Base64.encodeToString(s.getBytes("UTF-8"), 0).replace("\n", "");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return "";
        }
    }
    
    /**
     * Encrypts the UTF-16LE bytes of s, Base64-encodes the result, then runs that text through
     * encodeBase64 again, so callers get two Base64 layers. Returns an empty string when the
     * cipher was not set up or encryption fails.
     */
    public final String encryptString(final String s) {
        // Locks on this because encryptCipher is shared and each doFinal resets it for the next
        // call.
        synchronized (this) {
            if (this.encryptCipher == null)
                return "";
            try {
                return encodeBase64(Base64.encodeToString(this.encryptCipher.doFinal(s.getBytes("UTF-16LE")), 0).replace("\n", ""));
            }
            catch (IllegalBlockSizeException ex) {
                ex.printStackTrace();
            }
            catch (BadPaddingException ex2) {
                ex2.printStackTrace();
            }
            catch (UnsupportedEncodingException ex3) {
                ex3.printStackTrace();
            }
            return "";
        }
    }
    
    /**
     * Reverses encryptObject: decrypts, drops the first s.length() characters, keeps the text up
     * to the first occurrence of the device id and parses it as an Ownership. If the marker is
     * absent, indexOf gives -1, substring throws and the result is null.
     */
    public final Object decryptObject(final byte[] array, final String s) {
        try {
            final String substring = new String(this.codec.decrypt(array)).substring(s.length());
            final String substring2 = substring.substring(0, substring.indexOf(Configuration.getInstance().getDeviceId2()));
            return AppGson.gson.fromJson(substring2, Ownership.class);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Builds prefix + JSON + device id, encrypts the default-charset bytes under the codec's lock,
     * and returns null on any failure.
     */
    public final byte[] encryptObject(final Object o, final String str) {
        try {
            final StringBuilder sb = new StringBuilder().append(str);
            sb.append(AppGson.gson.toJson(o));
            sb.append(Configuration.getInstance().getDeviceId2());
            final coding codec = this.codec;
            final byte[] bytes = sb.toString().getBytes();
            synchronized (codec) {
                return codec.encryptCipher.doFinal(bytes);
            }
        }
        catch (Exception ex) {
            return null;
        }
    }
    

    /**
     * Uses the same trailing device-id marker as encryptObject but with no prefix or JSON; the
     * bytes are built outside the lock and only doFinal runs under it.
     */
    public final byte[] encryptText(final String s) {
        final coding codec = this.codec;
        final byte[] bytes = StringBuilderFactory.create(s).append(Configuration.getInstance().getDeviceId2()).toString().getBytes();
        byte[] result;
        synchronized (codec) {
            try {
                result = codec.encryptCipher.doFinal(bytes);
            }
            catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }
}
