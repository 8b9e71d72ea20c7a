/*
 * Extracts the entries listed in the document's item registry. prepareWriter opens a
 * RandomAccessReader on the document file, positions it at the first header and wraps it in a
 * ZipOutputWriter. extract then walks every header, skipping __MACOSX entries and otherwise moving
 * the shared reader to the entry before processEntry writes it under the destination.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

import net.lingala.zip4j.progress.ProgressMonitor;

public final class ZipExtractTask extends ZipTask {
    /**
     * Extraction parameters: the destination path plus the charset kept by TaskParameters.
     */
    public static final class ExtractParams extends TaskParameters {
        public String destination;

        public ExtractParams(String destination, Charset charset) {
            super(charset);
            this.destination = destination;
        }
    }

    public RandomAccessReader reader;
    /**
     * Password characters passed to the ZipOutputWriter built in prepareWriter.
     */
    public char[] password;

    public ZipExtractTask(ProgressMonitor progressMonitor, DocumentState documentState, char[] passwordHeader) {
        super(progressMonitor, documentState);
        this.password = passwordHeader;
    }

    @Override
    public final void extract(Object params, ProgressMonitor progressMonitor) throws IOException {
        ExtractParams extractParams = (ExtractParams) params;
        try {
            // The writer is closed when the loop ends or throws, before the finally block closes
            // the reader.
            try (ZipOutputWriter writer = prepareWriter(extractParams.charset)) {
                Iterator<FileHeader> headerIterator = documentState.settings.items.iterator();
                while (headerIterator.hasNext()) {
                    FileHeader header = headerIterator.next();
                    // macOS metadata entries are skipped but still count towards the progress
                    if (header.fileName.startsWith("__MACOSX")) {
                        progressMonitor.workCompleted += header.uncompressedSize;
                        long total = progressMonitor.totalWork;
                        if (total > 0) {
                            long percent = (progressMonitor.workCompleted * 100L) / total;
                        }
                        writer.skipEntry(header);
                    } else {
                        RandomAccessReader reader = this.reader;
                        // For split archives the reader switches disks only when the entry starts
                        // on another one: current 0 with diskNumberStart 2 opens split 2 and
                        // records 2 as current.
                        if (reader.isSplitArchive) {
                            int currentDisk = reader.currentSplit;
                            int targetDisk = header.diskNumberStart;
                            if (currentDisk != targetDisk) {
                                reader.openSplit(targetDisk);
                                reader.currentSplit = header.diskNumberStart;
                            }
                        }
                        // Each entry is read from its local header offset, so entries are found by
                        // offset rather than by reading the archive in sequence.
                        reader.file.seek(header.localHeaderOffset);
                        processEntry(writer, header, extractParams.destination, progressMonitor);
                    }
                }
            }
        } finally {
            RandomAccessReader reader = this.reader;
            if (reader != null) {
                // Runs even when extraction fails; reader is null only if no reader was ever
                // created.
                reader.close();
            }
        }
    }

    public final ZipOutputWriter prepareWriter(Charset charset) throws IOException {
        RandomAccessReader docReader = new RandomAccessReader(this.documentState.file, this.documentState.dirty, this.documentState.history.diskNumber);
        // Stored in the field so extract and its finally block use the same reader the writer
        // wraps.
        this.reader = docReader;

        DocumentState state = this.documentState;
        ItemRegistry registry = state.settings;
        // A null registry, a null item list or an empty list leaves firstHeader null and the
        // reader at its starting position.
        FileHeader firstHeader = (registry == null || registry.items == null || registry.items.size() == 0)
                ? null
                : registry.items.get(0);

        if (firstHeader != null) {
            if (docReader.isSplitArchive) {
                int currentDisk = docReader.currentSplit;
                int targetDisk = firstHeader.diskNumberStart;
                if (currentDisk != targetDisk) {
                    docReader.openSplit(targetDisk);
                    docReader.currentSplit = firstHeader.diskNumberStart;
                }
            }
            docReader.file.seek(firstHeader.localHeaderOffset);
        }

        return new ZipOutputWriter(this.reader, this.password, charset);
    }
}
