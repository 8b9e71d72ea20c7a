/*
 * Maps an ExtraData table row to a string key and raw byte value; ORMLite builds instances through
 * the public no-argument constructor.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ExtraData")
class ExtraData {

	public static final String PROPERTY_KEY = "Key";
	public static final String PROPERTY_VALUE = "Value";
	
    @DatabaseField(columnName = "Key")
    private String key;
    @DatabaseField(columnName = "Value", dataType = DataType.BYTE_ARRAY)
    private byte[] value;

	public ExtraData() {
		super();
	}

    public String getKey() {
        return key;
    }

    public byte[] getValue() {
        return value;
    }
}
