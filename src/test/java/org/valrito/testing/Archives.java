package org.valrito.testing;

import java.io.File;
import java.lang.reflect.Field;

import org.valrito.nbk.domain.metadata.VTDParser.VTDMetaDataParser;
import org.valrito.nbk.utils.NbkArchive;

import sun.misc.Unsafe;
import unnamed.BookArchive;

/** A found archive as it stands behind the signature check, which no archive passes here. */
public final class Archives {

    private Archives() {
    }

    public static BookArchive behindTheCheck(File file, String id, String seriesId, boolean free, String title)
            throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Unsafe unsafe = (Unsafe) field.get(null);
        NbkArchive archive = (NbkArchive) unsafe.allocateInstance(NbkArchive.class);
        set(archive, "nbkFile", file);
        set(archive, "documentInfo", VTDMetaDataParser.parseDocument("<document valrito-id=\"" + id
                + "\"><format>mbk</format><series valrito-id=\"" + seriesId + "\"><series-title title-type=\"main\">"
                + "<title lang=\"fa\">" + title + "</title></series-title><is-free>" + free + "</is-free></series></document>"));
        BookArchive book = (BookArchive) unsafe.allocateInstance(BookArchive.class);
        book.archive = archive;
        return book;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = NbkArchive.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
