package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.utils.NBKVerificationFailException;
import org.valrito.nbk.utils.NbkArchive;
import org.valrito.noorreader.app.ReaderApp;

/**
 * Reads a book archive for import: its metadata, its files into a folder, and its checksum. The
 * archive is an NbkArchive, which refuses one whose signature the publisher's key does not verify.
 */
public class BookReader {

    private final String source;

    private NbkArchive archive;

    private byte[] checksum;

    /**
     * publicKey is the publisher's key the caller holds; the archive checks its signature with the
     * app's own (SignatureProvider), so it is not kept.
     */
    public BookReader(String source, byte[] publicKey) {
        this.source = source;
    }

    private NbkArchive getArchive() throws NBKVerificationFailException {
        if (archive == null)
            archive = new NbkArchive(ReaderApp.appContext, source);
        return archive;
    }

    /** The book's metadata; the archive's checksum is taken too. */
    public DocumentInfo readInfo() throws IOException, NBKVerificationFailException {
        checksum = checksum(source);
        return getArchive().getDocumentInfo();
    }

    /** Unpacks the book's files into the folder. */
    public void setOutputDirectory(String directory) throws IOException, NBKVerificationFailException {
        getArchive().extractAll(directory);
    }

    /** SHA-1 of the archive file, once readInfo has run. */
    public byte[] getChecksum() {
        return checksum;
    }

    private static byte[] checksum(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) != -1; )
                digest.update(buffer, 0, n);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
