/*
 * Builds and caches a Lucene query for a model class whose public fields supply the searchable
 * field names. Callers either add field:value templates with requireField and excludeField, or
 * switch to the structured syntax with setQueryString; buildQuery turns whichever mode is active
 * into a BooleanQuery, using PhraseQueryBuilder for the structured text. Each mutator sets
 * state.dirty, and buildQuery rebuilds only when that flag is set or the requested target changes,
 * otherwise returning state.cachedQuery. createHighlighter and getSearchQuery both go through
 * buildQuery, so they share that cache.
 */
package org.valrito.nse.client.retrieve;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryTermScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;

import unnamed.BaseTemplate;
import unnamed.DefaultTemplate;
import unnamed.ExcludeTemplate;
import unnamed.ReplaceGen;
import unnamed.RequireTemplate;
import unnamed.StopWords;
import unnamed.TextNormalizer;

public final class Query {
	public LinkedList<BaseTemplate> clauses;
	public String queryText;
	public String[] terms;
	public queryTarget target;
	public Class modelClass;
	public boolean structuredSyntax;
	public HashSet<String> restrictedFields;
	public LinkedList<String> allFields;
	public QueryState state;
	public SimpleFragmenter summaryFragmenter;
	public NullFragmenter exactFragmenter;
	public TextNormalizer trimmer;
	public LinkedList<ExtraClause> extraClauses;
	private Fragmenter textFragmenter;
	public Query(Class model)
	{
		this.clauses = new LinkedList<BaseTemplate>();
		this.modelClass=model;
		this.structuredSyntax=false;
		this.restrictedFields=new HashSet<String>();
		this.allFields= new LinkedList<String>();
		this.state= new QueryState();
		state.dirty=false;
		this.summaryFragmenter= new SimpleFragmenter();
		this.exactFragmenter= new NullFragmenter();
		// getFields returns only public fields, inherited ones included; their names are the set
		// restrictFields checks against and the default search fields.
		Field[] fields= this.modelClass.getFields();
		
		
		for (Field f : fields)
		{
			this.allFields.add(f.getName());
		}
		new ReplaceGen();
		this.trimmer=new TextNormalizer();
		this.extraClauses=new LinkedList<ExtraClause>();
	
		
	}
	
	
	/**
	 * buildQuery here stores HIGHLIGHT as the current target, so a later SEARCH request rebuilds
	 * the query even if nothing else changed; alternating the two targets rebuilds every time.
	 */
	public final Highlighter createHighlighter(queryTarget target) {
	        final SimpleHTMLFormatter formatter =
	            new SimpleHTMLFormatter("<span id=\"__lucene__highlight__\">", "</span>");
	        final Highlighter highlighter =
	            new Highlighter(formatter, new QueryTermScorer(buildQuery(target)));
	        // Until setFragmenter has chosen a fragmenter, the Highlighter keeps its own default
	        // one.
	        if (this.textFragmenter != null) {
	            highlighter.setTextFragmenter(this.textFragmenter);
	        }
	        return highlighter;
	    }
	
	/**
	 * 
	 * @param target
	 * @return the org.apache.lucene.search.Query built for the given target, rebuilt only when the query changed or the target differs
	 */
	public final org.apache.lucene.search.Query buildQuery(queryTarget target) {
	    if (this.target == null) {
					// Use as default.
					this.target = queryTarget.SEARCH;
				}
				// The target only decides whether to rebuild; both targets produce the same query.
				if(state.dirty || this.target != target){
		
		            this.target = target;
		            BooleanClause.Occur currentClause = null;
		            // Once setQueryString has run, structuredSyntax stays true, so templates from
		            // requireField and excludeField are no longer used here.
		            if (!this.structuredSyntax) {
		                final BooleanQuery query = new BooleanQuery();
		                // Each template becomes one exact TermQuery on its field and value. A
		                // template whose class is none of the three listed keeps the occur of the
		                // template before it, or null if it comes first.
		                for (final BaseTemplate element : this.clauses)
		                {
		                                if (element.getClass().equals(RequireTemplate.class)) {
		                                                currentClause = BooleanClause.Occur.MUST;
		                                }
		                                if (element.getClass().equals(ExcludeTemplate.class)) {
		                                                currentClause = BooleanClause.Occur.MUST_NOT;
		                                }
		                                if (element.getClass().equals(DefaultTemplate.class)) {
		                                                currentClause = BooleanClause.Occur.SHOULD;
		                                }
		                                query.add(new TermQuery(new Term(element.field,element.value)),
		                                                currentClause);
		                }
		                state.dirty = false;
		                this.state.cachedQuery = query;
		                
		            } else {
		                final char[] s = this.queryText.toCharArray();
						// normalize rewrites the array and returns the new length, so only the
						// first n characters are kept.
						final int n = TextNormalizer.normalize(s, s.length);
						final String normalizedText = new String(s).substring(0, n);
						final LinkedList<String> searchItems = new LinkedList<String>();
						final LinkedList<String> chunks = new LinkedList<String>();
						final LinkedList<Integer> spaceIndex = new LinkedList<Integer>();
						int phraseOn = 0;
						// Spaces inside double quotes are not split points, so a quoted phrase
						// stays one chunk.
						for (int i = 0; i < normalizedText.length(); ++i) {
							if (phraseOn == 0 && normalizedText.charAt(i) == '\"') {
								phraseOn = 1;
							}
							else if (phraseOn == 1 && normalizedText.charAt(i) == '\"') {
								phraseOn = 0;
							}
							else if (phraseOn == 0 && normalizedText.charAt(i) == ' ') {
								spaceIndex.add(i);
							}
						}
						
						// The text length is added as a last split point so the final chunk is
						// taken. Example: for normalized text +a "b c" -d the split points are 2,
						// 8 and 11, giving the chunks +a, "b c" and -d.
						spaceIndex.add(normalizedText.length());
						int k = 0;
						
						for (final Integer d : spaceIndex) {
							if (!normalizedText.substring(k, d).trim().isEmpty()) {
								chunks.add(normalizedText.substring(k, d).trim());
							}
							k = 
								d;
						}
						final String[] arr = chunks.toArray(new String[chunks.size()]);
						final QueryChunk[] parts = new QueryChunk[arr.length];
						for (int j = 0; j < arr.length; ++j) {
							final String chunk = arr[j];
							
							// Every chunk must be non-empty, because charAt(0) throws on an empty
							// one. Empty pieces from an empty query or adjacent unquoted spaces are skipped above.
							if (chunk.charAt(0) == '+') {
								// replace removes every plus sign and quote in the chunk, not only
								// the leading one, so +"c d" gives the PLUS text c d.
								parts[j] = new QueryChunk(chunk.replace("\"", "").replace("+", ""),QueryChunk.ChunkType.PLUS);
							}
							else if (chunk.charAt(0) == '-') {
								parts[j] = new QueryChunk(chunk.replace("\"", "").replace("-", ""),QueryChunk.ChunkType.MINUS);
							}
							else {
								parts[j] = new QueryChunk(chunk.replace("\"", ""),QueryChunk.ChunkType.SHOULD);
		
							}
		
						}
						// SHOULD and PLUS chunks become terms. PLUS and MINUS chunks are added
						// below as required and excluded clauses.
						for (final QueryChunk e : parts) {
							if (e.type != QueryChunk.ChunkType.MINUS) {
								searchItems.add(e.text);
							}
						}
						this.terms = ( searchItems.toArray(new String[searchItems.size()]) );
						for (int q = 0; q < this.terms.length; ++q) {
							final char[] ts = this.terms[q].toCharArray();
							
							// Each term is normalized a second time, after its markers and quotes
							// are gone.
							int nHandlingInner = TextNormalizer.normalize(ts, ts.length);
		
							this.terms[q] = 
									
									new String(ts).substring(0, nHandlingInner);
		
						}
						final String[] finArray = new String[this.terms.length];
						System.arraycopy(this.terms, 0, finArray, 0, this.terms.length);
						for (int w = 0; w < 273; ++w) {
							final String term = StopWords.words[w];
						}
						BooleanQuery termsQuery;
						// When any restricted fields were set, they replace the model's full field
						// list for every phrase clause, including the PLUS and MINUS clauses
						// below.
						if (this.restrictedFields.size() == 0) {
								termsQuery=(new PhraseQueryBuilder(this.terms, this.allFields.toArray(new String[this.allFields.size()]))).query;
		
						}
						else {
							termsQuery=(new PhraseQueryBuilder(this.terms, this.restrictedFields.toArray(new String[this.restrictedFields.size()]))).query;
		
						}
						for (final QueryChunk e : parts) {
							// A stop word gets no clause, as in PhraseQueryBuilder.
							if (e.type != QueryChunk.ChunkType.SHOULD && !Arrays.asList(StopWords.words).contains(e.text)) {
								// Each PLUS or MINUS text gets its own builder query, which itself
								// requires the text as a phrase in some field; as MUST_NOT it
								// drops any document where that phrase occurs in any searched
								// field.
								termsQuery.add(new PhraseQueryBuilder(new String[] { e.text }, this.restrictedFields.size() == 0 ? this.allFields.toArray(new String[this.allFields.size()]) : this.restrictedFields.toArray(new String[this.restrictedFields.size()])).query,
										e.type == QueryChunk.ChunkType.PLUS ? BooleanClause.Occur.MUST : BooleanClause.Occur.MUST_NOT);
							}
						}
						if (this.extraClauses.size() > 0) {
		
							final BooleanQuery queryb = new BooleanQuery();
							queryb.add(termsQuery, BooleanClause.Occur.MUST);
							for (final ExtraClause ec : this.extraClauses) {
								// an extra clause carries no query to add
								throw new NullPointerException();
							}
		
						}
						this.state.dirty = false;
						this.state.cachedQuery = termsQuery;
						
		            }
		        }
		        // When nothing changed and the target matches, this is the query built by an
		        // earlier call.
		        return this.state.cachedQuery;
	}
	
	
	
	/** 
	 * adds a clause the matched documents must not satisfy, given as field:value
	 * @param fieldName
	 * @return the current query
	 */
	public final Query excludeField(String fieldName)
	{
		// The field is the text before the first colon and the value is the text up to the next
		// colon, so title:a:b excludes title = a, and title: excludes an empty value.
		if (fieldName.matches("(.*):(.*)"))
			
		{
       String[] strArray = fieldName.split(":", -1);
       String ftitle=strArray[0];
       String fvalue=strArray[1];
       ExcludeTemplate ex = new ExcludeTemplate(ftitle, fvalue); 
		this.clauses.add(ex);
		
		
		state.dirty=true;
		return this;
	}
		else
		{
			 // Without a colon the whole argument is the value and the field is the literal name
			 // *, which the TermQuery in buildQuery treats as an ordinary field name.
			 String fvalue=fieldName;
			 String ftitle="*";
			 ExcludeTemplate ex = new ExcludeTemplate(ftitle, fvalue); 
				this.clauses.add(ex);
				state.dirty=true;
			return this;
		}
		
	}
	
	
	
	
	/** 
	 * adds a clause the matched documents must satisfy, given as field:value
	 * @param fieldname
	 * @return the current query, or null if the argument is not field:value
	 */
public final Query requireField(String fieldname)
{
	// The same split as in excludeField: field before the first colon, value up to the next colon.
	if (fieldname.matches("(.*):(.*)"))
		
	{
            String[] strArray = fieldname.split(":", -1);
            String ftitle=strArray[0];
            String fvalue=strArray[1];
              RequireTemplate req = new RequireTemplate(ftitle, fvalue); 
		this.clauses.add(req);
		state.dirty=true;
		return this;
	}
		else
		{
			// Nothing is added and dirty is left unchanged, so a caller chaining calls must check
			// for null.
			return null;
		}
	
	
	
}

/**
 * sets the query text in the structured syntax: words, "phrases", +required and -excluded words
 * @param queryText
 */
public final void setQueryString(String queryText)
{
	this.queryText=queryText;
	this.structuredSyntax=true;
	state.dirty=true;
}

/**
 * activate field specific mode . after calling this method just search or index in given fields
 * @param restrictedfields
 * @throws Exception
 */
public final void restrictFields(String ... restrictedfields) throws Exception
{
	// dirty is set before validation, and fields accepted before an unknown one stay added:
	// restricting to title, bogus, body keeps title and throws before body.
	state.dirty=true;
	for (String fld : restrictedfields)
	{
		System.out.println("restrict to field "+fld);
		if(this.allFields.contains(fld)==false)
		{
		 throw new Exception("The field with name " + fld + " is not in field set");
		}
		else
		{	
		this.restrictedFields.add(fld);
		}
	}
}

/**
 * @param state 
 * @param target 
 * 
 **/
public final void setFragmenter(FragmenterState state, queryTarget target) {
    // createHighlighter reads this choice when it runs, so it only affects highlighters created
    // afterwards.
    if (state.equals(FragmenterState.SUMMERIZE)) {
        this.textFragmenter = summaryFragmenter;
    } else if (state.equals(FragmenterState.EXACT)) {
        this.textFragmenter = exactFragmenter;
    }
}


public final org.apache.lucene.search.Query getSearchQuery() {
    return this.buildQuery(queryTarget.SEARCH);
}

 public enum FragmenterState {
        SUMMERIZE,
        EXACT
    }

public static enum queryTarget {
        SEARCH,
        HIGHLIGHT
    };
  
    /**
     * A custom clause added to the retrieve query.
     */
    public final class ExtraClause {
    }
    
    /**
     * Shared between the mutators, which set dirty, and buildQuery, which clears it after storing
     * cachedQuery.
     */
    public final class QueryState {
        public boolean dirty;
        public BooleanQuery cachedQuery;
    }
    
    public static enum DEFAULT_OPERATOR {
        AND, 
        OR;
        public BooleanClause.Occur getLuceneEquivalent(){
            return null;
        }
    }

}
