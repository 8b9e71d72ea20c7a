/*
 * Reads document metadata from an XML string with VTD-XML and answers DocumentInfo queries by
 * running XPath expressions under the document element each time a getter is called. The
 * constructor parses once into one VTDNav and one AutoPilot, and every getter here and in the
 * nested series and creator readers reuses that pair, reselecting an XPath and moving the shared
 * cursor on each query. Many document getters fall back to the series element through
 * getSeriesInfo when their own element is absent, and MAIN and SHORT titles can be built from the
 * series title plus a part title or serial number. Errors are swallowed and become defaults such
 * as "", 0, 1, null or Language.unknown. Format, language, series and a non-blank id are cached
 * after their first successful lookup.
 */
package org.valrito.nbk.domain.metadata.VTDParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valrito.nbk.domain.Identifier;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.metadata.DocType;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.util.Language;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import unnamed.StringChecks;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

/**
 * Package-private, so callers get instances from VTDMetaDataParser.parseDocument, which passes the
 * raw XML string straight to the constructor.
 */
class VTDDocumentInfoParser implements DocumentInfo {

    //Tags
    private static final String TAG_MODIFIED_DATE = "modified-date";
    private static final String TAG_CREATOR = "creator";
    private static final String TAG_NAME = "name";
    private static final String TAG_ROLE = "role";
    private static final String TAG_OWNER = "owner";
    private static final String TAG_PUBLISHER = "publisher";
    private static final String TAG_DOCUMENT_TITLE = "document-title";
    private static final String TAG_TITLE = "title";
    private static final String TAG_EDITION = "edition";
    private static final String TAG_LANGUAGE = "language";
    private static final String TAG_PAGE_COUNT = "page-count";
    private static final String TAG_PAGES_AVAILABLE = "pages-available";
    private static final String TAG_FORMAT = "format";
    private static final String TAG_PUBLISH_DATE = "publish-date";
    private static final String TAG_PUBLISH_PLACE = "publish-place";
    private static final String TAG_IDENTIFIER = "identifier";
    private static final String TAG_SERIES_TITLE = "series-title";
    private static final String TAG_SERIAL_COUNT = "serial-count";
    private static final String TAG_SERIAL_NO = "serial-no";
    private static final String TAG_IS_FREE = "is-free";
    private static final String TAG_DATA_VERSION = "data-version";
    private static final String TAG_METADATA_VERSION = "metadata-version";
    //ATTRIBUTES
    private static final String ATTRIBUTE_ID = "id";
    /**
     * Compared with titleType.value().toLowerCase(), so the XML must carry lower-case title-type
     * values for a title to match.
     */
    private static final String ATTRIBUTE_TITLE_TYPE = "title-type";
    /**
     * Compared with a Language constant's name(), so a lang value matches only when it spells that
     * enum name exactly.
     */
    private static final String ATTRIBUTE_LANG = "lang";
    private static final String ATTRIBUTE_VALRITO_ID = "valrito-id";
    private static final String ATTRIBUTE_IS_MAIN = "is-main";
    private static final String ATTRIBUTE_SCHEMA_VERSION = "schema-version";
    /**
     * Cache for getLanguage; it stays null until a lookup stores a value, so a lookup that throws
     * is retried on the next call.
     */
    private transient Language language;
    private VTDGen vg;
    /**
     * Navigator and XPath evaluator shared by all methods of this class and both inner classes;
     * each query calls selectXPath again, which replaces whatever expression was selected before.
     */
    private VTDNav nav;
    private AutoPilot ap;
    /**
     * Cached by getFormat only once a non-null DocFormat is found.
     */
    private transient DocFormat docFormat;
    /**
     * Cached by getSeriesInfo only once a series element has been found.
     */
    private transient SeriesInfo seriesInfo;
    /**
     * Starts as "" so the first getId call always queries the document.
     */
    private transient String id = "";

    /**
     * Returns the first title text under the document-title whose title-type equals the given
     * type, ignoring any lang attribute, so with several language variants the first in document
     * order wins; "" when none matches or on any error.
     */
    private synchronized String fetchTitle(TitleType titleType) {
        String title = "";
        try {
            ap.selectXPath("//document/" + TAG_DOCUMENT_TITLE + "[@" + ATTRIBUTE_TITLE_TYPE + "='" + titleType.value().toLowerCase() + "']/" + TAG_TITLE + "/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                title = nav.toString(index);
            }
        } catch (Exception e) {
        }
        return title;
    }

    /**
     * Returns the text of the element the navigator is on, or "" when it has none.
     */
    private String currentText() throws NavException {
        int index = nav.getText();
        return (index != -1) ? nav.toString(index) : "";
    }

    /**
     * Encodes the string as UTF-8 bytes and parses with namespace awareness off, so XPath steps
     * match the plain tag names used here. If parsing fails the exception is swallowed and nav and
     * ap stay null; later queries then throw inside their own try blocks and return their
     * defaults.
     */
    public VTDDocumentInfoParser(String metaData) {
        try {
            vg = new VTDGen();
            vg.setDoc(metaData.getBytes("UTF-8"));
            vg.parse(false);
            nav = vg.getNav();
            ap = new AutoPilot(nav);
        } catch (Exception e) {
        }
    }

    /**
     * Only sample-format documents read pages-available; for any other format, a missing format, a
     * missing element or a non-numeric value, the full count from getPageCount is returned.
     * Example: a sample with page-count 300 and pages-available 20 gives 20, while a non-sample
     * with the same data gives 300.
     */
    @Override
    public int getAvailablePageCount() {
        if (getFormat() != null && getFormat().isSampleBook()) {
            try {
                ap.selectXPath("//document/" + TAG_PAGES_AVAILABLE + "/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    return Integer.parseInt(nav.toString(index));
                }
            } catch (Exception e) {
            }
        }
        return getPageCount();
    }

    @Override
    public synchronized List<Creator> getCreators(String role) {
        List<Creator> list = new ArrayList<Creator>();
        try {
            // Matches creators whose role child has exactly this text; the role string is inserted
            // into the expression as is.
            final String xPath = "//document/" + TAG_CREATOR + "[" + TAG_ROLE + "/text()='" + role + "']";
            ap.selectXPath(xPath);
            while (ap.evalXPath() != -1) {
                // Each match becomes a VTDCreatorParser holding this path plus a 1-based position,
                // e.g. the second author gives //document/creator[role/text()='author'][2].
                // Constructing it evaluates nothing, so this evalXPath loop is not disturbed; the
                // creator re-runs its path only when asked for data.
                list.add(new VTDCreatorParser(xPath + "[" + (list.size() + 1) + "]"));
            }
        } catch (Exception e) {
        }
        // When the document has no creator in this role, the series' creators for that role are
        // returned, or the empty list when there is no series element.
        return (list.size() > 0 || getSeriesInfo() == null) ? list : getSeriesInfo().getCreators(role);
    }

    @Override
    public synchronized int getDataVersion() {
        // Defaults to 1 when the element is missing or its text is not an integer, since the
        // NumberFormatException is caught.
        int version = 1;
        try {
            ap.selectXPath("//document/" + TAG_DATA_VERSION + "/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                version = Integer.parseInt(nav.toString(index));
            }
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Always throws, so no caller can read a description through this class.
     */
    @Override
    public synchronized String getDescription() {
        //TODO: Add support for description
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized DocType getDocumentType() {
        DocType docType = null;
        try {
            ap.selectXPath("//document/@type");
            int index = ap.evalXPath();
            if (index != -1) {
                // For an attribute step evalXPath returns the index of the attribute-name token,
                // and its value is the next token, hence the pre-increment.
                docType = DocType.fromName(nav.toString(++index));
            }
        } catch (Exception e) {
        }
        return docType;
    }

    @Override
    public synchronized String getEdition() {
        try {
            ap.selectXPath("//document/" + TAG_EDITION + "/text()");
            int index = ap.evalXPath();
            // Without an edition element the series edition is used; with no series element that
            // call throws, the catch ignores it, and the final line returns "".
            return (index != -1) ? nav.toString(index) : getSeriesInfo().getEdition();
        } catch (Exception e) {
        }
        return (getSeriesInfo() != null) ? getSeriesInfo().getEdition() : "";
    }

    @Override
    public synchronized DocFormat getFormat() {
        // A missing or unreadable format element leaves the cache null, so it is queried again on
        // the next call.
        if (docFormat == null) {
            try {
                ap.selectXPath("//document/" + TAG_FORMAT + "/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    docFormat = DocFormat.fromName(nav.toString(index));
                }
            } catch (Exception e) {
            }
        }
        return docFormat;
    }

    @Override
    public synchronized String getId() {
        // The id is cached only once it is non-blank, so a missing valrito-id is looked up again on
        // every call.
        if (StringChecks.isBlank(id)) {
            try {
                ap.selectXPath("//document/@" + ATTRIBUTE_VALRITO_ID);
                int index = ap.evalXPath();
                if (index != -1) {
                    // Same attribute-value offset as in getDocumentType.
                    id = nav.toString(++index);
                }
            } catch (Exception e) {
            }
        }
        return id;
    }

    @Override
    public synchronized Identifier getIdentifier(String scheme) {
        // "VALRITO_ID" comes from the document's valrito-id attribute, not from an identifier element.
        if (scheme.equals("VALRITO_ID")) {
            return new Identifier("VALRITO_ID", getId());
        } else {
            Identifier identifier = null;
            try {
                // Looks for an identifier element whose id attribute names the scheme; if there is
                // none the series' identifier is used, and with no series element the resulting
                // exception is swallowed and null is returned.
                ap.selectXPath("//document/" + TAG_IDENTIFIER + "[@" + ATTRIBUTE_ID + "='" + scheme + "']");
                if (ap.evalXPath() != -1) {
                    identifier = new Identifier(scheme, currentText());
                } else {
                    identifier = getSeriesInfo().getIdentifier(scheme);
                }
            } catch (Exception e) {
            }
            return identifier;
        }
    }

    @Override
    public synchronized List<Identifier> getIdentifiers() {
        List<Identifier> list = new ArrayList<Identifier>();
        // The VALRITO_ID entry always comes first, even when the id is blank.
        list.add(new Identifier("VALRITO_ID", getId()));
        try {
            ap.selectXPath("//document/" + TAG_IDENTIFIER);
            while (ap.evalXPath() != -1) {
                // Each identifier element adds its id attribute as the scheme and its text as the
                // value; currentText reads the node the loop just reached without reselecting, so
                // the iteration continues. Identifiers under the series element are not added
                // here.
                list.add(new Identifier(nav.toString(nav.getAttrVal(ATTRIBUTE_ID)), currentText()));
            }
        } catch (Exception e) {
        }
        return list;
    }

    @Override
    public synchronized Language getLanguage() {
        // The text must equal a Language constant name, because Language.valueOf is used; an
        // unmatched name throws, and the catch returns the series language or Language.unknown
        // without caching it. A missing language element caches the series language instead; with
        // no series that lookup throws and the same catch applies.
        if (language == null) {
            try {
                ap.selectXPath("//document/" + TAG_LANGUAGE + "/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    language = Language.valueOf(nav.toString(index));
                } else {
                    language = getSeriesInfo().getLanguage();
                }
            } catch (Exception e) {
                return (getSeriesInfo() != null) ? getSeriesInfo().getLanguage() : Language.unknown;
            }
        }
        return language;
    }

    @Override
    public synchronized Creator getMainCreator() {
        try {
            // Only the first creator with is-main='true' is taken, and the parser keeps the
            // unindexed path, so it resolves to that same first match when read later.
            ap.selectXPath("//document/" + TAG_CREATOR + "[@" + ATTRIBUTE_IS_MAIN + "='true']");
            if (ap.evalXPath() != -1) {
                return new VTDCreatorParser("//document/" + TAG_CREATOR + "[@" + ATTRIBUTE_IS_MAIN + "='true']");
            }
        } catch (Exception e) {
        }
        // Used when no document creator is marked main or the lookup fails; null when there is
        // also no series element.
        return (getSeriesInfo() != null) ? getSeriesInfo().getMainCreator() : null;
    }

    @Override
    public synchronized int getMetadataVersion() {
        // Same defaulting as getDataVersion: 1 when missing or not an integer.
        int version = 1;
        try {
            ap.selectXPath("//document/" + TAG_METADATA_VERSION + "/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                version = Integer.parseInt(nav.toString(index));
            }
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    public synchronized Date getModifiedDate() {
        Date modifiedDate = null;
        try {
            ap.selectXPath("//document/" + TAG_MODIFIED_DATE + "/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                // Parsed with the Date(String) constructor; text it cannot parse makes it throw,
                // and null is returned.
                modifiedDate = new Date(nav.toString(index));
            }
        } catch (Exception e) {
        }
        return modifiedDate;
    }

    @Override
    public synchronized int getPageCount() {
        // 0 when the element is missing or not an integer; getAvailablePageCount returns this
        // value for non-sample documents.
        int pageCount = 0;
        try {
            ap.selectXPath("//document/" + TAG_PAGE_COUNT + "/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                pageCount = Integer.parseInt(nav.toString(index));
            }
        } catch (Exception e) {
        }
        return pageCount;
    }

    @Override
    public synchronized String getPublishDate() {
        // Returned exactly as written, with no date parsing, unlike getModifiedDate.
        String publishDate = "";
        try {
            ap.selectXPath("//document/" + TAG_PUBLISH_DATE + "/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                publishDate = nav.toString(index);
            }
        } catch (Exception e) {
        }
        return publishDate;
    }

    @Override
    public synchronized String getPublishPlace() {
        String publishPlace = "";
        try {
            ap.selectXPath("//document/" + TAG_PUBLISH_PLACE + "/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                publishPlace = nav.toString(index);
            }
        } catch (Exception e) {
        }
        return publishPlace;
    }

    @Override
    public synchronized Creator getPublisher() {
        Creator publisher = null;
        try {
            ap.selectXPath("//document/" + TAG_PUBLISHER);
            // Falls back to the series publisher; with no series element the exception is
            // swallowed and null is returned.
            publisher = (ap.evalXPath() != -1) ? new VTDCreatorParser("//document/" + TAG_PUBLISHER) : getSeriesInfo().getPublisher();
        } catch (Exception e) {
        }
        return publisher;
    }

    @Override
    public synchronized String getSchemaVersion() {
        String schemaVersion = "";
        try {
            // Reads the schema-version attribute of the document element, using the same
            // name-then-value token offset as getDocumentType.
            ap.selectXPath("//document/@" + ATTRIBUTE_SCHEMA_VERSION);
            int index = ap.evalXPath();
            if (index != -1) {
                schemaVersion = nav.toString(++index);
            }
        } catch (Exception e) {
        }
        return schemaVersion;
    }

    @Override
    public synchronized int getSerialNo() {
        // 0 when missing or not an integer; getTitle appends this number when a series part has no
        // part title.
        int serialNo = 0;
        try {
            ap.selectXPath("//document/" + TAG_SERIAL_NO + "/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                serialNo = Integer.parseInt(nav.toString(index));
            }
        } catch (Exception e) {
        }
        return serialNo;
    }

    @Override
    public synchronized SeriesInfo getSeriesInfo() {
        // Created only when a series element exists under document; without one null is returned
        // and the query repeats on each call. Many getters use that null to decide whether to fall
        // back.
        if (seriesInfo == null) {
            try {
                ap.selectXPath("//document/series");
                if (ap.evalXPath() != -1) {
                    seriesInfo = new VTDSeriesInfoParser("//document/series");
                }
            } catch (Exception e) {
            }
        }
        return seriesInfo;
    }

    @Override
    public synchronized String getTitle(TitleType titleType) {
        String title = fetchTitle(titleType);
          // Only MAIN and SHORT get a series fallback; any other type returns the document's own
          // title or "".
          switch (titleType) {
            case MAIN:
            case SHORT:
            // When serial-count is not 1, including a missing count that reads as 0, the part
            // title or else the serial number is appended. Example: series title "Saga", no part
            // title, serial-no 2 and serial-count 3 give "Saga - 2"; with serial-count 1 the
            // result is just "Saga".
            if (StringChecks.isBlank(title) && getSeriesInfo() != null) {
                final String seriesTitle = getSeriesInfo().getTitle(titleType);
                // PART is outside the fallback cases, so this call returns the raw part title and
                // recurses no further.
                final String partTitle = getTitle(TitleType.PART);
                final String connectedPart = StringChecks.isBlank(partTitle) ? String.valueOf(getSerialNo()) : partTitle;
                title = (getSeriesInfo().getSerialCount() != 1) ?
                        String.format("%s - %s", seriesTitle, connectedPart) : seriesTitle;
            }
            break;
        }
        return title;
    }

    @Override
    public synchronized String getDescription(Language language) {
        //TODO: Add support for description
        throw new UnsupportedOperationException();
    }

    /**
     * Like fetchTitle(TitleType) but the title element must also carry a lang attribute equal to
     * the Language name; a title without lang is not matched.
     */
    private synchronized String fetchTitle(TitleType titleType, Language lang) {
        String title = "";
        try {
            ap.selectXPath("//document/" + TAG_DOCUMENT_TITLE + "[@" + ATTRIBUTE_TITLE_TYPE + "='" + titleType.value().toLowerCase() + "']/" +
                    TAG_TITLE + "[@" + ATTRIBUTE_LANG + "='" + lang.name() + "']/text()");
            int index = ap.evalXPath();
            if (index != -1) {
                title = nav.toString(index);
            }
        } catch (Exception e) {
        }
        return title;
    }

    @Override
    public synchronized String getTitle(TitleType titleType, Language lang) {
        String title = fetchTitle(titleType, lang);
         switch (titleType) {
            case MAIN:
            case SHORT:
            // Same assembly as getTitle(TitleType), but series and part titles are looked up in
            // the given language; the serial number does not depend on language.
            if (StringChecks.isBlank(title) && getSeriesInfo() != null) {
                final String seriesTitle = getSeriesInfo().getTitle(titleType, lang);
                final String partTitle = getTitle(TitleType.PART, lang);
                final String connectedPart = StringChecks.isBlank(partTitle) ? String.valueOf(getSerialNo()) : partTitle;
                title = (getSeriesInfo().getSerialCount() != 1) ?
                        String.format("%s - %s", seriesTitle, connectedPart) : seriesTitle;
            }
            break;
        }
        return title;
    }

    //<editor-fold defaultstate="collapsed" desc="VTDSeriesInfoParser">
    public class VTDSeriesInfoParser implements SeriesInfo {

        /**
         * XPath of the series element this reader is rooted at; every query appends a relative
         * step to it and runs on the outer class's shared AutoPilot and navigator.
         */
        private String xPath;
        /**
         * Cached like the outer id: kept only once non-blank, so a missing attribute is queried
         * again on each call.
         */
        private transient String id = "";

        public VTDSeriesInfoParser(String xPath) {
            this.xPath = xPath;
        }

        /**
         * Reads series-title elements rather than document-title, with the same lower-case
         * title-type match and first-match rule as the outer fetchTitle.
         */
        public synchronized String fetchTitle(TitleType titleType) {
            String title = "";
            try {
                ap.selectXPath(xPath + "/" + TAG_SERIES_TITLE + "[@" + ATTRIBUTE_TITLE_TYPE + "='" + titleType.value().toLowerCase() + "']/" +
                        TAG_TITLE + "/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    title = nav.toString(index);
                }
            } catch (Exception e) {
            }
            return title;
        }

        @Override
        public List<Creator> getCreators(String role) {
            List<Creator> list = new ArrayList<Creator>();
            try {
                // Shadows the field; matches are numbered with the same 1-based positional
                // predicate as the outer getCreators, and there is no further fallback, so no
                // match gives an empty list.
                final String xPath = this.xPath + "/" + TAG_CREATOR + "[" + TAG_ROLE + "/text()='" + role + "']";
                ap.selectXPath(xPath);
                while (ap.evalXPath() != -1) {
                    list.add(new VTDCreatorParser(xPath + "[" + (list.size() + 1) + "]"));
                }
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        public String getDescription() {
            //TODO: Add support for description
            throw new UnsupportedOperationException();
        }

        @Override
        public String getEdition() {
            // "" when the series has no edition element, which is also what the outer getEdition
            // then returns.
            String edition = "";
            try {
                ap.selectXPath(xPath + "/" + TAG_EDITION + "/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    edition = nav.toString(index);
                }
            } catch (Exception e) {
            }
            return edition;
        }

        @Override
        public String getId() {
            if (StringChecks.isBlank(id)) {
                try {
                    ap.selectXPath(this.xPath + "/@" + ATTRIBUTE_VALRITO_ID);
                    int index = ap.evalXPath();
                    if (index != -1) {
                        // The attribute value token follows the attribute-name token returned by
                        // evalXPath.
                        id = nav.toString(++index);
                    }
                } catch (XPathParseException e) {
                    e.printStackTrace();
                } catch (NavException e) {
                    e.printStackTrace();
                } catch (XPathEvalException e) {
                    e.printStackTrace();
                }
            }
            return id;
        }

        @Override
        public Identifier getIdentifier(String scheme) {
            // Like the outer lookup, the VALRITO_ID scheme is served from this element's
            // valrito-id attribute.
            if (scheme.equals("VALRITO_ID")) {
                return new Identifier("VALRITO_ID", getId());
            }
            Identifier identifier = null;
            try {
                // null when no identifier element names the scheme; nothing further is tried.
                ap.selectXPath(this.xPath + "/" + TAG_IDENTIFIER + "[@" + ATTRIBUTE_ID + "='" + scheme + "']");
                if (ap.evalXPath() != -1) {
                    identifier = new Identifier(scheme, currentText());
                }
            } catch (XPathParseException e) {
                e.printStackTrace();
            } catch (NavException e) {
                e.printStackTrace();
            } catch (XPathEvalException e) {
                e.printStackTrace();
            }
            return identifier;
        }

        @Override
        public List<Identifier> getIdentifiers() {
            List<Identifier> list = new ArrayList<Identifier>();
            try {
                ap.selectXPath(this.xPath + "/" + TAG_IDENTIFIER);
                while (ap.evalXPath() != -1) {
                    // Same scheme-from-id-attribute, value-from-text pairing as the outer
                    // getIdentifiers, iterating in document order.
                    list.add(new Identifier(nav.toString(nav.getAttrVal(ATTRIBUTE_ID)), currentText()));
                }
            } catch (XPathParseException e) {
                e.printStackTrace();
            } catch (XPathEvalException e) {
                e.printStackTrace();
            } catch (NavException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public Language getLanguage() {
            // Stays Language.unknown when the element is missing or its text is not a name
            // Language.valueOf accepts.
            Language language = Language.unknown;
            try {
                ap.selectXPath(this.xPath + "/" + TAG_LANGUAGE + "/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    language = Language.valueOf(nav.toString(index));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return language;
        }

        @Override
        public Creator getMainCreator() {
            VTDCreatorParser mainCreatorParser = null;
            try {
                // Only the first is-main='true' creator is used; the returned parser keeps this
                // unindexed path.
                final String xPath = this.xPath + "/" + TAG_CREATOR + "[@" + ATTRIBUTE_IS_MAIN + "='true']";
                ap.selectXPath(xPath);
                if (ap.evalXPath() != -1) {
                    mainCreatorParser = new VTDCreatorParser(xPath);
                }
            } catch (Exception e) {
            }
            return mainCreatorParser;
        }

        @Override
        public Creator getPublisher() {
            VTDCreatorParser creatorParser = null;
            try {
                final String xPath = this.xPath + "/" + TAG_PUBLISHER;
                ap.selectXPath(xPath);
                if (ap.evalXPath() != -1) {
                    creatorParser = new VTDCreatorParser(xPath);
                }
            } catch (Exception e) {
            }
            return creatorParser;
        }

        @Override
        public int getSerialCount() {
            // 0 when missing or not an integer; the outer getTitle treats any value other than 1,
            // this 0 included, as a series of several parts.
            int serialCount = 0;
            try {
                ap.selectXPath(this.xPath + "/" + TAG_SERIAL_COUNT + "/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    serialCount = Integer.parseInt(nav.toString(index));
                }
            } catch (Exception e) {
            }
            return serialCount;
        }

        @Override
        public String getTitle(TitleType titleType) {
            return fetchTitle(titleType);
        }

        @Override
        public boolean isFree() {
            // Defaults to true when the element is missing; present text gives true only for
            // "true" in any letter case, per Boolean.valueOf.
            boolean isFree = true;
            try {
                ap.selectXPath(this.xPath + "/" + TAG_IS_FREE + "/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    isFree = Boolean.valueOf(nav.toString(index));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isFree;
        }

        @Override
        public String getDescription(Language language) {
            //TODO: Add support for description
            throw new UnsupportedOperationException();
        }

        @Override
        public String getTitle(TitleType titleType, Language lang) {
            return fetchTitle(titleType, lang);
        }

        /**
         * Requires the series title element to carry a lang attribute equal to the Language name.
         */
        private synchronized String fetchTitle(TitleType titleType, Language lang) {
            String title = "";
            try {
                ap.selectXPath(this.xPath + "/" + TAG_SERIES_TITLE + "[@" + ATTRIBUTE_TITLE_TYPE + "='" + titleType.value().toLowerCase() + "']/" +
                        TAG_TITLE + "[@" + ATTRIBUTE_LANG + "='" + lang.name() + "']/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    title = nav.toString(index);
                }
            } catch (Exception e) {
            }
            return title;
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="VTDCreatorParser">
    public class VTDCreatorParser implements Creator {

        /**
         * Absolute XPath to this creator's element, possibly with a positional predicate; each
         * getter re-runs it or a step below it on the shared AutoPilot, so the creator is found
         * again on every call rather than kept as a node.
         */
        private String xPath;

        public VTDCreatorParser(String xPath) {
            this.xPath = xPath;
        }

        @Override
        public String getName() {
            String creatorName = "";
            try {
                // Only a name without a lang attribute counts here; names in a given language are
                // read by getName(Language).
                ap.selectXPath(this.xPath + "/" + TAG_NAME + "[not(@" + ATTRIBUTE_LANG + ")]/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    creatorName = nav.toString(index);
                }
            } catch (Exception e) {
            }
            return creatorName;
        }

        @Override
        public List<String> getRoles() {
            List<String> list = new ArrayList<String>();
            try {
                // Collects the text of each role child in document order; an empty role element
                // adds "".
                ap.selectXPath(this.xPath + "/" + TAG_ROLE);
                while (ap.evalXPath() != -1) {
                    list.add(currentText());
                }
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        public boolean isMain() {
            boolean isMain = false;
            try {
                // Reads the is-main attribute of this creator's element. A missing or non-"true"
                // value gives false.
                ap.selectXPath(this.xPath);
                if (ap.evalXPath() != -1) {
                    // evalXPath leaves the navigator on the matched element, so getAttrVal reads
                    // that element's attribute.
                    isMain = Boolean.parseBoolean(nav.toString(nav.getAttrVal(ATTRIBUTE_IS_MAIN)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isMain;
        }

        @Override
        public String getName(Language language) {
            String name = "";
            try {
                // Matches the name whose lang equals the Language name; "" when there is none.
                ap.selectXPath(this.xPath + "/" + TAG_NAME + "[@" + ATTRIBUTE_LANG + "='" + language.name() + "']/text()");
                int index = ap.evalXPath();
                if (index != -1) {
                    name = nav.toString(index);
                }
            } catch (Exception e) {
            }
            return name;
        }

        @Override
        public String getId() {
            String id = "";
            try {
                // Reads the valrito-id attribute of this creator's element.
                ap.selectXPath(this.xPath);
                if (ap.evalXPath() != -1) {
                    // The navigator sits on the matched creator element after evalXPath, so
                    // getAttrVal reads its own attribute; any exception leaves "".
                    id = nav.toString(nav.getAttrVal(ATTRIBUTE_VALRITO_ID));
                }
            } catch (Exception e) {
            }
            return id;
        }
    }
    //</editor-fold>
}
