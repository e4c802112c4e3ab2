/*
 * Holds an email type and address compared by value, letting ContactsBean's email set drop exact
 * duplicates; either field may be null.
 */
package com.evvevex.homedisk.beans;

/**
 * A contact's email address and its type (an Email.TYPE value as text).
 */
public class ContactsEmailBean {

	private String emailType;
	private String emailValue;

	public ContactsEmailBean(String emailType, String emailValue) {
		this.emailType = emailType;
		this.emailValue = emailValue;
	}

	public String getEmailType() {
		return emailType;
	}

	public String getEmailValue() {
		return emailValue;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContactsEmailBean)) {
			return false;
		}
		ContactsEmailBean other = (ContactsEmailBean) o;
		return eq(emailType, other.emailType) && eq(emailValue, other.emailValue);
	}

	@Override
	public int hashCode() {
		// The order of the fields matters: swapping type and value yields a different hash, just
		// as equals tells them apart.
		return 31 * hash(emailType) + hash(emailValue);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}
}
