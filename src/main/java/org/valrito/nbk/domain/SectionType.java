package org.valrito.nbk.domain;

/**
 * Kinds of sections, stored by name in the Section table's Type column.
 */
public enum SectionType {

	Body
}
