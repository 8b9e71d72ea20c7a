/*
 * Keeps one lazily opened full-text index as a process-wide singleton. Each instance method is
 * synchronized and first calls initIndex. initIndex opens the index in the "index" storage
 * directory, creating it when the directory is empty, and reopens its writer. Entries are keyed by
 * book id in doc_id: addDocument adds one entry per item, removeDocument deletes and commits every
 * entry of a book, and getStatus queries for one. closeIndex releases the handles and clears the
 * field, so the next call reopens it.
 */
package org.valrito.noorreader.search.service;

import java.io.File;

import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.IndexHelper;

import unnamed.LocalIndexStorage;
import unnamed.LogConfig;
import unnamed.SearchDocument;
import unnamed.StorageDirs;

public final class Indexer {


    public static Indexer instance;


    public enum BookIndexStatus {Indexed, Not_Indexed, Error}

    public IndexHelper index;

    public static synchronized Indexer getInstance() {
        if (instance == null) {
            instance = new Indexer();
        }

        return instance;
    }

    /**
     * Unlike the other methods, failures are thrown to the caller; the entry is added without a
     * commit here.
     */
    public synchronized void addDocument(String bookId,String storyType,
                                            String itemId, String content) throws Exception {

        initIndex();

        SearchDocument doc = new SearchDocument();
        // doc_id and doc_id_facet both hold the book id, while item_id tells apart the entries of
        // one book.
        doc.doc_id.set(bookId);
        doc.doc_id_facet.set(bookId);
        doc.item_id.set(itemId);
        doc.story_type.set(storyType);
        doc.content.set(content);
        index.addDocument(doc);

    }

    public synchronized void removeDocument(String bookId) {
        try {
            initIndex();

            Query.DEFAULT_OPERATOR operator = Query.DEFAULT_OPERATOR.AND;
            // Matches every entry whose doc_id is this book, so all its items are removed
            // together.
            Query deleteQuery = new Query(SearchDocument.class).requireField("doc_id:"+bookId);
            index.deleteByQuery(deleteQuery);
            index.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void closeIndex() {
        try {
            // Instance methods lock on the instance, so holding it here keeps any of them from
            // running while the handles are closed.
            synchronized (instance) {
                instance.index.closeHandles();
                instance.index = null;
            }
        } catch (Exception e) {
        }
    }


    public synchronized void setIndexPath(String indexPath) {
        try {
            initIndex();

            // Merges the documents of the index at indexPath into this index; the other index is
            // closed in finally even if the merge fails.
            IndexHelper anotherIndex = new IndexHelper(new LocalIndexStorage(indexPath));
            try {
                index.mergeFrom(anotherIndex);
            } finally {
                anotherIndex.closeHandles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean initIndex() {
        try {
            if (index == null) {
                LogConfig.configure(StorageDirs.getDir("index_log").getAbsolutePath());
                File indexDir = StorageDirs.getDir("index");

                // An empty directory gets a newly created index; otherwise the existing one is
                // opened.
                if (indexDir.listFiles().length == 0) {
                    index = IndexHelper.create(new LocalIndexStorage(indexDir.getAbsolutePath()));
                } else {
                    index = new IndexHelper(new LocalIndexStorage(indexDir.getAbsolutePath()));
                }
            }

            // Runs on every call, not just on first open, so the writer is usable again after
            // being closed.
            index.reopenWriterIfClosed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // False only when opening failed and index is still null.
        return index != null;
    }

    /**
     * Whether the book is in the index: Indexed when a hit carries its id, Error when the index
     * can't be opened, else Not_Indexed (a failed query too).
     */
    public synchronized BookIndexStatus getStatus(String bookId) {
        Indexer.BookIndexStatus indexBookLocalStatus;
        if (!initIndex()) {
            indexBookLocalStatus = Indexer.BookIndexStatus.Error;
        } else {
            indexBookLocalStatus = Indexer.BookIndexStatus.Not_Indexed;
            try {
                final Query query = new Query(SearchDocument.class);
                query.requireField("doc_id:" + bookId);
                index.setQuery(query);
                // Any hit for "doc_id:<bookId>" counts as already indexed.
                if (index.search(1).hits.size() > 0)
                    indexBookLocalStatus = Indexer.BookIndexStatus.Indexed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return indexBookLocalStatus;
    }
}
