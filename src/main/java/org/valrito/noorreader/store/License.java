/*
 * Two license states for a store item, with lowercase constant names.
 */
package org.valrito.noorreader.store;

public enum License {
	free, purchased
}
