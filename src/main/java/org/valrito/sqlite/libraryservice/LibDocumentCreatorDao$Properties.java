package org.valrito.sqlite.libraryservice;

import de.greenrobot.dao.Property;

/**
 * Properties of entity LibDocumentCreator.
 * Can be used for QueryBuilder and for referencing column names.
*/
public class LibDocumentCreatorDao$Properties {
 /**
  * Ordinals 0 to 5 and the column names here must stay in step with createTable and the cursor
  * offsets in readEntity.
  */
 public final static Property Id= new Property(0, Long.class, "id", true, "DocumentCreatorId");
 public final static Property NDID= new Property(1, String.class, "NDID", false, "NDID");
 public final static Property NAID= new Property(2, String.class, "NAID", false, "NAID");
 public final static Property RoleId= new Property(3, long.class, "roleId", false, "RoleId");
 public final static Property Main= new Property(4, Boolean.class, "main", false, "IsMain");
 public final static Property ByUser= new Property(5, boolean.class, "byUser", false, "byUser");
}
