package org.valrito.applicationupdate;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import unnamed.hl1;

/**
 * The server's description of the latest version. Field initializers act as defaults when a key is
 * missing from the JSON.
 */
public final class UpdateInfo implements Serializable {

    /**
     * This stays -1 when the JSON carries no "code".
     */
    @hl1("code")
    private Integer versionCode = -1;

    @hl1("name")
    private String name;

    @hl1("appId")
    private String appId;

    @hl1("website")
    private String website;

    @hl1("url")
    private String url;

    @hl1("downloadPage")
    private String downloadPage;

    /**
     * Defaults to empty so the release note can be formatted even when the JSON has none.
     */
    @hl1("releaseNote")
    private String releaseNote = "";

    @hl1("isForce")
    private boolean forceUpdate = false;

    @hl1("markets")
    private List<MarketEntry> markets;

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    /**
     * Never returns null. A missing "markets" list gives an empty list.
     */
    public List<MarketEntry> getMarkets() {
        return markets == null ? Collections.<MarketEntry>emptyList() : markets;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getName() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * One store the update is offered in, taken from "title". Only the market is read.
     */
    public static final class MarketEntry {
        @hl1("title")
        private Market market;

        @hl1("logo")
        private String logo;

        @hl1("url")
        private String url;

        public Market getMarket() {
            return market;
        }
    }

}
