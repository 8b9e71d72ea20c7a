package org.valrito.sqlite.libraryservice;

import unnamed.pm;

/**
 * Properties of entity LibDocumentCreator.
 * Can be used for QueryBuilder and for referencing column names.
*/
public class LibDocumentCreatorDao$Properties {
 /**
  * Ordinals 0 to 5 and the column names here must stay in step with createTable and the cursor
  * offsets in readEntity.
  */
 public final static pm Id= new pm(0, Long.class, "id", true, "DocumentCreatorId");
 public final static pm NDID= new pm(1, String.class, "NDID", false, "NDID");
 public final static pm NAID= new pm(2, String.class, "NAID", false, "NAID");
 public final static pm RoleId= new pm(3, long.class, "roleId", false, "RoleId");
 public final static pm Main= new pm(4, Boolean.class, "main", false, "IsMain");
 public final static pm ByUser= new pm(5, boolean.class, "byUser", false, "byUser");
}
