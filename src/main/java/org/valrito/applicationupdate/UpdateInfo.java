/*
 * Holds one release as the server describes it; it is filled from JSON by Gson and is
 * Serializable. The field initializers act as defaults when a key is absent: a version code of -1,
 * an empty release note and no forced update. getMarkets never returns null, and each MarketEntry
 * maps its JSON "title" to a Market value.
 */
package org.valrito.applicationupdate;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public final class UpdateInfo implements Serializable {

    /**
     * Stays -1 when "code" is absent from the JSON; because the type is boxed, an explicit null in
     * the JSON can also be stored.
     */
    @SerializedName("code")
    private Integer versionCode = -1;

    @SerializedName("name")
    private String name;

    @SerializedName("appId")
    private String appId;

    @SerializedName("website")
    private String website;

    @SerializedName("url")
    private String url;

    @SerializedName("downloadPage")
    private String downloadPage;

    @SerializedName("releaseNote")
    private String releaseNote = "";

    @SerializedName("isForce")
    private boolean forceUpdate = false;

    @SerializedName("markets")
    private List<MarketEntry> markets;

    public Integer getVersionCode() {
        return versionCode;
    }

    /** The address of the update's package. */
    public String getUrl() {
        return url;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public List<MarketEntry> getMarkets() {
        // An absent list yields Collections.emptyList, which is immutable, so callers must not add
        // to the result.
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

    public static final class MarketEntry {
        /**
         * Read from the JSON "title" key, not from a key named "market".
         */
        @SerializedName("title")
        private Market market;

        @SerializedName("logo")
        private String logo;

        @SerializedName("url")
        private String url;

        public Market getMarket() {
            return market;
        }
    }

}
