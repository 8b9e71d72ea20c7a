/*
 * Keeps the path of a repository of NBK files, set through the constructor or the setter and read
 * back through getRepositoryPath. Before a path is set it is an empty string.
 */
package org.valrito.nbk.utils;

import unnamed.StringChecks;

public class NbkFileRepository {
    private String repositoryPath = "";

    public NbkFileRepository(String repoPath) {
        setRepositoryPath(repoPath);
    }

    public void setRepositoryPath(String repositoryPath) {
        StringChecks.isEmpty(repositoryPath);
        this.repositoryPath = repositoryPath;
    }

    public void addToRepository(String nbkFilePath) {
    }

    public String getDocumentFile(String nbkFileName) {
        throw new UnsupportedOperationException();
    }

    public String getCoverImageFile(String nbkFileName) {
        throw new UnsupportedOperationException();
    }

    public String getRepositoryPath() {
        return this.repositoryPath;
    }
}
