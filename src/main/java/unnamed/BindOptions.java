package unnamed;

import java.util.Date;

/**
 * The reading record of a document that the library keeps: last page and date read, read count.
 */
public interface BindOptions {

    void setLastReadPage(int lastReadPage);

    Date getLastReadDate();

    void setLastReadDate(Date lastReadDate);

    int getReadCount();

    void setReadCount(int readCount);

    Date getDownloadDate();
}
