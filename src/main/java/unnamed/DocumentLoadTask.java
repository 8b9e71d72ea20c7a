package unnamed;

import android.util.Pair;

import java.util.Arrays;

import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.domain.sqliteimp.Documents;
import org.valrito.noorreader.app.ReaderApp;

public final class DocumentLoadTask extends BackgroundTask {

    public String path;

    public DocumentLoadTask(String path) {
        this.path = path;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Document document = Documents.createDocument(ReaderApp.appContext, this.path, DictionaryDecoderFactory.getInstance());
        TocTree tree = new TocTree(Arrays.asList(new TocNode[]{document.getTOC()}), false);
        return new Pair<TocTree, TocTree.Adapter>(tree, tree.new Adapter(false));
    }
}
