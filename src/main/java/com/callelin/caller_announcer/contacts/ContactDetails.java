package com.callelin.caller_announcer.contacts;

/**
 * One phone contact as shown in the contact list: its display name and number.
 */
public class ContactDetails {
	private final String contact_name;
	private final String contact_number;

	public ContactDetails(String contact_name, String contact_number) {
		this.contact_name = contact_name;
		this.contact_number = contact_number;
	}

	public String getContact_name() {
		return contact_name;
	}

	public String getContact_number() {
		return contact_number;
	}
}
