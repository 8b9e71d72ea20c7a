package org.valrito.nse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.IndexHelper;

import unnamed.FacetResultNullException;
import unnamed.FacetResults;
import unnamed.LocalIndexStorage;
import unnamed.SearchDocument;
import unnamed.SearchResult;

/**
 * The library index as the app's Indexer drives it: items of two books added as SearchDocuments,
 * the writer reopened before each step, searches in the query syntax of the search screen.
 */
public class IndexHelperTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private IndexHelper index;

    @Before
    public void indexTwoBooks() throws Exception {
        index = IndexHelper.create(new LocalIndexStorage(dir.getRoot().getPath()));
        add("b1", "1", "The quick brown fox jumps");
        add("b1", "2", "A fox and a dog");
        add("b2", "1", "Another fox story, brown and red");
        add("b2", "2", "كتاب از خانه");
        index.commit();
    }

    private void add(String book, String item, String text) throws Exception {
        SearchDocument doc = new SearchDocument();
        doc.doc_id.set(book);
        doc.doc_id_facet.set(book);
        doc.item_id.set(item);
        doc.story_type.set("MainText");
        doc.content.set(text);
        index.addDocument(doc);
    }

    private SearchResult search(String text) throws Exception {
        index.reopenWriterIfClosed();
        Query query = new Query(SearchDocument.class);
        query.setQueryString(text);
        index.setQuery(query);
        return index.search(10);
    }

    private static List<String> books(SearchResult result) {
        List<String> ids = new ArrayList<>();
        for (SearchResult.Hit hit : result.hits) {
            ids.add((String) ((SearchDocument) hit.document).doc_id.getValue());
        }
        return ids;
    }

    private String facets() throws Exception {
        StringBuilder s = new StringBuilder();
        for (FacetResults.FacetEntry e : index.getFacets().entries) {
            s.append(e.label).append('=').append(e.count).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void searchesCountsDrillsDownHighlightsAndDeletesABook() throws Exception {
        SearchResult words = search("fox");
        assertEquals(3, words.totalHits);
        assertEquals("b1=2 b2=1", facets());

        index.drillDownFilter.add("b2");
        index.filtered = true;
        assertEquals(List.of("b2"), books(search("fox")));
        assertEquals("b2=1", facets());
        index.filtered = false;

        SearchResult phrase = search("\"brown fox\"");
        assertEquals(List.of("b1"), books(phrase));
        SearchDocument hit = (SearchDocument) phrase.hits.get(0).document;
        assertEquals("The quick <span>brown</span> <span>fox</span> jumps", hit.content.highlightValue);
        assertEquals("The quick <span id=\"__lucene__highlight__\">brown fox</span> jumps",
                hit.content.getExactHighlightValue("The quick brown fox jumps"));

        // Persian keheh in the query meets the Arabic kaf of the text.
        assertEquals(List.of("b2"), books(search("کتاب")));

        index.reopenWriterIfClosed();
        index.deleteByQuery(new Query(SearchDocument.class).requireField("doc_id:b1"));
        index.commit();
        assertEquals(List.of("b2"), books(search("fox")));
        assertEquals("b2=1", facets());
    }

    @Test
    public void emptyExcludedOrStopWordsOnlyQueriesFindNothing() throws Exception {
        assertEquals(0, search("").totalHits);
        assertEquals(0, search("-fox").totalHits);
        try {
            index.getFacets();
            fail();
        } catch (FacetResultNullException expected) {
        }
        assertEquals(0, search("از").totalHits);
    }

    @Test
    public void requiredAndExcludedWordsCountAndDoubleSpacesDoNotBreakTheQuery() throws Exception {
        assertEquals(List.of("b1"), books(search("fox -brown")));
        assertEquals(2, search("+brown").totalHits);
        assertEquals(1, search("fox +dog").totalHits);
        assertEquals(3, search("brown  fox").totalHits);
        assertEquals(3, search("+از fox").totalHits);
    }

    @Test
    public void aSearchFindsWhatWasAddedSinceTheLastSearch() throws Exception {
        assertEquals(3, search("fox").totalHits);
        index.reopenWriterIfClosed();
        add("b2", "3", "The last fox");
        assertEquals(4, search("fox").totalHits);
    }
}
