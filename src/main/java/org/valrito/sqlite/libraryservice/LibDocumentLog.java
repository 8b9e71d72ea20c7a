/*
 * Holds the reading state for one document, keyed by NDID: last page, rating, read count,
 * description, and last-read and download dates. Both dates are kept as strings formatted by
 * DateTime. The public Date accessors parse and format on each call, while the package-private
 * ...Dao accessors pass the raw text so that LibDocumentLogDao stores and restores it unchanged.
 * The rating is reachable through two accessor pairs, Rating and Rate, which share one field.
 */
package org.valrito.sqlite.libraryservice;

import java.util.Date;

import org.valrito.util.DateTime;
import unnamed.BindOptions;

public class LibDocumentLog
implements BindOptions {
    private String NDID;
    private int lastReadPage;
    private String lastReadDate;
    private int readCount;
    private String downloadDate;
    private int rate;
    private String description;

    public LibDocumentLog() {
    }

    public LibDocumentLog(String ndid) {
        this.NDID = ndid;
    }

    public LibDocumentLog(String ndid, int lastReadPage, int rate, String lastReadDate, int readCount, String downloadDate, String description) {
        this.NDID = ndid;
        this.lastReadPage = lastReadPage;
        this.rate = rate;
        this.lastReadDate = lastReadDate;
        this.readCount = readCount;
        this.downloadDate = downloadDate;
        this.description = description;
    }

    public String getNDID() {
        return this.NDID;
    }

    public void setNDID(String ndid) {
        this.NDID = ndid;
    }

    public int getLastReadPage() {
        return this.lastReadPage;
    }

    @Override
    public void setLastReadPage(int lastReadPage) {
        this.lastReadPage = lastReadPage;
    }

    public int getRating() {
        return this.rate;
    }

    public void setRating(int rate) {
        this.rate = rate;
    }

    /**
     * Package-private twin of getRating that reads the same field; LibDocumentLogDao.bindValues
     * uses this one.
     */
    int getRate() {
        return this.rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    public Date getLastReadDate() {
        // Parses the stored text on every call, so the result reflects whatever string the DAO
        // last loaded or a setter last formatted.
        return DateTime.parse(this.lastReadDate);
    }

    /**
     * Raw stored text with no parse, used when binding the LastReadDate column.
     */
    String getLastReadDateDao() {
        return this.lastReadDate;
    }

    @Override
    public void setLastReadDate(Date lastReadDate) {
        // A null date does not clear the field; it stamps the current time from DateTime.now().
        if (lastReadDate == null) {
            this.lastReadDate = DateTime.format(DateTime.now());
            return;
        }
        this.lastReadDate = DateTime.format(lastReadDate);
    }

    /**
     * Stores text as given. A null here stays null, unlike the public setter, which substitutes
     * the current time.
     */
    void setLastReadDateDao(String lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    @Override
    public int getReadCount() {
        return this.readCount;
    }

    @Override
    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    @Override
    public Date getDownloadDate() {
        return DateTime.parse(this.downloadDate);
    }

    String getDownloadDateDao() {
        return this.downloadDate;
    }

    /**
     * Unlike setLastReadDate, there is no null substitution here; the argument goes straight to
     * DateTime.format.
     */
    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = DateTime.format(downloadDate);
    }

    void setDownloadDateDao(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
