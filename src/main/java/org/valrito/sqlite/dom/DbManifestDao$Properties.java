package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

public class DbManifestDao$Properties {
	/**
	 * The ordinals 0 to 3 are the cursor offsets in DbManifestDao. Column names equal the property
	 * names except for Xml, which is stored as XML.
	 */
	public final static Property DataBaseVersion = new Property(0,
			String.class, "dataBaseVersion", false, "DataBaseVersion");
	public final static Property DataVersion = new Property(1,
			String.class, "dataVersion", false, "DataVersion");
	public final static Property EncryptionVersion = new Property(2,
			String.class, "encryptionVersion", false, "EncryptionVersion");
	public final static Property Xml = new Property(3,
			String.class, "xml", false, "XML");
}
