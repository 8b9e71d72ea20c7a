package org.valrito.nbk.domain;

import android.net.Uri;

/**
 * <p>
 * 	ارائه یک ارجاع خارجی در یک سند در قالب یک عنوان (textual title) و یک
 * 	<i>شناسه کلی منابع</i> (Uniform Resource Identifier).
 * </p>
 * 
 * @see Document
 */
public interface Hyperlink {

	public Range getRange();

	public String getTitle();

	/**
	 * Link target, kept apart from the displayed title.
	 */
	public Uri getUri();

}
