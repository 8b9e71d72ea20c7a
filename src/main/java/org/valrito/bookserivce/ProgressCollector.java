/*
 * Progressive that accumulates other progress values: appending adds their totals and currents to
 * its own and ORs in their activity, while reset copies a single value outright.
 */
package org.valrito.bookserivce;

public final class ProgressCollector extends Progressive {

	private boolean active;

	public ProgressCollector() {
		active = false;
	}

	public ProgressCollector(Progressive progressive) {
		this();
		appendProgress(progressive);
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public void appendCurrent(int delta) {
		setCurrent(getCurrent() + delta);
	}

	public void appendTotal(int delta) {
		setTotal(getTotal() + delta);
	}

	public void appendProgress(Progressive progressive) {
		appendTotal(progressive.getTotal());
		appendCurrent(progressive.getCurrent());
		// Once any appended progress was active this stays true; only reset can clear it.
		active = active | progressive.isActive();
	}

	public void reset(Progressive progressive) {
		setCurrent(progressive.getCurrent());
		setTotal(progressive.getTotal());
		active = progressive.isActive();
	}
}
