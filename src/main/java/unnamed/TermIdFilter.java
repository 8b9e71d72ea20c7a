/*
 * Filter for documents whose doc_id term equals the given value exactly; it is built once in the
 * constructor, so later changes to fieldName or value do not affect it.
 */
package unnamed;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.TermQuery;

public final class TermIdFilter extends FilterBase {
    public String fieldName = "doc_id";
    public QueryWrapperFilter filter;
    public String value;

    public TermIdFilter(String value) {
        this.value = value;
        this.filter = new QueryWrapperFilter(new TermQuery(new Term(this.fieldName, this.value)));
    }

    @Override
    public final QueryWrapperFilter getFilter() {
        return this.filter;
    }
}
