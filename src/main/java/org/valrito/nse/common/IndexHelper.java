/*
 * Wraps one Lucene index directory in a state machine that keeps either a reader and searcher or a
 * writer open in IndexHandles. transition moves between FIRST_USE, READ and WRITE, opening and
 * closing handles. The public operations call it first: addDocument and deleteByQuery move to
 * WRITE, and setQuery moves to READ so that search and getFacets can use the reader. commit
 * flushes writes, expunges deletions while clean is false, and reopens a writer that has been
 * closed. create and mergeFrom work on the directory through their own short-lived IndexWriter,
 * apart from the handles.
 */
package org.valrito.nse.common;

import java.io.File;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.lucene.facet.sortedset.DefaultSortedSetDocValuesReaderState;
import org.apache.lucene.facet.sortedset.SortedSetDocValuesFacetCounts;
import org.apache.lucene.facet.sortedset.SortedSetDocValuesFacetField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryTermScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.Document.AbstractDocument;
import org.valrito.nse.common.Document.AbstractField;
import org.valrito.nse.common.Document.DateField;
import org.valrito.nse.common.Document.DoubleField;
import org.valrito.nse.common.Document.FloatField;
import org.valrito.nse.common.Document.IntField;
import org.valrito.nse.common.Document.LongField;
import org.valrito.nse.common.Document.StringField;
import org.valrito.nse.common.Document.TextField;

import unnamed.DrillDownFilter;
import unnamed.FacetResultNullException;
import unnamed.FacetResults;
import unnamed.IndexRecord;
import unnamed.IndexStorage;
import unnamed.IndexerConfig;
import unnamed.LocalIndexStorage;
import unnamed.ManagedIndexWriter;
import unnamed.MergeSpec;
import unnamed.SearchResult;

public final class IndexHelper {
	public IndexHandles handles;
	public final FacetsConfig facetsConfig;
	public final IndexStorage location;
	public WorkingState state;
	public Query query;
	public boolean queryDefined;
	/**
	 * False from deleteByQuery until commit has expunged the deletions.
	 */
	public boolean clean;
	/**
	 * When true, search and getFacets pass drillDownFilter's filter to Lucene.
	 */
	public boolean filtered;
	public DrillDownFilter drillDownFilter;
	/**
	 * The constructor opens nothing: the helper starts in FIRST_USE, and the first transition to
	 * READ or WRITE opens a handle.
	 */
	public IndexHelper(LocalIndexStorage location) throws IOException  {

		this.facetsConfig=new FacetsConfig();
		this.clean=true;
		new HashSet<String>();
		this.drillDownFilter= new DrillDownFilter();
		this.state=WorkingState.FIRST_USE;
		this.handles=new IndexHandles();
		this.location=location;
		new LinkedList<String>();
		this.queryDefined=false;
		final IndexLocation contextLocation=IndexLocation.ONLINE;
		filtered=false;
		
	
	    transition(WorkingState.FIRST_USE);
		
	}
	
	/**
	 * creates an empty index at the given location and opens a helper on it
	 * @param loc
	 * @throws IOException
	 */
	public static IndexHelper create(LocalIndexStorage loc) throws IOException
	{
		// OpenMode.CREATE replaces any index already at the path, and closing the writer at once
		// leaves an empty committed index for the new helper to open on demand.
		IndexerConfig articleIndexerConfig=new IndexerConfig();
		
		FSDirectory d = FSDirectory.open(new File(loc.path));
		final IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_47, articleIndexerConfig.analyzerFactory.createAnalyzer() );
		final IndexWriter writer = new IndexWriter(d, iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE));
		writer.close();
		return new IndexHelper(loc);
	
	}
	
	/**
	 * 
	 * @param lr
	 * @throws IOException
	 */
	public final void addDocument(IndexRecord lr) throws IOException
	{
		// From READ this closes the reader before opening a writer; in WRITE it keeps the writer
		// already open.
		transition(WorkingState.WRITE);
		
		 Document doc;
		org.apache.lucene.document.Field luceneIndexerField;
		AbstractCollection<AbstractField> fList = lr.getFields();
		 doc = new Document();
		 Field.Store store;
		for (AbstractField f:fList)
		{
			 
			// Field types are matched by exact class, so a subclass of one of these field classes
			// adds no indexed field, though a facet can still be added for it.
			if (f.store())
			{
				
				store= Field.Store.YES;
			}
			else
			{ 
				store=  Field.Store.NO;
			}
			  if(f.getClass().equals(StringField.class))
			  {
			    luceneIndexerField = new org.apache.lucene.document.StringField( f.getName(),(String) f.getValue(),store);
			   	 doc.add(luceneIndexerField);
			  }
			  if(f.getClass().equals(LongField.class))
			  {
			   luceneIndexerField = new org.apache.lucene.document.LongField(f.getName(),((Long) f.getValue()).longValue(),store);
			  	 doc.add(luceneIndexerField);
			  }
			  if(f.getClass().equals(IntField.class))
			  {
				 luceneIndexerField = new org.apache.lucene.document.IntField(f.getName(),((Integer) f.getValue()).intValue(),store);
				 doc.add(luceneIndexerField);
			  }
			  if(f.getClass().equals(FloatField.class))
			  {
				 luceneIndexerField = new org.apache.lucene.document.FloatField(f.getName(),((Float) f.getValue()).floatValue(),store);
				 doc.add(luceneIndexerField);
			  }
			  if(f.getClass().equals(DoubleField.class))
			  {
			   luceneIndexerField = new org.apache.lucene.document.DoubleField(f.getName(),((Double) f.getValue()).doubleValue(),store);
			  	 doc.add(luceneIndexerField);
			  }
			  // Dates are indexed as an untokenized StringField, so a DateField value must already
			  // be a String and matches only as a whole.
			  if(f.getClass().equals(DateField.class))
			  {
			   luceneIndexerField = new org.apache.lucene.document.StringField(f.getName(),(String) f.getValue(),store);
			  	 doc.add(luceneIndexerField);
			  }
			  if(f.getClass().equals(TextField.class))
				{
					luceneIndexerField = new org.apache.lucene.document.TextField(f.getName(), (String) f.getValue(), store);
					doc.add(luceneIndexerField);
				}
				// The facet dimension is the field name and the value is cast to String, so a
				// faceted field must hold a String or the cast throws.
				if(f.getFacetState())
				{
					SortedSetDocValuesFacetField ff = new SortedSetDocValuesFacetField(f.getName(),(String) f.getValue());
					doc.add(ff);
				}
								
		}
		// facetsConfig.build turns the facet fields into the doc-values form that
		// SortedSetDocValuesFacetCounts reads in getFacets; a reader opened on the directory sees
		// the document only after a commit.
		this.handles.writer.addDocument(this.facetsConfig.build(doc));
	}
	
	/**
	 * Closes only the handle that matches the current state; it neither changes the state nor
	 * clears the handles.
	 */
	public final void closeHandles() throws IOException
	{
		if (this.state != WorkingState.FIRST_USE)
		{
			if(this.state == WorkingState.READ)
			{
				this.handles.reader.close();
			}
			if(this.state == WorkingState.WRITE)
			{
				this.handles.writer.close();
			}
		}
	}
	
	public final void commit() throws IOException
	{
		// deleteByQuery sets clean to false; forceMergeDeletes(true) then waits until merges have
		// dropped the deleted documents, and only then is clean reset.
		if(this.state.equals(WorkingState.WRITE))
		    this.handles.writer.commit();
		if(this.clean==false)
		{
			this.handles.writer.forceMergeDeletes(true);
			this.clean=true;
		}
		// In WRITE the writer is still open at this point, so this acts only when the writer was
		// closed elsewhere; after rollback, for example, it opens a new writer from FIRST_USE.
		reopenWriterIfClosed();
	}

	public final void deleteByQuery(Query deleteQuery) throws IOException
	{
		// Building the search query before the transition means a query that fails to build throws
		// before any writer is opened.
		Objects.toString(deleteQuery.getSearchQuery());
		transition(WorkingState.WRITE);
		// The deletions stay pending until commit, which also expunges them because clean is now
		// false.
		this.handles.writer.deleteDocuments(deleteQuery.getSearchQuery());
		this.clean=false;
	}

	/**
	 * @throws Exception 
	 * 
	 */
	public final FacetResults getFacets() throws Exception
	{
		
		// Only setQuery sets queryDefined, and it also moves to READ, which opens the reader used
		// below.
		if ( !queryDefined ) throw new Exception("You must set query before calling facet");
		FacetResults ret = new FacetResults();
		DefaultSortedSetDocValuesReaderState sdv = new DefaultSortedSetDocValuesReaderState( this.handles.reader );
		FacetsCollector fc = new FacetsCollector();
		Objects.toString(this.query.getSearchQuery());
		if(this.filtered==false)
		{
			// The 10 limits only the top hits, which are discarded; the collector still gathers
			// every matching document for counting.
			FacetsCollector.search( this.handles.searcher, this.query.getSearchQuery(),
					10, fc );
		}
		else
		{
			FacetsCollector.search( this.handles.searcher, this.query.getSearchQuery(),
					this.drillDownFilter.getFilter(), 10, fc );
		}
		
		Query q2;
		q2 = this.query;
		
		LinkedList<String> f = new LinkedList<String>();
		f.add("contentFacet");
		// The query text is parsed against contentFacet and the result is discarded, so text the
		// classic parser rejects makes the call throw ParseException before any counting.
		MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_47, 
				f.toArray(new String[0]), (new IndexerConfig()).analyzerFactory.createAnalyzer());
		
			Objects.toString(parser.parse(q2.queryText));
		
		SortedSetDocValuesFacetCounts cts = new SortedSetDocValuesFacetCounts( sdv, fc );
		// Counts are taken only for the doc_id_facet dimension, up to 1000 labels; getTopChildren
		// can return null, which becomes FacetResultNullException.
		FacetResult fr = cts.getTopChildren(1000,"doc_id_facet");
		
		if (fr == null) throw new FacetResultNullException();
		
		
		for (LabelAndValue lv : fr.labelValues) {
			
			FacetResults.FacetEntry entry = 
				new FacetResults.FacetEntry();
			
			entry.label=(lv.label);
			entry.count=(lv.value.intValue());
			ret.entries.add(entry);
			
		}
		return ret;
	}
	
	public final void openReader(boolean status) throws IOException
	{
		// Opening sets READ without closing an earlier reader; closing only delegates to
		// closeHandles and leaves the state as it was, so callers set the next state themselves.
		if(status==true)
		{
		FSDirectory dir = FSDirectory.open(new File(this.location.getPath()));
	    this.handles.reader=(DirectoryReader.open(dir));
		this.handles.searcher=(new IndexSearcher(this.handles.reader));
		this.state=WorkingState.READ;
		}
		else
		{
			closeHandles();
		}
		
	}
	
	public final void openWriter(boolean status) throws IOException
	{
		if(status==true)
		{
		IndexerConfig config = new IndexerConfig();
		FSDirectory destDir = FSDirectory.open(new File(this.location.getPath()));
		final IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_47
				, config.analyzerFactory.createAnalyzer() );
		
		// No open mode is set, so the writer uses IndexWriterConfig's default: it appends to an
		// existing index or creates one if none exists.
		this.handles.writer=(new ManagedIndexWriter(destDir, iwc));
		this.state=(WorkingState.WRITE);
		}
		else
		{
			// commit runs while the writer is still open, so its reopen check finds nothing to do
			// before the writer is closed and the state reset.
			commit();
			closeHandles();
			this.state=WorkingState.FIRST_USE;
			
		}
	}
	
	/**
	 * this method checks if the index writer has been closed, e.g. after a commit, and reopens it.
	 * @throws IOException 
	 */
	public final void reopenWriterIfClosed() throws IOException
	{
		if(this.handles.writer != null)
		{
			boolean writerOpen = false;
			try
			{
				// checkOpen throws AlreadyClosedException once the writer is closed, so reaching
				// the next line means it is open.
				this.handles.writer.checkOpen();
				writerOpen=true;
			}
			catch(AlreadyClosedException e)
			{
				
			}
			// Whatever state it started in, the helper leaves this block in WRITE with a new
			// writer.
			if(writerOpen==false)
			{
				
			// The state is reset to FIRST_USE so the following transition opens a fresh writer; from
			// READ, that transition closes the reader opened since the writer closed.
			if(this.state == WorkingState.WRITE)
				transition(WorkingState.FIRST_USE);
			transition(WorkingState.WRITE);
			}
		}
	}
	
	
	/**
	 *  changing state of running index (indexhelper) from any state to any other state : read,write,first_use 
	 *  each state has its own requirements, such as opening reader/write instances
	 * @param newState
	 * @throws IOException
	 **/
	public final void transition(WorkingState newState) throws IOException
	{
		// The moves are: FIRST_USE to READ opens a reader, READ to WRITE swaps the reader for a
		// writer, FIRST_USE to WRITE opens a writer, and WRITE to READ commits and closes the
		// writer and then opens a reader. Moving to FIRST_USE only sets the state. Any other pair
		// does nothing.
		if(this.state.equals(WorkingState.FIRST_USE)&&newState.equals(WorkingState.READ))
		{
			/*
			 * in first assign of state to index helper when it is created a reader on its inner storage is opened.
			 * */
			openReader(true);
		}
		else
		{
			// openReader(false) closes the reader while the state is still READ, and openWriter
			// then sets WRITE.
			if(this.state.equals(WorkingState.READ)&&newState.equals(WorkingState.WRITE))
			{
				/*
				 * in the case of deleting or adding transaction.
				 * */
				openReader(false);
				
				openWriter(true);
			}
			else
			{	
				
				if(this.state.equals(WorkingState.FIRST_USE)&&newState.equals(WorkingState.WRITE))
				{
					openWriter(true);
				}
				else
				{
					if(this.state.equals(WorkingState.WRITE)&&newState.equals(WorkingState.READ))
					{
						/*
						 * in the case of after general transactions like delete or add or ...
						 * */
						openWriter(false);
						// openWriter(false) commits, closes the writer and sets FIRST_USE before
						// the reader opens, so the new reader sees the changes just committed.
						openReader(true);
					}
					else
					{
					
							if(newState.equals(WorkingState.FIRST_USE))
							{
							
								this.state=WorkingState.FIRST_USE;
								//setting the index helper state to inactive (WorkingState.FIRST_USE)
							}
						
					
					}
				
				}
			}
		}
	
	}
	
	
	public final void mergeFrom(IndexHelper source) throws IOException
	{
		
		// Only a location whose class is exactly LocalIndexStorage is accepted; a subclass also
		// throws.
		if(this.location.getClass()!=LocalIndexStorage.class)
		{
			throw new UnsupportedOperationException("The merge of remote directories not implemented yet");
		}
		MergeSpec spec = new MergeSpec(this.location.getPath(),source.location.getPath());
		
		FSDirectory destDir = FSDirectory.open(new File(spec.destination));
		try
		{
		// No analyzer is given because addIndexes copies segments without analyzing any text.
		final IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_47, null);
		final IndexWriter writer = new IndexWriter(destDir, iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND));
		boolean merged = false;
		try
		{
		int sourcesSinceMerge = 0;
		for(String indexDirAddr:spec.sources)
		{
			++sourcesSinceMerge;
			FSDirectory srcDir = FSDirectory.open(new File(indexDirAddr));
			try
			{
				writer.addIndexes(srcDir);
			}
			finally
			{
				srcDir.close();
			}
			// After every batchSize sources the segments are merged down to maxSegments. With
			// batchSize 2 and five sources, merges run after the second and fourth source and once
			// more after the loop.
			if(sourcesSinceMerge==spec.batchSize)
			{
				writer.forceMerge(spec.maxSegments);
				sourcesSinceMerge = 0;
			}
		}
		
		writer.forceMerge(spec.maxSegments);
		writer.close();
		merged = true;
		}
		finally
		{
			// Any exception before merged is set rolls the writer back, discarding everything
			// added since it opened, and the exception still propagates; the directory is closed
			// in every case.
			if(!merged)
			{
				writer.rollback();
			}
		}
		}
		finally
		{
			destDir.close();
		}
		
	}
	
	
	
	/**
	 * 
	 * @param query
	 * @throws IOException 
	 */
	public final void setQuery(Query query) throws IOException
	{
		// The query is built first, so a query that cannot be built leaves this helper's query and
		// state unchanged.
		Objects.toString(query.getSearchQuery());
		this.query=query;
		this.queryDefined=true;
		// From FIRST_USE this opens a reader, and from WRITE it commits first. In READ it keeps
		// the existing reader, which sees the index only as it was when that reader was opened.
		transition(WorkingState.READ);
	}
	/**
	 * searches with the current query and returns at most the given number of documents
	 * @param top the number of document to be fetched
	 * @return
	 * @throws Exception 
	 */
	public final SearchResult search(int top) throws Exception
	{
		Objects.toString(this.query.getSearchQuery());
		SearchResult res = new  SearchResult(this.query.modelClass);
		// A new searcher over the current reader is used instead of handles.searcher; both need
		// the helper to be in READ.
		IndexSearcher searcher = new IndexSearcher(this.handles.reader);
		ScoreDoc[] sts;
		TopDocs td;
		// offset stays 0 on both paths, so the loop walks the first top score documents. Example:
		// top 10 with 3 matches gives 3 hits and totalHits 3; with 25 matches it gives 10 hits and
		// totalHits 25.
		int offset =0;
		if(this.filtered==false)
		{
		td = searcher.search(this.query.getSearchQuery(), offset+top);
		}
		else
		{
			offset=0;
			td = searcher.search(this.query.getSearchQuery(), drillDownFilter.getFilter(), offset+top);
			
		}
		
		 sts = td.scoreDocs;
		 res.totalHits=td.totalHits;
		
		for(int i = offset; i < offset+top;++i)
		{
			if(i < sts.length)
			{
			   Document doc= searcher.doc(sts[i].doc);
			   Query query = this.query;
			 
			   // newInstance needs an accessible no-argument constructor; each hit gets its own
			   // new document object.
			   AbstractDocument hitDocument=(AbstractDocument)(res.modelClass.newInstance())
						
						;
				hitDocument.init();
				AbstractCollection<AbstractField> fields= hitDocument.getFields();
				SearchResult.Hit hit;
				hit=new SearchResult.Hit();
				for(AbstractField f:fields)
				{
					// storedValue is null when the hit has no stored value for this field.
					String storedValue = doc.get(f.getName());
					if(f.store())
					{
						hitDocument.setFieldValue(f.getName(),storedValue );
					}
	    			hit.document=(hitDocument);
	    			if(f.getSnippetSource()==true)
	    			{
	    			f.getName();
	    			}
	    			// Highlighting works on the stored text, so it runs only for stored fields;
	    			// getBestFragment returns null when no query term occurs in that text.
	    			if(f.getHighlightState()==true&&f.store())
	    			{
	    				String key = f.getName();
	    				String snippetStart = "<span>";
	    			    String snippetEnd = "</span>";
	    			    
	    			    SimpleHTMLFormatter s = new SimpleHTMLFormatter(snippetStart, snippetEnd);
	    			 
	    			     Highlighter h = new Highlighter(s,new QueryTermScorer(query.getSearchQuery()));
	    			       IndexerConfig indexerConfig = new IndexerConfig();
	    			      f.setHighlightValue(h.
	    			        getBestFragment(indexerConfig.analyzerFactory.createAnalyzer(), key, storedValue));
	    			       
	    				
	    			}
	    			if(f.getHighlightState()==true)
	    			{
	    				// Every highlightable field gets the Query object, whether or not it is
	    				// stored.
	    				f.setQuery(query);
	    				
	    			}
	    			
				
				}
				res.hits.add(hit);
			}
		}
		return res;
	}
	
    public final void rollback() throws Exception
    {
    	// Only a writer has uncommitted work to discard.
    	if(this.state.equals(WorkingState.WRITE)==false)
		{
			throw new Exception("You are not in index mode. You are in FIRST_USE or READ mode");
			
		}
		else
		{
				//rollback transaction on index writer side
				this.handles.writer.rollback();
				// IndexWriter.rollback also closes the writer, so the state goes back to FIRST_USE
				// and the next transition opens new handles; the closed writer stays in handles,
				// where reopenWriterIfClosed detects it.
				this.state=WorkingState.FIRST_USE;
		} 
    }
	
	
	/**
	 * the states of the index helper:
	 * 1- read : used by the search methods
	 * 2- write : used while indexing, adding or deleting documents
	 * 3- first_use : no reader or writer opened by a transition
	 */
	public static enum WorkingState {
		 READ,
		 WRITE,
		 FIRST_USE,
		
	}
	public enum IndexLocation
	{
		ONLINE,
		OFFLINE;
	}
	
	
	/**
	 * Which handles are usable depends on the state: the reader and searcher after a move to READ,
	 * the writer after a move to WRITE. Closing leaves the old references in place.
	 */
	public final class IndexHandles
	{
		public ManagedIndexWriter writer;
		public DirectoryReader reader;
		public IndexSearcher searcher;
	}
	
	
}
