package org.valrito.noorreader.log;

/**
 * Two constants. Their names and ordinals follow declaration order.
 */
public enum Activity {
	ADD,
	REMOVE
}
