// Stand-in for Umeng's feedback user info (the service is not here): holds the contact map.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
	private Map<String, String> mContact;

	public Map<String, String> getContact() {
		return mContact;
	}

	public void setContact(Map<String, String> contact) {
		mContact = contact;
	}
}
