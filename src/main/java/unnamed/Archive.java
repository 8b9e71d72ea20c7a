package unnamed;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * A book archive (a ZIP file) whose entries are listed and unpacked one by one.
 */
public class Archive {

    private final ZipFile zipFile;

    public Archive(String path) {
        this.zipFile = new ZipFile(path);
    }

    /** The archive's files, folders left out. */
    public List<ArchiveEntry> getEntries() throws ArchiveException {
        try {
            List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
            for (FileHeader header : zipFile.getFileHeaders())
                if (!header.isDirectory())
                    entries.add(new ArchiveEntry(header.getFileName()));
            return entries;
        } catch (Exception e) {
            throw new ArchiveException("cannot read " + zipFile.getFile(), e);
        }
    }

    /** Unpacks the named entry into the folder, under its path in the archive. */
    public void extract(String name, String folder) throws ArchiveException {
        try {
            zipFile.extractFile(name, folder);
        } catch (Exception e) {
            throw new ArchiveException("cannot extract " + name, e);
        }
    }
}
