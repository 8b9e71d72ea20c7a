/*
 * Holds one row of the LibDocumentCreator table, which links a document (NDID) to a creator (NAID)
 * with a role id and two flags. LibDocumentCreatorDao fills it through the full constructor or the
 * setters and reads it back through the getters.
 */
package org.valrito.sqlite.libraryservice;

public class LibDocumentCreator {

    private Long id;

    private String NDID;

    private String NAID;

    private long roleId;

    /**
     * main is a Boolean so it can hold null, matching the nullable IsMain column; byUser is a
     * primitive, matching its NOT NULL column.
     */
    private Boolean main;
    private boolean byUser;

    public LibDocumentCreator() {
    }

    public LibDocumentCreator(Long id) {
        this.id = id;
    }

    public LibDocumentCreator(Long id, String NDID, String NAID, long roleId, Boolean main, boolean byUser) {
        this.id = id;
        this.NDID = NDID;
        this.NAID = NAID;
        this.roleId = roleId;
        this.main = main;
        this.byUser = byUser;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNDID() {
        return NDID;
    }

    public void setNDID(String NDID) {
        this.NDID = NDID;
    }

    public String getNAID() {
        return NAID;
    }

    public void setNAID(String NAID) {
        this.NAID = NAID;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public Boolean getMain() {
        return main;
    }

    public void setMain(Boolean main) {
        this.main = main;
    }

    public boolean getByUser() {
        return byUser;
    }

    public void setByUser(boolean byUser) {
        this.byUser = byUser;
    }

}
