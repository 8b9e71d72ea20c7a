/*
 * Represents a creator for the SQLite library service, keeping the NAID as an Identifier with
 * scheme "NAID" in a list instead of a plain field. LibCreatorDao reads and writes the row through
 * getNAID, getLanguageDao, getName and getOtherNames, and builds objects with the four-argument
 * constructor or refreshes them through the setters. getRoles and isMainAuthor query through the
 * session of the SQLiteLibraryService singleton, so that service must be set up before they are
 * called.
 */
package org.valrito.sqlite.libraryservice;

import java.util.ArrayList;
import java.util.List;

import unnamed.Creator;
import org.valrito.nbk.domain.Identifier;
import org.valrito.util.Language;

/**
 * A {@link Creator} implementation as an entity class of
 * {@link SQLiteLibraryService}.
 */
public class LibCreator implements Creator {

    /** Creator identifiers. */
    private List<Identifier> identifiers;

    /** Main language of the creator's name and other names. */
    private Language language;

    /** Official name of the creator. */
    private String creatorName;

    /** All possible variations of the official name. */
    private String otherNames;

    /** Creates an empty creator. */
    public LibCreator() {
        // The identifier list is never left null by any constructor, so getNAID on an empty
        // creator loops over nothing and returns null.
        identifiers = new ArrayList<Identifier>();
    }

    /**
     * A null naid leaves the list empty instead of storing an identifier with a null value.
     */
    public LibCreator(String naid) {
        identifiers = new ArrayList<Identifier>();
        if (null != naid) {
            identifiers.add(new Identifier("NAID", naid));
        }
    }

    /**
     * Used by LibCreatorDao.readEntity with the four column values in table order, converting the
     * language column code into a Language.
     */
    public LibCreator(String naid, String languageTag, String creatorName, String otherNames) {
        identifiers = new ArrayList<Identifier>();
        if (null != naid) {
            identifiers.add(new Identifier("NAID", naid));
        }
        this.language = Language.fromCode(languageTag);
        this.creatorName = creatorName;
        this.otherNames = otherNames;
    }

    @Override
    public String getNAID() {
        // Returns the value of the first identifier whose scheme matches "NAID", or null when the
        // list has no such entry.
        String res = null;
        for (Identifier idtf : identifiers) {
            if (idtf.getScheme() == "NAID") {
                res = idtf.getValue();
                break;
            }
        }
        return res;
    }

    /**
     * A null argument is ignored and never clears an existing NAID. Otherwise an existing NAID
     * entry is changed in place, or one is appended, so calling with "a" and then "b" leaves a
     * single entry holding "b".
     */
    public void setNAID(String naid) {
        if (null != naid) {
            boolean isSet = false;
            for (Identifier idtf : identifiers) {
                if (idtf.getScheme().equals("NAID")) {
                    idtf.setValue(naid);
                    isSet = true;
                    break;
                }
            }

            if (!isSet) {
                identifiers.add(new Identifier("NAID", naid));
            }
        }
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    /**
     * Supplies the language code that LibCreatorDao.bindValues writes to the Language column.
     */
    String getLanguageDao() {
        return language.getCode();
    }

    /**
     * Used by LibCreatorDao when refreshing an entity, turning the stored code back into a
     * Language.
     */
    void setLanguageDao(String languageTag) {
        this.language = Language.fromCode(languageTag);
    }

    @Override
    public String getName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    @Override
    public String getOtherNames() {
        return otherNames;
    }

    public void setOtherNames(String otherNames) {
        this.otherNames = otherNames;
    }

    @Override
    public List<String> getRoles() {
        List<String> roles = null;

        // The raw clause selects the role rows whose RoleID occurs in any LibDocumentCreator row
        // with this NAID, so a role held on several documents still appears once per role row.
        List<LibCreatorRole> libCreatorRoles = SQLiteLibraryService.getInstance().mSession
                .getLibCreatorRoleDao()
                .queryRaw("where RoleID in (select RoleID from LibDocumentCreator where NAID = ?)", getNAID());
        // A new list is built on every call, and it is empty rather than null when no role
        // matches.
        roles = new ArrayList<String>();
        for (LibCreatorRole role : libCreatorRoles) {
            roles.add(role.getRoleName());
        }

        return roles;
    }

    @Override
    public boolean isMainAuthor() {
        // Takes at most one row that has this NAID with Main equal to 1, as DbCreator does. No
        // matching row means the creator is not the main author.
        LibDocumentCreator main = SQLiteLibraryService.getInstance().mSession.getLibDocumentCreatorDao()
                .queryBuilder().where(LibDocumentCreatorDao.Properties.NAID.eq(this.getNAID()),
                        LibDocumentCreatorDao.Properties.Main.eq(1)).limit(1).unique();
        return main != null && main.getMain();
    }

}
