package org.valrito.sqlite.libraryservice;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link LibCreatorRole}.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class LibCreatorRoleDao$Properties {
    /**
     * Id is a boxed Long so a new role can leave it null until the database assigns one.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "roleId");
    public final static Property RoleName = new Property(1, String.class, "roleName", false, "RoleName");
};
