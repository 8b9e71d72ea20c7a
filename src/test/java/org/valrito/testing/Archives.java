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
        NbkArchive archive = allocate(NbkArchive.class);
        set(archive, "nbkFile", file);
        set(archive, "documentInfo", VTDMetaDataParser.parseDocument("<document valrito-id=\"" + id
                + "\"><format>mbk</format><series valrito-id=\"" + seriesId + "\"><series-title title-type=\"main\">"
                + "<title lang=\"fa\">" + title + "</title></series-title><is-free>" + free + "</is-free></series></document>"));
        BookArchive book = allocate(BookArchive.class);
        book.archive = archive;
        return book;
    }

    /** An object whose constructor (and so the check in it) did not run. */
    public static <T> T allocate(Class<T> type) throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return type.cast(((Unsafe) field.get(null)).allocateInstance(type));
    }

    public static void set(NbkArchive target, String name, Object value) throws Exception {
        Field field = NbkArchive.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
