/*
 * Holds the four text values of a manifest row: the database, data and encryption version strings
 * plus the manifest's XML. The getters are public. The setters are package-private, so that
 * DbManifestDao's readEntity can refill an instance in place.
 */
package org.valrito.sqlite.dom;

public class DbManifest {


    private String dataBaseVersion;

    private String dataVersion;

    private String encryptionVersion;

    private String xml;


    /**
     * Leaves every field null. DbManifestDao.bindValues passes each field to bindString, so all
     * four must be set before an insert.
     */
    public DbManifest() {
    }

    public DbManifest(String dataBaseVersion, String dataVersion, String encryptionVersion, String xml) {

        this.dataBaseVersion = dataBaseVersion;
        this.dataVersion = dataVersion;
        this.encryptionVersion = encryptionVersion;
        this.xml = xml;

    }

    /**
     * Database Version
     */
    public String getDataBaseVersion() {
        return dataBaseVersion;
    }

    void setDataBaseVersion(String dataBaseVersion) {
        this.dataBaseVersion = dataBaseVersion;
    }

    /**
     * Data Version
     */
    public String getDataVersion() {
        return dataVersion;
    }

    void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    /**
     * Encryption Version
     */
    public String getEncryptionVersion() {
        return encryptionVersion;
    }

    void setEncryptionVersion(String encryptionVersion) {
        this.encryptionVersion = encryptionVersion;
    }

    /**
     * XML of the manifest
     */

    public String getXml() {
        return xml;
    }

    void setXml(String xml) {
        this.xml = xml;
    }

}
