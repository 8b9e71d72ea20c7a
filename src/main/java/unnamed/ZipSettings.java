/*
 * zip4j parameters that default to AES version TWO with 256-bit keys and DEFLATE compression; the
 * public fields can be reassigned after construction.
 */
package unnamed;

import net.lingala.zip4j.headers.HeaderSignature;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.AesVersion;
import net.lingala.zip4j.model.enums.CompressionMethod;

public final class ZipSettings extends AbstractParameters {

    {
        /* The local file header signature is read but not kept. */
        final HeaderSignature headerSignature = HeaderSignature.LOCAL_FILE_HEADER;
    }

    public AesVersion aesVersion = AesVersion.TWO;

    public AesKeyStrength aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256;

    public CompressionMethod compressionMethod = CompressionMethod.DEFLATE;

    public ZipSettings() {
    }

}
