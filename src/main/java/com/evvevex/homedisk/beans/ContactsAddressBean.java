/*
 * Holds an address type and its text, with value-based equals and hashCode, so the HashSet in
 * ContactsBean keeps one copy of each identical pair.
 */
package com.evvevex.homedisk.beans;

/**
 * A contact's postal address and its type (a StructuredPostal.TYPE value).
 */
public class ContactsAddressBean {

	private int addressType;
	private String addressValue;

	public ContactsAddressBean(int addressType, String addressValue) {
		this.addressType = addressType;
		this.addressValue = addressValue;
	}

	public int getAddressType() {
		return addressType;
	}

	public String getAddressValue() {
		return addressValue;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContactsAddressBean)) {
			return false;
		}
		ContactsAddressBean other = (ContactsAddressBean) o;
		return addressType == other.addressType
				&& (addressValue == null ? other.addressValue == null : addressValue.equals(other.addressValue));
	}

	@Override
	public int hashCode() {
		// A null address hashes as 0, matching equals, which treats two null addresses as equal.
		return 31 * addressType + (addressValue == null ? 0 : addressValue.hashCode());
	}
}
