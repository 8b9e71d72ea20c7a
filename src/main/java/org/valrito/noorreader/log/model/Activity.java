package org.valrito.noorreader.log.model;

/**
 * Kinds of entries in the activity log. Their names and ordinals follow declaration order.
 */
public enum Activity {
	ADD,
	REMOVE,
	Reading
}
