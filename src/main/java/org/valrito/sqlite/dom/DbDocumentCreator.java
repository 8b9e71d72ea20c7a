/*
 * Plain holder for one DocumentCreator row: the NAID that links it to a creator, the role and
 * whether it is the main creator. DbDocumentCreatorDao fills it and DbDocument filters by role and
 * main.
 */
package org.valrito.sqlite.dom;

public class DbDocumentCreator {

    private String NAID;
    private String role;
    private boolean main;

    public DbDocumentCreator() {}
    public DbDocumentCreator(String naid, String role, boolean main) {
        this.NAID = naid;
        this.role = role;
        this.main = main;
    }

    public String getNAID() {
        return NAID;
    }

    void setNAID(String naid) {
        this.NAID = naid;
    }

    public String getRole() {
        return role;
    }

    void setRole(String role) {
        this.role = role;
    }

    public boolean getMain() {
        return main;
    }

    void setMain(boolean main) {
        this.main = main;
    }
}
