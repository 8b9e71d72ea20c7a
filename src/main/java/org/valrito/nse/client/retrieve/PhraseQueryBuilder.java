/*
 * Turns a list of query terms into one Lucene BooleanQuery over a set of fields, built entirely in
 * the constructor and read through the public query field. A document must match at least one
 * non-stop-word term as a phrase in some field. Optional phrase clauses for term combinations from
 * termSet then add to its score, with a larger boost the more terms a combination joins.
 */
package org.valrito.nse.client.retrieve;

import java.util.Arrays;
import java.util.LinkedList;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.PhraseQuery;

import unnamed.StopWords;
import unnamed.SubsetGenerator;

/**
 * PhraseQueryBuilder : generates a lucene query for a query with several terms, matching each term
 * as a phrase in the given fields and boosting combinations of terms.
 */

public final class PhraseQueryBuilder {

	public SubsetGenerator<String> termSet;
	public String[] terms;
	public String[] fields;
	public BooleanQuery query;
	public PhraseQueryBuilder(String[] terms, String[] fields) {
		this.termSet = new SubsetGenerator<String>(terms);
		this.terms=terms;
		
		new SubsetGenerator<String>(fields);
		this.fields=fields;
		
		this.query = new BooleanQuery(false);
		new DisjunctionMaxQuery(0.0f);
		final BooleanQuery anyTermQuery = new BooleanQuery(false);
		
		// A term that contains spaces becomes a multi-word phrase, so "new york" must match as
		// adjacent words in a field; a stop word adds no clause.
		for (int q = 0; q < this.terms.length; ++q) {
			final String term = this.terms[q];
			final BooleanQuery termQuery = new BooleanQuery(true);
			if (!Arrays.asList(StopWords.words).contains(term)) {
				for (int j = 0; j < this.fields.length; ++j) {
					final String fieldName = this.fields[j];
					final PhraseQuery pq = new PhraseQuery();
					final String[] fragments = term.split(" ");
					for (final String t : fragments) {
						pq.add(new Term(fieldName, t));
					}

					termQuery.add(pq, BooleanClause.Occur.SHOULD);
				}
				anyTermQuery.add(termQuery, BooleanClause.Occur.SHOULD);
			}
		}
		// The required clause is the disjunction of the per-term queries; when every term is a
		// stop word it has no clauses, and an empty BooleanQuery matches nothing.
		this.query.add(anyTermQuery, BooleanClause.Occur.MUST);
		// Combination clauses are optional and only raise scores; each list from
		// termSet.subsets(k) becomes one phrase, with no stop-word filter and no splitting on
		// spaces.
		for (int k = 2; k <= this.termSet.items.length; ++k) {
			for (int j = 0; j < this.fields.length; ++j) {
			}
			
				LinkedList<BooleanQuery> termBasedClause;
				synchronized (this) {
				termBasedClause = new LinkedList<BooleanQuery>();
		
				final LinkedList<String>[] subsets = this.termSet.subsets(k);
				for (int fieldIndex = 0; fieldIndex < this.fields.length; ++fieldIndex) {
					final BooleanQuery c = new BooleanQuery();
					final DisjunctionMaxQuery l = new DisjunctionMaxQuery(0.0f);
		
					for (final LinkedList<String> subset : subsets) {
						final PhraseQuery phrase = new PhraseQuery();
		
						for (final String t : subset) {
							phrase.add(new Term(this.fields[fieldIndex], t));
						}
						// The boost grows with k: 20^2 = 400 for k = 2 and 20^3 = 8000 for k = 3.
						phrase.setBoost((float)Math.pow(20, k));
		
						final BooleanQuery phraseClause = 
								new BooleanQuery(false);
						phraseClause.add(phrase, BooleanClause.Occur.SHOULD);
		
						l.add(phrase);
		
						c.add(phraseClause, BooleanClause.Occur.SHOULD);
		
					}
		
					termBasedClause .add(c);
		
				}
				}

			for (final BooleanQuery x : termBasedClause ) {
				this.query.add(x, BooleanClause.Occur.SHOULD);
			}

		}
	}

	@Override
	public final String toString() {
		return this.query.toString();
	}

}
