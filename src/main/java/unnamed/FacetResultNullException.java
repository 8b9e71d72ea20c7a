/*
 * Checked exception with a fixed message reporting a null facet result.
 */
package unnamed;

public final class FacetResultNullException extends Exception {

	public FacetResultNullException() {
		super("luceneFacetResult Is Null");
	}
	
}
