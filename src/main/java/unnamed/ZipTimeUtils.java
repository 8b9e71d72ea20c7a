/*
 * zip4j helpers: one reports an entry's real compression method, the other turns a packed DOS
 * date-time into epoch milliseconds in the default time zone.
 */
package unnamed;

import java.util.Calendar;

import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.LocalFileHeader;

public final class ZipTimeUtils {

    public static CompressionMethod getCompressionMethod(LocalFileHeader localFileHeader) {
        // AES_INTERNAL_ONLY only marks AES-encrypted data; the real method then lives in the AES
        // extra data record.
        if (localFileHeader.getCompressionMethod() != CompressionMethod.AES_INTERNAL_ONLY) {
            return localFileHeader.getCompressionMethod();
        }

        if (localFileHeader.getAesExtraDataRecord() == null) {
            throw new RuntimeException("AesExtraDataRecord not present in local header for aes encrypted data");
        }

        return localFileHeader.getAesExtraDataRecord().getCompressionMethod();
    }

    public static long dosTimeToMillis(long time) {

        Calendar calendar = Calendar.getInstance();
        // Bits 25-31 hold years since 1980, 21-24 a one-based month (hence -1 for Calendar), 16-20
        // day, 11-15 hour, 5-10 minute, 0-4 halved seconds, so 14 gives 28 seconds.
        calendar.set((int) ((time >> 25 & 0x7f) + 1980),
                (int) ((time >> 21 & 0x0f) - 1),
                (int) (time >> 16 & 0x1f),
                (int) (time >> 11 & 0x1f),
                (int) (time >> 5 & 0x3f),
                (int) ((time & 0x1f) * 2));
        // getInstance starts from the current time, so leftover milliseconds are cleared.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();

    }

}
