/*
 * Finds the emoji metadata inside a font file. It walks the OpenType table directory for the meta
 * table, scans that table's entries for an Emji or emji tag, and hands the buffer, switched to
 * little-endian, to FontMetadata.init at the entry's root. Reads go through a duplicate, so the
 * caller's buffer position is untouched. Failing to find either the table or the entry ends in the
 * same IOException.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

public final class FontMetadataParser {

    public static final class BufferReader {

        public final ByteBuffer buffer;

        public BufferReader(ByteBuffer buffer) {
            this.buffer = buffer;
            this.buffer.order(ByteOrder.BIG_ENDIAN);
        }

        public final long readUnsignedInt() {
            // Masking with 0xFFFFFFFF keeps all 32 bits unsigned, so an int of -1 reads as
            // 4294967295.
            return (long) (this.buffer.getInt() & -1) & 4294967295L;
        }

        public final void skip(int i) {
            ((Buffer) this.buffer).position(this.buffer.position() + i);
        }
    }

    public static FontMetadata parseMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        ByteBuffer duplicate = mappedByteBuffer.duplicate();
        BufferReader bufferReader = new BufferReader(duplicate);
        bufferReader.skip(4);
        int tableCount = duplicate.getShort() & 65535;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        bufferReader.skip(6);
        long metaOffset = -1;
        int i = 0;
        while (true) {
            if (i >= tableCount) {
                break;
            }
            // Each table record is 16 bytes: the tag, four skipped bytes, the offset, and four
            // more skipped bytes.
            int tableTag = bufferReader.buffer.getInt();
            bufferReader.skip(4);
            long tableOffset = bufferReader.readUnsignedInt();
            bufferReader.skip(4);
            // "meta" table tag
            if (1835365473 == tableTag) {
                metaOffset = tableOffset;
                break;
            }
            i++;
        }
        if (metaOffset != -1) {
            // skip moves relative to the current position, so the distance from here to the meta
            // table is computed first.
            bufferReader.skip((int) (metaOffset - ((long) bufferReader.buffer.position())));
            bufferReader.skip(12);
            long entryCount = bufferReader.readUnsignedInt();
            for (int index = 0; ((long) index) < entryCount; index++) {
                int entryTag = bufferReader.buffer.getInt();
                long dataOffset = bufferReader.readUnsignedInt();
                bufferReader.readUnsignedInt();
                // "Emji" or "emji" metadata entry
                if (1164798569 == entryTag || 1701669481 == entryTag) {
                    ((Buffer) duplicate).position((int) (dataOffset + metaOffset));
                    FontMetadata metadata = new FontMetadata();
                    duplicate.order(ByteOrder.LITTLE_ENDIAN);
                    // The first little-endian int there is an offset from its own position; for
                    // example, position 1000 holding 12 gives a root at 1012.
                    int rootPosition = duplicate.getInt(duplicate.position()) + duplicate.position();
                    metadata.init(duplicate, rootPosition);
                    return metadata;
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
