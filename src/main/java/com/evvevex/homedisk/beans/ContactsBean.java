/*
 * Collects one contact's data: identifiers, name fields, photo bytes, birthdate, nickname, note
 * and five HashSets of detail beans. The detail beans define equals and hashCode over their
 * values, so adding the same phone number, address, company, email or IM twice leaves one entry.
 * The sets are shared, not copied, between this bean and its callers.
 */
package com.evvevex.homedisk.beans;

import java.util.HashSet;

/**
 * One contact with its phone numbers, addresses, companies, emails and IMs.
 */
public class ContactsBean {

	private String contacts_id;
	private String contacts_raw_id;
	private String name;
	private String sortKey;
	private String nameSpell;
	/**
	 * The getter returns this array itself, so a caller that writes into it changes the bean's
	 * photo data.
	 */
	private byte[] big_pic_data;
	private String brithdate;
	private String music;
	private String nickName;
	private String note;
	/**
	 * Every set starts empty, so its getter returns null only after a setter is given null.
	 */
	private HashSet<ContactsPhonenumBean> phonenums = new HashSet<ContactsPhonenumBean>();
	private HashSet<ContactsAddressBean> addresses = new HashSet<ContactsAddressBean>();
	private HashSet<ContactsCompanyBean> companies = new HashSet<ContactsCompanyBean>();
	private HashSet<ContactsEmailBean> emails = new HashSet<ContactsEmailBean>();
	private HashSet<ContactsIMBean> ims = new HashSet<ContactsIMBean>();

	public ContactsBean() {
	}

	public String getContacts_id() {
		return contacts_id;
	}

	public void setContacts_id(String contacts_id) {
		this.contacts_id = contacts_id;
	}

	public String getContacts_raw_id() {
		return contacts_raw_id;
	}

	public void setContacts_raw_id(String contacts_raw_id) {
		this.contacts_raw_id = contacts_raw_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}

	public byte[] getBig_pic_data() {
		return big_pic_data;
	}

	public void setBig_pic_data(byte[] big_pic_data) {
		this.big_pic_data = big_pic_data;
	}

	public String getBrithdate() {
		return brithdate;
	}

	public void setBrithdate(String brithdate) {
		this.brithdate = brithdate;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Returns the bean's own set, so adding to it adds to this contact without calling
	 * setPhonenums.
	 */
	public HashSet<ContactsPhonenumBean> getPhonenums() {
		return phonenums;
	}

	/**
	 * Replaces the set reference without copying; later changes to the passed set show up in this
	 * bean.
	 */
	public void setPhonenums(HashSet<ContactsPhonenumBean> phonenums) {
		this.phonenums = phonenums;
	}

	public HashSet<ContactsAddressBean> getAddresses() {
		return addresses;
	}

	public void setAddresses(HashSet<ContactsAddressBean> addresses) {
		this.addresses = addresses;
	}

	public HashSet<ContactsCompanyBean> getCompanies() {
		return companies;
	}

	public void setCompanies(HashSet<ContactsCompanyBean> companies) {
		this.companies = companies;
	}

	public HashSet<ContactsEmailBean> getEmails() {
		return emails;
	}

	public void setEmails(HashSet<ContactsEmailBean> emails) {
		this.emails = emails;
	}

	public HashSet<ContactsIMBean> getIms() {
		return ims;
	}

	public void setIms(HashSet<ContactsIMBean> ims) {
		this.ims = ims;
	}
}
