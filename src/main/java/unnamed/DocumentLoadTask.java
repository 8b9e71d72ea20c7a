/*
 * doInBackground picks its mode by whether loadCallback is non-null, not by which other fields are
 * set. Both the download listener and the catch block write errorMessage on the worker thread, and
 * onPostExecute reads it only when the result is null. In path mode the result is a pair of the
 * contents tree and a node list, and onPostExecute passes nothing on.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.Arrays;

import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.sqliteimp.Documents;
import org.valrito.nbk.utils.NbkArchive;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.store.StoreService;

/**
 * Loads a document in the background: with a path, the contents tree of the book database there;
 * with a document id and a callback, the store's sample of that document (downloaded, unpacked
 * into the book folder and opened for a reader), handed to the callback.
 */
public final class DocumentLoadTask extends BackgroundTask {

    public String path;
    public Context context;
    public String documentId;
    public LoadCallback loadCallback;
    /**
     * Set by a failed download or by any exception in loadSample, then handed to onFailure when
     * the result is null.
     */
    public String errorMessage;

    public DocumentLoadTask(String path) {
        this.path = path;
    }

    public DocumentLoadTask(Context context, String documentId, LoadCallback loadCallback) {
        this.context = context;
        this.documentId = documentId;
        this.loadCallback = loadCallback;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        if (loadCallback != null)
            return loadSample();
        Document document = Documents.createDocument(ReaderApp.appContext, this.path, DictionaryDecoderFactory.getInstance());
        // The document's single contents root is wrapped in a one-element list to build the tree.
        TreeNode tree = new TreeNode(Arrays.asList(new TocNode[]{document.getTOC()}), false);
        return new Pair<TreeNode, TreeNode.NodeList>(tree, tree.new NodeList(false));
    }

    private PageTextAdapter loadSample() {
        try {
            DocFormat format = DocFormat.PMBK;
            StoreService store = StoreService.getInstance();
            File file = new File(StorageDirs.getDirectory(Configuration.samplesPath), documentId + "." + format.getExtension());
            FileDownloader downloader = new FileDownloader(store.getBookFileUrl(documentId, format), file.getAbsolutePath());
            // Replaces any sample file already downloaded under the same name.
            downloader.overwrite = true;
            downloader.listener = new FileDownloader.DownloadListenerAdapter() {
                @Override
                public void onFailure(String url, Throwable t) {
                    errorMessage = ErrorType.fromException(t).getMessage();
                }
            };
            downloader.run();
            // A failed download returns null; the listener has already stored the error message.
            if (downloader.failed)
                return null;
            // Files are unpacked into the folder of the document's series, not of the document
            // itself.
            File bookDir = store.getBookDir(DocumentIds.getSeriesId(documentId));
            new NbkArchive(context, file.getAbsolutePath()).extractAll(bookDir.getAbsolutePath());
            return new PageTextAdapter(context, store.getDocument(documentId), new StoryParser(context), bookDir);
        } catch (Exception e) {
            // Any exception, from downloading, unpacking or opening, also ends as a null result
            // with a message.
            errorMessage = ErrorType.fromException(e).getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (loadCallback != null) {
            if (result != null)
                loadCallback.onSuccess(result);
            else
                loadCallback.onFailure(errorMessage);
        }
    }
}
