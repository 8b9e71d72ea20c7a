/*
 * Enums for dashboard slider type, slide size and slide transition.
 */
package org.valrito.noorreader.store.model;

public class DashboardEnums {
	public enum SliderType {
		TILE, CAROUSEL
	}

	public enum Size {
		SMALL, NORMAL, LARGE, XLARGE
	}

	public enum TransitionType {
		SLIDE_LEFT, SLIDE_RIGHT, FADE
	}
}
