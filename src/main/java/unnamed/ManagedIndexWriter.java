package unnamed;

import java.io.IOException;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;

/**
 * The index helper's writer; it lets the helper ask whether it is still open.
 */
public final class ManagedIndexWriter extends IndexWriter {

    public ManagedIndexWriter(Directory d, IndexWriterConfig conf) throws IOException {
        super(d, conf);
    }

    /** Throws AlreadyClosedException once the writer is closed (IndexWriter's own check). */
    public void checkOpen() {
        ensureOpen();
    }
}
