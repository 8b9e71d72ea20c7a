/*
 * Exposes a creator row through the Creator interface: a key NAID, a name, other names and a
 * Language built from a stored code. getLanguageDao and setLanguageDao convert the Language to and
 * from that code for DbCreatorDao. Roles and the main-author flag are not stored here. Each call
 * queries them from the DbDocumentCreator rows that share this NAID, through the session from
 * DbDocument.getSession().
 */
package org.valrito.sqlite.dom;

import java.util.ArrayList;
import java.util.List;

import unnamed.Creator;
import org.valrito.util.Language;

public class DbCreator implements Creator {
    private String NAID;
    private String creatorName;
    private String otherNames;
    private Language language;

    public DbCreator() {
    }

    public DbCreator(String NAID) {
        this.NAID = NAID;
    }

    public DbCreator(String NAID, String creatorName, String otherNames,
                     String language) {
        this.NAID = NAID;
        this.creatorName = creatorName;
        this.otherNames = otherNames;
        this.language = Language.fromCode(language);
    }

    @Override
    public String getNAID() {
        return NAID;
    }

    /**
     * The package-private setters mean only code in this package, such as DbCreatorDao, can change
     * a creator; callers holding a Creator only read it.
     */
    void setNAID(String NAID) {
        this.NAID = NAID;
    }

    @Override
    public String getName() {
        return creatorName;
    }

    void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    @Override
    public String getOtherNames() {
        return otherNames;
    }

    void setOtherNames(String otherNames) {
        this.otherNames = otherNames;
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    String getLanguageDao() {
        // DbCreatorDao stores this code. language must be set, or this call throws
        // NullPointerException.
        return language.getCode();
    }

    void setLanguageDao(String language) {
        this.language = Language.fromCode(language);
    }

    @Override
    public List<String> getRoles() {
        // Runs a query on each call and returns one role per matching DbDocumentCreator row,
        // keeping duplicates. An NAID with no rows gives an empty list.
        List<DbDocumentCreator> documentCreatorList = DbDocument.getSession().
                getDbDocumentCreatorDao().queryBuilder().
                        where(DbDocumentCreatorDao.Properties.NAID.eq(this.NAID)).
                        list();
        List<String> roleList = new ArrayList<String>();
        for (DbDocumentCreator item : documentCreatorList)
            roleList.add(item.getRole());
        return roleList;
    }

    @Override
    public boolean isMainAuthor() {
        // Takes at most one row that has this NAID with Main equal to 1.
        DbDocumentCreator main = DbDocument.getSession().getDbDocumentCreatorDao().queryBuilder()
                .where(
                        DbDocumentCreatorDao.Properties.NAID.eq(this.NAID),
                        DbDocumentCreatorDao.Properties.Main.eq(1)).limit(1).unique();
        // Returns false when no such row exists; otherwise the row's getMain() decides.
        return main != null && main.getMain();
    }
}
