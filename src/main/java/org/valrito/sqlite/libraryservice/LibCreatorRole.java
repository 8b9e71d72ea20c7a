package org.valrito.sqlite.libraryservice;

/**
 * One row of the LibCreatorRole table: a role a creator has in a document (author, translator,
 * publisher), which LibDocumentCreator links refer to by id.
 */
public class LibCreatorRole {

    private Long id;

    private String roleName;

    public LibCreatorRole() {
    }

    public LibCreatorRole(Long id, String roleName) {
        this.id = id;
        this.roleName = roleName;
    }

    /**
     * The id of the role with this name in the library database, or -1 when there is none.
     */
    public static long getCreatorRoleId(String roleName) {
        LibCreatorRole role = SQLiteLibraryService.getInstance().mSession.getLibCreatorRoleDao()
                .queryBuilder().where(LibCreatorRoleDao.Properties.RoleName.eq(roleName)).unique();
        return role != null ? role.getId() : -1;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
