/*
 * Holds build version details behind getters, and toString combines them into one readable build
 * label. This class never assigns the fields itself, so they keep their defaults of 0 or null
 * unless something else fills them.
 */
package org.valrito.noorreader.app;

public class VersionInfo {

    private int major;
    private int minor;
    private int buildNumber;
    private String buildType;
    private String buildDate;
    private String branchName;
    private String tfsChangeSet;
    private String recentChanges;

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getBuildType() {
        return buildType;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public String getTfsChangeSet() {
        return tfsChangeSet;
    }

    public String getRecentChanges() {
        return recentChanges;
    }

    /**
     * Example: major 2 and minor 5 give "2.5"; the build number is not included.
     */
    public String getVersionName() {
        return major + "." + minor;
    }

    @Override
    public String toString() {

        // Example: an empty branch, version 2.5, build 31, type release, and no date or changeset
        // give "2.5.31 - release". A branch such as dev is prefixed with no separator, giving
        // "dev2.5.31 - release"; build number 0 is left out, and a null buildType appears as
        // "null".
        StringBuilder sb = new StringBuilder();
        if (branchName != null && !branchName.isEmpty())
            sb.append(branchName);

        sb.append(major + "." + minor);

        if (buildNumber > 0)
            sb.append("." + buildNumber);

        sb.append(" - " + buildType);

        if (buildDate != null && !buildDate.isEmpty())
            sb.append("\nbuilt on " + buildDate);

        if (tfsChangeSet != null && !tfsChangeSet.isEmpty())
            sb.append("\ntfs changeset: " + tfsChangeSet);

        return sb.toString();
    }
}
