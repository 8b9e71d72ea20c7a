package org.valrito.nbk.domain;

/**
 * Units by which a {@link Range} moves its start or end.
 */
public enum TextUnit {

	ITEM, CHARACTER, PAGE
}
