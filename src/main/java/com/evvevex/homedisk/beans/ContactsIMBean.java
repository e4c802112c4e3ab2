/*
 * Holds an IM protocol and account compared by value, so a HashSet keeps one copy of each
 * identical pair.
 */
package com.evvevex.homedisk.beans;

/**
 * A contact's IM account: protocol and data.
 */
public class ContactsIMBean {

	private String imType;
	private String imValue;

	public ContactsIMBean(String imType, String imValue) {
		this.imType = imType;
		this.imValue = imValue;
	}

	public String getImType() {
		return imType;
	}

	public String getImValue() {
		return imValue;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContactsIMBean)) {
			return false;
		}
		ContactsIMBean other = (ContactsIMBean) o;
		return eq(imType, other.imType) && eq(imValue, other.imValue);
	}

	@Override
	public int hashCode() {
		// Null parts hash as 0, so two beans that are equal always share a hash.
		return 31 * hash(imType) + hash(imValue);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}
}
