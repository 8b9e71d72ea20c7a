/*
 * Lists the avatar sizes, whose ordinals follow declaration order.
 */
package org.valrito.noorreader.store;

public enum AvatarSize {
	TINY, SMALL, MEDIUM
}
