package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * Loads the contents of every volume of a series that is on storage, as one tree: gives the tree's
 * root and the flat list of its nodes. A volume that cannot be opened is left out.
 */
public final class UpdateMbkToc extends BackgroundTask {
    public String seriesId;

    public UpdateMbkToc(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        List<TocNode> roots = new ArrayList<>();
        for (String id : provider.getDocumentIds(seriesId)) {
            try {
                roots.add(provider.openMbkDocument(id).getTOC());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TreeNode tree = new TreeNode(roots, false);
        return new Pair<TreeNode, TreeNode.NodeList>(tree, tree.new NodeList(false));
    }
}
