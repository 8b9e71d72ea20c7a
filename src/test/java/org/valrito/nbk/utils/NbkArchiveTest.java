package org.valrito.nbk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.VTDParser.VTDMetaDataParser;
import org.valrito.testing.Archives;

import unnamed.ArchiveExtractor;

/**
 * An NBK archive is a ZIP file whose comment holds the CRC list, the signature and the book's
 * metadata. The signature check is the publisher's: it refuses here, and the tests of what comes
 * after it start behind it, on an archive object whose check was not run.
 */
@RunWith(RobolectricTestRunner.class)
public class NbkArchiveTest {

    private static final String DOCUMENT = "<document valrito-id=\"b-42\" schema-version=\"2\">"
            + "<document-title title-type=\"main\"><title>Nahj</title></document-title>"
            + "<language>ar</language><format>mbk</format><page-count>12</page-count></document>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private File build(Map<String, String> entries, Map<String, String> listedCrcs) throws IOException {
        StringBuilder files = new StringBuilder();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            if (e.getKey().startsWith("image/"))
                continue;   // images are left out of the CRC list
            String crc = listedCrcs.containsKey(e.getKey()) ? listedCrcs.get(e.getKey()) : crc(e.getValue());
            files.append("<file name=\"").append(e.getKey()).append("\" crc=\"").append(crc).append("\"/>");
        }
        String comment = "<valrito-archive><archive-data><files>" + files + "</files></archive-data>"
                + "<signature>AAEC</signature>" + DOCUMENT + "</valrito-archive>";
        File file = folder.newFile("book.nbk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.setComment(comment);
        }
        return file;
    }

    private static String crc(String content) {
        CRC32 crc = new CRC32();
        crc.update(content.getBytes(StandardCharsets.UTF_8));
        return Long.toString(crc.getValue(), 16);
    }

    /** An archive as the constructor leaves it after the signature check, without running it. */
    private static NbkArchive behindTheCheck(File file) throws Exception {
        NbkArchive archive = Archives.allocate(NbkArchive.class);
        String comment = ArchiveExtractor.readZipComment(file);
        Archives.set(archive, "nbkFile", file);
        Archives.set(archive, "comment", comment);
        Archives.set(archive, "metadata", NbkArchive.Metadata.createFromDocInfoXml(comment));
        return archive;
    }

    private static Map<String, String> entries() {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("book.db", "pages");
        entries.put("image/", "");
        entries.put("image/cover.png", "png");
        return entries;
    }

    @Test
    public void signatureCheckRefusesTheArchive() throws IOException {
        File file = build(entries(), new LinkedHashMap<>());
        assertThrows(NBKVerificationFailException.class, () -> new NbkArchive(context, file.getPath()));
    }

    @Test
    public void readsMetadataFromTheCommentAndExtractsCheckedEntries() throws Exception {
        NbkArchive archive = behindTheCheck(build(entries(), new LinkedHashMap<>()));

        DocumentInfo info = VTDMetaDataParser.parseDocument(archive.getDocumentInfoXml());
        assertEquals("b-42", info.getId());
        assertEquals(12, info.getPageCount());

        File out = folder.newFolder("out");
        archive.extractAll(out.getPath());
        assertEquals("pages", new String(Files.readAllBytes(new File(out, "book.db").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "image/cover.png").exists());
    }

    @Test
    public void aWrongCrcFailsTheContentCheck() throws Exception {
        Map<String, String> crcs = new LinkedHashMap<>();
        crcs.put("book.db", "123");
        NbkArchive archive = behindTheCheck(build(entries(), crcs));
        File out = folder.newFolder("out");
        assertThrows(NBKVerificationFailException.class, () -> archive.extractAll(out.getPath()));
        assertFalse(new File(out, "book.db").exists());
    }

    @Test
    public void anEntryOutsideTheTargetIsRefused() throws Exception {
        Map<String, String> entries = entries();
        entries.put("../escape.txt", "x");
        NbkArchive archive = behindTheCheck(build(entries, new LinkedHashMap<>()));
        File out = folder.newFolder("out");
        assertThrows(IOException.class, () -> archive.extractAll(out.getPath()));
        assertFalse(new File(folder.getRoot(), "escape.txt").exists());
    }

    @Test
    public void readsEachCreatorAndIdentifierOfABookWithoutSeries() {
        DocumentInfo info = VTDMetaDataParser.parseDocument("<document valrito-id=\"b-1\">"
                + "<creator valrito-id=\"c1\" is-main=\"true\"><name>Ann</name><role>author</role></creator>"
                + "<creator valrito-id=\"c2\"><name>Bob</name><role>author</role></creator>"
                + "<identifier id=\"isbn\">978-1</identifier></document>");
        List<Creator> authors = info.getCreators("author");
        assertEquals("Bob", authors.get(1).getName());
        assertEquals("c2", authors.get(1).getId());
        assertEquals("978-1", info.getIdentifier("isbn").getValue());
        assertEquals("", info.getTitle(TitleType.MAIN));
        assertEquals(0, info.getAvailablePageCount());
    }
}
