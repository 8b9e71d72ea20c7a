package org.valrito.nbk.domain;

/**
 * کلاس شمارشی (Enumration) مربوط به انواع عنوان (<i>Title</i>) اشیا یا
 * موجودیت‌های درگیر در کتاب‌خانه/سند.
 */
public enum TitleType {

	/**
	 * As its name, it is used for the <i>main</i> title.
	 */
	MAIN("main"),
	
	SHORT("short"),
	
	PART("part");

	/**
	 * Matches the lowercase value exactly and case-sensitively. Null throws NullPointerException
	 * and an unknown value throws IllegalArgumentException.
	 */
	public static TitleType fromValue(String v) {
		if (v == null) {
			throw new NullPointerException();
		}

		for (TitleType c : TitleType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}

		throw new IllegalArgumentException(String.format(
						"no title type corresponding to '%s' was found", v));
	}

	private String value;

	private TitleType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

}
