// Stand-in for the Hyphenate UI kit (com.hyphenate.easeui): a chat user as the UI kit lists it.
package com.hyphenate.easeui.domain;

public class EaseUser {

	private final String username;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
