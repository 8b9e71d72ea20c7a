/*
 * Shows the library's owners in a paged list sorted by name, each row built by SubjectsFragment's
 * Row factory. Each page request reads the whole owner table again, and SubjectsFragment.page cuts
 * out the slice it asked for.
 */
package unnamed;

import java.sql.SQLException;
import java.util.List;

import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;

/** Library tab of the owners (publishers) of the books on the shelf, by name; one opens its series. */
public class OwnersFragment extends GeneralDynamicFragment<SubjectsFragment.Row<Owner>, Owner> {

    public OwnersFragment() {
        setViewHolderFactory(SubjectsFragment.Row.<Owner>factory());
        setDataSource(new PagedLoader<Owner>(ReaderApp.appContext) {
            @Override
            public DataSource<Owner> loadPage(int offset, int count) {
                List<Owner> owners = null;
                try {
                    // The whole table is queried on every page request, sorted ascending by the
                    // Name column. The offset and count are applied only afterwards.
                    owners = LibraryDataProvider.getInstance().databaseHelper.getDao(Owner.class)
                            .queryBuilder().orderBy("Name", true).query();
                } catch (SQLException e) {
                    // A failed query is printed and leaves owners null, and page is still called
                    // with that null.
                    e.printStackTrace();
                }
                return SubjectsFragment.page(owners, offset, count);
            }
        });
    }
}
