/*
 * Opens an NBK file and checks it before handing out its entries; the file is a zip archive whose
 * zip comment carries signed XML metadata. The constructor checks the signature. It cuts the
 * valrito-archive XML out of the comment and parses the per-file CRCs and a Base64 signature into
 * Metadata. It then verifies the archive-data text against a Signature from SignatureProvider and
 * parses the document element into DocumentInfo. The content check waits for the first call to
 * getEntries or an extract method. That check opens the ZipFile and compares each entry's CRC with
 * the signed list. Bits in verifiedResult record passed checks so they are not repeated.
 */
package org.valrito.nbk.utils;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.Signature;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.VTDParser.VTDMetaDataParser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import unnamed.ArchiveExtractor;
import unnamed.RegionMatcher;
import unnamed.SignatureProvider;

public class NbkArchive {

    /**
     * Bit flags ORed into verifiedResult and tested with &, so both can be set at once; after both
     * checks pass the value is 3.
     */
    private static final int SIGNATURE_VERIFIED = 1;
    private static final int CONTENT_VERIFIED = 2;

    private static final String DIRECTORY_IMAGES = "image";
    private static final String TAG_DOCUMENT = "document";
    private static final String TAG_ARCHIVE = "valrito-archive";
    private static final String TAG_DATA = "archive-data";

    private DocumentInfo documentInfo;
    private File nbkFile;
    private Metadata metadata;
    /**
     * Holds the raw zip comment only briefly: verifySignature replaces it with just the
     * valrito-archive element, which getDocumentInfoXml later searches.
     */
    private String comment;
    private Context context;
    private int verifiedResult;
    /**
     * Opened lazily by initialZipFile on the first content check and reused after that.
     */
    private ZipFile zipFile;

    /**
     * Only the signature is checked here; any failure is logged and rethrown as
     * NBKVerificationFailException carrying the cause's message.
     */
    public NbkArchive(Context context, String nbkFilePath) throws NBKVerificationFailException {
        this.context = context;
        nbkFile = new File(nbkFilePath);
        try {
            verifySignature();
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            throw new NBKVerificationFailException(e.getMessage());
        }
    }

    private String getTag(String tagName, boolean start) {
        if (start)
            return "<" + tagName;
        else
            return "</" + tagName + ">";
    }

    private void initialZipFile() {
        try {
            if (zipFile == null)
                zipFile = new ZipFile(nbkFile);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    private void verifyContent() {
        try {
            if ((verifiedResult & CONTENT_VERIFIED) > 0)
                return;
            initialZipFile();
            // realStoryContentItems collects what the zip really holds; storyInfoItems is the
            // signed list from the comment.
            Set<CRCItem> realStoryContentItems = new HashSet<CRCItem>(metadata.crcList.size());
            Set<CRCItem> storyInfoItems = new HashSet<CRCItem>(metadata.crcList);
            String prefix = "";
            for (ZipEntry e : new IterableEnumeration<ZipEntry>(zipFile.entries())) {
                String name = e.getName();
                prefix = DIRECTORY_IMAGES + File.separator;
                // Entries under the image directory are excluded from the CRC check.
                boolean contains = false;
                if (name != null && prefix != null) {
                    int prefixLength = prefix.length();
                    // The prefix is tried at every offset from 0 to name length minus prefix
                    // length, so it is found anywhere in the name, not only at the start:
                    // "a/image/b.png" matches at offset 2. A name shorter than the prefix gives a
                    // negative range, skips the loop and is kept.
                    int searchRangeLength = name.length() - prefixLength;
                    for (int i = 0; i <= searchRangeLength; i++) {
                        if (RegionMatcher.regionMatchesAt(i, prefixLength, name, prefix, true)) {
                            contains = true;
                            break;
                        }

                    }
                }
                // The CRC is stored as lower-case hex with no leading zeros, e.g. 0x0A1B2C3D
                // becomes "a1b2c3d"; CRCItem compares case-insensitively.
                if (!contains)
                    realStoryContentItems.add(new CRCItem(e.getName(), Long.toString(e.getCrc(), 16)));
            }
            // Mutual containsAll makes the two sets equal, so an entry missing from the list and a
            // listed file missing from the zip both fail. Items with the same name and CRC
            // collapse into one.
            if (!(storyInfoItems.containsAll(realStoryContentItems) &&
                    realStoryContentItems.containsAll(storyInfoItems))) {
                throw new NBKVerificationFailException("content verification fial!");
            }
            // Set only after the comparison passes, so a failed check runs again on the next call.
            verifiedResult |= CONTENT_VERIFIED;
        } catch (Throwable th) {
            // The checked NBKVerificationFailException also leaves through here, so callers of
            // getEntries and the extract methods receive it without a throws clause.
            throw rethrowUnchecked(th);
        }

    }

    private void verifySignature() throws NBKVerificationFailException {
        if ((verifiedResult & SIGNATURE_VERIFIED) > 0)
            return;
        try {
            comment = ArchiveExtractor.readZipComment(nbkFile);

            // The end search starts from the start tag, and the end index is moved past the
            // closing tag so that tag is kept; text outside the element is dropped.
            int startIndex = comment.indexOf(getTag(TAG_ARCHIVE, true));
            int endIndex = comment.indexOf(getTag(TAG_ARCHIVE, false), startIndex)
                    + getTag(TAG_ARCHIVE, false).length();

            comment = comment.substring(startIndex, endIndex);
            metadata = Metadata.createFromDocInfoXml(comment);

            // The signature element sits under the root, outside archive-data, so it is not part
            // of the bytes being verified.
            byte[] dbSignature = metadata.getSignature();
            startIndex = comment.indexOf(getTag(TAG_DATA, true));
            endIndex = comment.indexOf(getTag(TAG_DATA, false), startIndex)
                    + getTag(TAG_DATA, false).length();

            // The signed message is the archive-data text exactly as it appears in the comment,
            // whitespace included, so any reformatting makes verification fail.
            String message = comment.substring(startIndex, endIndex);

            Signature signature = SignatureProvider.createSignature(context);

            // getBytes uses the platform default charset.
            signature.update(message.getBytes());
            boolean verified = signature.verify(dbSignature);
            if (!verified)
                throw new NBKVerificationFailException("signature verification fail!");
            if (verified) {
                // Document metadata is parsed only from a comment whose signature has passed.
                documentInfo = VTDMetaDataParser.parseDocument(getDocumentInfoXml());
                verifiedResult |= SIGNATURE_VERIFIED;
            }
        } catch (Exception e) {
            // The failure thrown a few lines above is caught here too and replaced by a new
            // exception with the same message; the cause is only logged.
            Log.e(getClass().getName(), e.getMessage(), e);
            throw new NBKVerificationFailException("signature verification fail!");
        }
    }

    public void extractAll(String directory) throws IOException {
        verifyContent();
        // Guava's simplifyPath normalizes the target, e.g. "out/./book/../x" becomes "out/x".
        directory = Files.simplifyPath(directory);

        // Every entry is written, including those under the image directory that the CRC check
        // skips.
        for (ZipEntry entry : new IterableEnumeration<ZipEntry>(zipFile.entries()))
            extractEntry(entry, directory);
    }


    public void extractEntry(String entryName, String directory) throws IOException {
        verifyContent();
        extractEntry(zipFile.getEntry(entryName), Files.simplifyPath(directory));
    }

    public String getDocumentInfoXml() {
        // Relies on comment having been trimmed by verifySignature. A missing start tag gives -1,
        // substring throws, and an empty string is returned.
        int startIndex = comment.indexOf(getTag(TAG_DOCUMENT, true));
        int endIndex = comment.indexOf(getTag(TAG_DOCUMENT, false), startIndex)
                + getTag(TAG_DOCUMENT, false).length();

        try {
            return comment.substring(startIndex, endIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Each call wraps a fresh enumeration, so every returned view can be walked once.
     */
    public Iterable<ZipEntry> getEntries() {
        verifyContent();
        return new IterableEnumeration<ZipEntry>(zipFile.entries());
    }

    /**
     * Adapts an Enumeration for for-each loops. Iterating consumes the enumeration, so each
     * instance works for a single pass, and remove is not supported.
     */
    public class IterableEnumeration<T> implements Iterable<T> {
        private final Enumeration<? extends T> enumeration;

        public IterableEnumeration(Enumeration<? extends T> enumeration) {
            this.enumeration = enumeration;
        }

        public Iterator<T> iterator() {
            return new Iterator<T>() {

                public boolean hasNext() {
                    return enumeration.hasMoreElements();
                }

                public T next() {
                    return enumeration.nextElement();
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    private void extractEntry(ZipEntry entry, String directory) throws IOException {
        // Canonical paths resolve "..", so an entry named "../x" lands outside the target and is
        // refused before anything is written.
        File saveFilePath = new File(directory + File.separator + entry.getName());
        if (!isInsideDirectory(new File(directory + File.separator), saveFilePath))
            throw new IOException("entry is outside of the target directory: " + entry.getName());
        if (entry.isDirectory()) {
            saveFilePath.mkdirs();
        } else {
            // The entry stream is closed in finally even when writing fails; the byte sink opens
            // and closes its own output file.
            InputStream is = zipFile.getInputStream(entry);
            try {
                Files.asByteSink(saveFilePath).writeFrom(is);
            } finally {
                is.close();
            }
        }
    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath))
            return true;
        // The separator is required after the base path: for base "/data/out", "/data/out/a.txt"
        // is accepted but "/data/out2/a.txt" is refused.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public File getNbkFile() {
        return nbkFile;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // original throwable passes through unchanged. The return type only lets callers write
        // throw.
        throw (T) thrown;
    }

    /**
     * Set key pairing an entry name with its hex CRC, both compared case-insensitively.
     */
    public static class CRCItem {
        public final String fileName;
        public final String CRC;

        public CRCItem(String fileName, String CRC) {
            this.fileName = fileName;
            this.CRC = CRC;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CRCItem) {
                CRCItem item = (CRCItem) o;
                return fileName.equalsIgnoreCase(item.fileName) &&
                        CRC.equalsIgnoreCase(item.CRC);
            } else
                return false;
        }

        @Override
        public int hashCode() {
            // Both parts are lower-cased so items that are equal ignoring case get the same hash,
            // as HashSet needs.
            return (fileName.toLowerCase() + CRC.toLowerCase()).hashCode();
        }

    }

    /**
     * Signed data parsed from the comment: the expected CRC of each file and the raw signature
     * bytes.
     */
    public static class Metadata {

        private Vector<CRCItem> crcList = new Vector<CRCItem>();
        private byte[] signature;

        private Metadata() {
        }

        /**
         * Listeners are registered on the paths valrito-archive/archive-data/files/file and
         * valrito-archive/signature. Each file element adds one CRCItem from its name and crc
         * attributes, and the signature text is Base64-decoded. Elements outside these paths are
         * ignored.
         */
        public static Metadata createFromDocInfoXml(String docInfoXml) throws SAXException {
            final Metadata metadata = new Metadata();
            RootElement rootElement = new RootElement(TAG_ARCHIVE);
            Element archiveDataElement = rootElement.getChild(TAG_DATA);
            Element fileItemElement = archiveDataElement.getChild("files").getChild("file");
            Element signatureElement = rootElement.getChild("signature");
            signatureElement.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String s) {
                    metadata.signature = Base64.decode(s, Base64.DEFAULT);
                }
            });
            fileItemElement.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    metadata.crcList.add(new CRCItem(
                            attributes.getValue("name"),
                            attributes.getValue("crc")));

                }
            });

            // Parsing runs the listeners synchronously, so metadata is complete when it is
            // returned.
            Xml.parse(docInfoXml, rootElement.getContentHandler());
            return metadata;
        }

        private Vector<CRCItem> getCrcList() {
            return crcList;
        }

        private byte[] getSignature() {
            return signature;
        }

    }

}
