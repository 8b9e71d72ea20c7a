/*
 * Append-only buffer that stores elements in a growing list of chunk arrays (the spine), so growth
 * allocates new chunks without copying stored elements. accept fills the current chunk and, when
 * it is full, moves to the next one, calling ensureCapacity to create chunks as needed.
 * chunkOffsets records how many elements precede each chunk. forEach visits completed chunks and
 * then the filled part of the current one; clear drops all chunks but the first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unchecked")
public class SpinedBuffer<E> extends SpinedBufferBase implements Sink<E> {

    public E[][] spine;

    /**
     * Starts as a single chunk of 2^initialPower slots; the spine is created only once this chunk
     * fills.
     */
    public E[] currentChunk = (E[]) new Object[1 << initialPower];

    @Override
    public void accept(E t) {
        if (elementIndex == currentChunk.length) {
            if (spine == null) {
                spine = (E[][]) new Object[8][];
                spine[0] = currentChunk;
                chunkOffsets = new long[8];
            }

            // A chunk is allocated only if the next spine slot does not already exist, since
            // ensureCapacity may have created chunks ahead.
            if (chunkIndex + 1 >= spine.length || spine[chunkIndex + 1] == null) {
                long size;
                // size is the total capacity up to and including the current chunk, plus one for
                // the element being added.
                if (chunkIndex == 0) size = currentChunk.length;
                else size = chunkOffsets[chunkIndex] + (spine[chunkIndex].length);
                size++;
                ensureCapacity(size);
            }

            elementIndex = 0;
            ++chunkIndex;
            currentChunk = spine[chunkIndex];
        }

        currentChunk[elementIndex++] = t;
    }

    public void forEach(Sink<? super E> action) {
        // completed chunks, if any
        for (int j = 0; j < chunkIndex; j++) {
            // Completed chunks are always full, so every slot is visited.
            for (E t : spine[j]) {
                action.accept(t);
            }
        }

        // current chunk
        for (int i = 0; i < elementIndex; i++) {
            action.accept(currentChunk[i]);
        }
    }

    public final void clear() {
        if (spine != null) {
            // Keeps the first chunk for reuse, nulling its slots so stored elements can be
            // collected.
            currentChunk = spine[0];
            for (int i = 0; i < currentChunk.length; i++) {
                currentChunk[i] = null;
            }
            spine = null;
            chunkOffsets = null;
        } else {
            for (int i = 0; i < elementIndex; i++) {
                currentChunk[i] = null;
            }
        }

        elementIndex = 0;
        chunkIndex = 0;
    }

    public final void ensureCapacity(long targetSize) {
        long capacity;
        // Same capacity sum as in accept: the current chunk's offset plus its length.
        if (chunkIndex == 0) capacity = currentChunk.length;
        else capacity = chunkOffsets[chunkIndex] + spine[chunkIndex].length;
        if (targetSize > capacity) {
            if (spine == null) {
                spine = (E[][]) new Object[8][];
                chunkOffsets = new long[8];
                spine[0] = currentChunk;
            }
            int i = chunkIndex + 1;
            while (targetSize > capacity) {
                if (i >= spine.length) {
                    // The spine and offsets array double together so their lengths stay equal.
                    int newSpineSize = spine.length * 2;
                    spine = Arrays.copyOf(spine, newSpineSize);
                    chunkOffsets = Arrays.copyOf(chunkOffsets, newSpineSize);
                }
                // the first two chunks have the initial size, later ones double up to 2^30
                int nextChunkSize = 1 << (i != 0 && i != 1 ? Math.min(initialPower + i - 1, 30) : initialPower);
                // With initialPower 4, chunk sizes run 16, 16, 32, 64.
                spine[i] = (E[]) new Object[nextChunkSize];
                // Each offset is the previous offset plus the previous length, giving 0, 16, 32,
                // 64 in that example.
                chunkOffsets[i] = chunkOffsets[i - 1] + spine[i - 1].length;
                capacity += nextChunkSize;
                ++i;
            }
        }
    }

    @Override
    public final String toString() {
        List<E> list = new ArrayList<>();
        forEach(new ListAppender(list));
        return "SpinedBuffer:" + list.toString();
    }
}
