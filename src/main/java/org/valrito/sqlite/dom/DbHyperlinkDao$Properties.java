package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

public class DbHyperlinkDao$Properties {
	/**
	 * HyperlinkId is the only entry with the boolean set to true, matching the Long key that
	 * DbHyperlinkDao reads at ordinal 0.
	 */
	public final static Property HyperlinkId = new Property(0,
			long.class, "hyperlinkId", true, "HyperlinkID");
	public final static Property DocItemId = new Property(1,
			long.class, "docItemId", false, "DocItemID");
	public final static Property Uri = new Property(2,
			String.class, "uri", false, "URI");
}
