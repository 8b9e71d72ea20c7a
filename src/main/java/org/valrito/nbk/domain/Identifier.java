package org.valrito.nbk.domain;

import java.util.UUID;

import unnamed.StringBuilderFactory;
import unnamed.StringChecks;

/**
 * <div style="direction:rtl;text-align:right;">
 * 	کپسوله‌سازی یک معرف منحصر به فرد یا شناسه کنشگر، موجودیت‌ها و یا عناصر اطلاعاتی
 *  مورد استفاده در کتاب‌خانه با استفاده از همین شی یکتا. این شی از یک <i>طرح
 *  واره</i> (Scheme) و یک مقدار (Value) به دست می‌آید. در واقع هر نمونه از این
 *  کلاس نمایانگر یک <i>شناسه (منحصر به فرد)</i> در قالب تصریح همراه `طرح‌واره`
 *  برای شناسه است.
 * </div>
 * <pre class="example">
 * یک توصیف ابتدایی از طرح‌واره (نوع شناسه یا معرف):
 * ISBN10 | ISBN13 | LUID | ISSN | UUID | VALRITO_ID | URL
 * 
 * نمونه‌هایی از کاربرد طرح‌واره/مقدار به صورت زیر:
 * 
 * ISBN10:[ISBN]
 * LUID:[Local Unique Identifier]
 * VALRITO_ID:[ID]
 * URL:[URL String]
 * UUID:[UUID Value]
 * ...
 * </pre>
 */
public class Identifier {

	/**
	 * Known scheme names; the scheme field is a plain String and is not limited to these.
	 */
	public interface Scheme {
		public static final String UUID = "UUID";

		public static final String URL = "URL";

		public static final String VALRITO_ID = "VALRITO_ID";

		public static final String LUID = "LUID";

		public static final String ISBN10 = "ISBN10";

		public static final String ISBN13 = "ISBN13";

		public static final String ISSN = "ISSN";
	}

	private String value;

	private String scheme;

	/**
	 * Defaults to the UUID scheme with a fresh random value, so each default instance gets a new
	 * identifier.
	 */
	public Identifier() {
		this(Scheme.UUID, UUID.randomUUID().toString());
	}

	public Identifier(String scheme, String value) {
		this.scheme = scheme;
		this.value = value;
	}

	/* test if two Identifiers posses the same type and value, or not */
	@Override
	public boolean equals(Object oth) {
		// Identifiers are equal only when both scheme and value match; a non-Identifier is never
		// equal.
		if (oth instanceof Identifier) {
			Identifier it = (Identifier) oth;
			return (StringChecks.equal(this.scheme, it.scheme)
					&& StringChecks.equal(this.value, it.value));
		} else {
			return false;
		}
	}

	public String getScheme() {
		return scheme;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// A null scheme or value hashes like an empty string.
		return (((scheme != null) ? scheme : "").hashCode())
				^ (((value != null) ? value : "").hashCode());
	}

	/**
	 * Setters change equals and hashCode, so do not change an Identifier while it is a key in a
	 * hash-based collection.
	 */
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// With an empty scheme only the value is printed. Otherwise the form is scheme:value, so
		// scheme URL with value x gives URL:x.
		if (StringChecks.isEmpty(scheme)) {
			return StringBuilderFactory.create("").append(value).toString();
		} else {
			return StringBuilderFactory.create("").append(scheme).append(":").append(value).toString();
		}
	}

}
