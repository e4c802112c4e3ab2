/*
 * Holds a company name and job title compared by value, so equal pairs collapse to one entry in a
 * HashSet; either part may be null.
 */
package com.evvevex.homedisk.beans;

/**
 * A contact's company and job title.
 */
public class ContactsCompanyBean {

	private String companyName;
	private String companyTitle;

	public ContactsCompanyBean(String companyName, String companyTitle) {
		this.companyName = companyName;
		this.companyTitle = companyTitle;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyTitle() {
		return companyTitle;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContactsCompanyBean)) {
			return false;
		}
		ContactsCompanyBean other = (ContactsCompanyBean) o;
		return eq(companyName, other.companyName) && eq(companyTitle, other.companyTitle);
	}

	@Override
	public int hashCode() {
		// With both parts null the hash is 0, which agrees with equals treating two all-null beans
		// as equal.
		return 31 * hash(companyName) + hash(companyTitle);
	}

	/**
	 * Two nulls match; a null and a non-null never do.
	 */
	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}
}
