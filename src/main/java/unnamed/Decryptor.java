/*
 * Declares a decrypt step over a region of a byte array, failing with a zip4j ZipException.
 */
package unnamed;

import net.lingala.zip4j.exception.ZipException;

public interface Decryptor {
    int decryptBlock(int pos, int length, byte[] pData) throws ZipException;
}
