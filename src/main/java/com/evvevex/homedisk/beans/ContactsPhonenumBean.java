/*
 * Holds a phone type and number compared by value, so the same number with the same type is stored
 * once in ContactsBean's set.
 */
package com.evvevex.homedisk.beans;

/**
 * A contact's phone number and its type (a ContactsContract Phone.TYPE value as text).
 */
public class ContactsPhonenumBean {

	private String phoneType;
	private String phoneNum;

	public ContactsPhonenumBean(String phoneType, String phoneNum) {
		this.phoneType = phoneType;
		this.phoneNum = phoneNum;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContactsPhonenumBean)) {
			return false;
		}
		ContactsPhonenumBean other = (ContactsPhonenumBean) o;
		// The type is part of equality: one number stored under two different types stays as two
		// entries.
		return eq(phoneType, other.phoneType) && eq(phoneNum, other.phoneNum);
	}

	@Override
	public int hashCode() {
		return 31 * hash(phoneType) + hash(phoneNum);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}
}
